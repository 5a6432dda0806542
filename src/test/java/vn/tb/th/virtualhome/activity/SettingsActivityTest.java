/*
 * Checks the settings screen. A preference opens a list dialog, and the chosen item is stored. For
 * "TOUCH" and "SWIPE_UP" the item index itself is stored, while "VIBRATE" maps the index to a
 * duration. Item 7 of the two action lists opens the app picker instead, with "from" set to 0 for
 * touch or 1 for swipe up, and leaves the stored action as it was. "blacklist" opens the blacklist
 * screen.
 */
package vn.tb.th.virtualhome.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.tb.th.virtualhome.Device;
import vn.tb.th.virtualhome.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context app = Device.app();

    /**
     * Clicks the preference, picks the list item at that index in the dialog, and runs the posted
     * work so the stored value and the summary are updated.
     */
    private void choose(PreferenceScreen screen, String key, int item) {
        Device.click(screen, key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Device.idle();
    }

    @Test
    public void storesTheActionsAndTheVibrationAndOpensThePickers() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceScreen screen = activity.getPreferenceScreen();
        // With nothing stored yet, the touch action reads as "Home".
        assertEquals("Home", screen.findPreference("TOUCH").getSummary());

        choose(screen, "TOUCH", 3);
        // Index 3 is stored as 3, and the summary shows the matching label, "Recent apps".
        assertEquals(3, Utils.getTouch(app));
        assertEquals("Recent apps", screen.findPreference("TOUCH").getSummary());
        choose(screen, "SWIPE_UP", 4);
        assertEquals(4, Utils.getSwipeUp(app));
        choose(screen, "VIBRATE", 3);
        // The vibration list stores a duration, not an index: item 3 becomes 100.
        assertEquals(100, Utils.getVibrate(app));

        choose(screen, "SWIPE_UP", 7);
        Intent picker = Device.nextStarted();
        assertEquals(AppActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("from", -1));
        // Opening the picker leaves the swipe action at the 4 stored before.
        assertEquals(4, Utils.getSwipeUp(app));
        choose(screen, "TOUCH", 7);
        assertEquals(0, Device.nextStarted().getIntExtra("from", -1));

        Device.click(screen, "blacklist");
        assertEquals(BlacklistActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
    }
}
