/*
 * Launches the action chosen by the SET_APP extra, then finishes on its first resume so it shows
 * no screen of its own. Values 0 and 1 launch the package that AppActivity stored under TOUCH_APP
 * or SWIPE_UP_APP, 2 opens ScreenCaptureActivity, and anything else does nothing.
 */
package vn.tb.th.virtualhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import vn.tb.th.virtualhome.screenshot.ScreenCaptureActivity;
import vn.tb.th.virtualhome.utils.Utils;

public class OpenAppActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName;
        if (getIntent() != null){
            int open = getIntent().getIntExtra("SET_APP", 0);

            if (open == 0){
                packageName = Utils.getData(OpenAppActivity.this, "TOUCH_APP", "");
                // An empty or uninstalled package gives no launch intent, and any exception from
                // launching is caught, so the activity simply closes.
                try {
                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    startActivity(LaunchIntent);
                } catch (Exception e){

                }
            } else if (open == 1){
                packageName = Utils.getData(OpenAppActivity.this, "SWIPE_UP_APP", "");
                try {
                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    startActivity(LaunchIntent);
                } catch (Exception e){

                }
            } else if (open == 2){
                startActivity(new Intent(OpenAppActivity.this, ScreenCaptureActivity.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }

}
