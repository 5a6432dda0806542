/*
 * Checks the app-launching activity, which reads the "SET_APP" extra. Value 1 launches the package
 * stored under "SWIPE_UP_APP", 2 starts ScreenCaptureActivity, and 0 uses the package stored under
 * "TOUCH_APP". Each case finishes the activity. A stored package that is not installed starts
 * nothing and still finishes.
 */
package vn.tb.th.virtualhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.tb.th.virtualhome.Device;
import vn.tb.th.virtualhome.screenshot.ScreenCaptureActivity;
import vn.tb.th.virtualhome.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class OpenAppActivityTest {
    private final Context app = Device.app();

    /**
     * Builds the activity with the chosen "SET_APP" value and runs it through setup, which is when
     * it reads the extra.
     */
    private Activity open(int setApp) {
        return Robolectric.buildActivity(OpenAppActivity.class,
                new Intent(app, OpenAppActivity.class).putExtra("SET_APP", setApp)).setup().get();
    }

    @Test
    public void launchesTheStoredAppOrTheCaptureAndCloses() {
        // The camera package is installed as a launcher app so that a launch intent exists for the
        // stored package name.
        Device.installLauncherApp("com.android.camera", "Camera");
        Utils.setData(app, "SWIPE_UP_APP", "com.android.camera");
        Activity activity = open(1);
        assertEquals("com.android.camera", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());

        // Value 2 ignores the stored packages and starts the capture activity.
        activity = open(2);
        assertEquals(ScreenCaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUninstalledAppJustCloses() {
        // "com.gone" is never installed, so there is no launch intent for it.
        Utils.setData(app, "TOUCH_APP", "com.gone");
        Activity activity = open(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
