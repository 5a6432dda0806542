package vn.tb.th.virtualhome.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin that LockActivity asks for, so that the screen can be locked.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
