/*
 * Asks the user to make AdminReceiver a device administrator. Each time the activity resumes, it
 * opens the system add-device-admin screen with an explanation string and then finishes.
 */
package vn.tb.th.virtualhome.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.service.AdminReceiver;

public class LockActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        requestPermission();
        // finish() runs right after startActivity, so this activity shows no screen of its own and
        // leaves the admin prompt on top.
        finish();
    }

    private void requestPermission() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        ComponentName mComponentName = new ComponentName(this, AdminReceiver.class);
        if (mComponentName != null && intent != null) {
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.request_lock_screen_permission));
            startActivity(intent);
        }
    }
}
