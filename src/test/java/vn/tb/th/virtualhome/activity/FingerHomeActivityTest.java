/*
 * Checks the main settings screen, a preference fragment hosted in the activity's content view.
 * Its "enable" switch flips Utils.isEnable, swaps the title between the enable and disable
 * strings, and sends one "vn.tb.th.finger.actions_settings" broadcast per change. The other
 * entries start the settings screen, a store page or the uninstall flow. Installing the ".pro"
 * package turns "buy_pro" into a thank-you toast. Whether "enable" works or opens a dialog depends
 * on the values given to Device.fingerprint.
 */
package vn.tb.th.virtualhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import vn.tb.th.virtualhome.Device;
import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class FingerHomeActivityTest {
    private Application app;
    /**
     * Collects the action of each settings-changed broadcast, so a test can count how many times
     * the screen told the service about a change.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.accessibilityOn();
        // The second argument stays 0 unless a test raises it. With 0, clicking "enable" opens a
        // dialog and leaves the feature off. The first test raises it to 1 so that the toggle
        // takes effect.
        Device.fingerprint(true, 0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("vn.tb.th.finger.actions_settings"));
    }

    private PreferenceFragment start() {
        FingerHomeActivity activity = Robolectric.setupActivity(FingerHomeActivity.class);
        // The screen's preferences live in a fragment placed in the platform content view, and not
        // in the activity's own list.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void enableTogglesTheFeatureAndTellsTheService() {
        Device.fingerprint(true, 1);
        PreferenceFragment fragment = start();
        for (String key : new String[]{"enable", "settings", "buy_pro", "review", "uninstall", "screenshot"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        Preference enable = fragment.findPreference("enable");
        assertTrue(enable.isEnabled());
        assertEquals(app.getString(R.string.enable), enable.getTitle());

        // Each click flips the stored flag and the title, and adds exactly one broadcast. Two
        // clicks therefore give a count of 1 and then 2.
        Device.click(fragment.getPreferenceScreen(), "enable");
        assertTrue(Utils.isEnable(app));
        assertEquals(app.getString(R.string.disable), enable.getTitle());
        assertEquals(1, broadcasts.size());

        Device.click(fragment.getPreferenceScreen(), "enable");
        assertFalse(Utils.isEnable(app));
        assertEquals(app.getString(R.string.enable), enable.getTitle());
        assertEquals(2, broadcasts.size());

        // Each click starts one activity, and each check below consumes the next started intent in
        // order, so the order of clicks and checks must match.
        Device.click(fragment.getPreferenceScreen(), "settings");
        assertEquals(SettingsActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
        Device.click(fragment.getPreferenceScreen(), "review");
        assertTrue(Device.nextStarted().getData().toString().endsWith("id=vn.tb.th.virtualhome"));
        Device.click(fragment.getPreferenceScreen(), "buy_pro");
        assertTrue(Device.nextStarted().getData().toString().endsWith("id=vn.tb.th.virtualhome.pro"));
        Device.click(fragment.getPreferenceScreen(), "uninstall");
        assertEquals(Intent.ACTION_DELETE, Device.nextStarted().getAction());
    }

    @Test
    public void withoutASensorTheFeatureStaysOnWhenTheScreenReturns() {
        // With no sensor reported, turning the feature on still works.
        Device.fingerprint(false, 0);
        ActivityController<FingerHomeActivity> controller = Robolectric.buildActivity(FingerHomeActivity.class).setup();
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        Device.click(fragment.getPreferenceScreen(), "enable");
        assertTrue(Utils.isEnable(app));
        // A full stop-and-return cycle. The stored flag and the switch title must both still read
        // "on" afterwards, so whatever the screen rereads on return matches what was saved.
        controller.pause().stop().restart().start().resume();
        assertTrue(Utils.isEnable(app));
        assertEquals(app.getString(R.string.disable), fragment.findPreference("enable").getTitle());
    }

    @Test
    public void aPremiumUserIsThankedInsteadOfSentToTheStore() {
        PackageInfo pro = new PackageInfo();
        pro.packageName = "vn.tb.th.virtualhome.pro";
        // Installing a package with the ".pro" name is all that marks the user as premium here.
        shadowOf(app.getPackageManager()).installPackage(pro);
        Device.click(start().getPreferenceScreen(), "buy_pro");
        assertNull(Device.nextStarted());
        assertEquals(app.getString(R.string.thanks_donation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoFingerRegistrationIsOfferedAndTheFeatureStaysOff() {
        PreferenceFragment fragment = start();
        Device.click(fragment.getPreferenceScreen(), "enable");
        // Because the setup leaves the second fingerprint value at 0, the click opens a dialog
        // instead of toggling.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button run. The feature must still be off, the title
        // unchanged and no broadcast sent.
        Device.idle();
        assertFalse(Utils.isEnable(app));
        assertEquals(app.getString(R.string.enable), fragment.findPreference("enable").getTitle());
        assertTrue(broadcasts.isEmpty());
    }
}
