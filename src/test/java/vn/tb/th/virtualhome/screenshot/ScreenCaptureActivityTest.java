/*
 * Checks that the capture activity asks for screen-capture consent as it starts. It stays open
 * while the request is pending and finishes when the user refuses.
 */
package vn.tb.th.virtualhome.screenshot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vn.tb.th.virtualhome.Device;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureActivityTest {

    @Test
    public void asksForCaptureConsentAndFinishesWhenRefused() {
        ScreenCaptureActivity activity = Robolectric.setupActivity(ScreenCaptureActivity.class);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent consent = Device.app().getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // this checks that the request is the platform's consent intent.
        assertTrue(request.intent.filterEquals(consent));
        assertFalse(activity.isFinishing());

        // Delivers a refusal to the pending request, after which the activity must close.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
