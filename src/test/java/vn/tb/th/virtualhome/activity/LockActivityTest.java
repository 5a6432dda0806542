/*
 * Checks that the lock screen activity, as soon as it starts, asks the system to make
 * AdminReceiver a device administrator. The request carries the lock-screen explanation string,
 * and the activity finishes itself at once.
 */
package vn.tb.th.virtualhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.service.AdminReceiver;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Test
    public void asksToMakeAdminReceiverADeviceAdminAndCloses() {
        LockActivity activity = Robolectric.setupActivity(LockActivity.class);
        // The admin request is the first activity started during setup, and nothing else is
        // started before it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(new ComponentName(activity, AdminReceiver.class),
                request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(activity.getString(R.string.request_lock_screen_permission),
                request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertTrue(activity.isFinishing());
    }
}
