/*
 * Checks the home-button screen, whose preferences live in a fragment placed in the activity's own
 * content view. When the accessibility service is on and a finger is set, the switches change the
 * stored flags and broadcast each change. When the service is off, a "request_active" banner shows
 * and "home_button" is disabled. Turning the service off while the screen is open makes
 * "application" offer the accessibility settings. With the ".pro" package installed, the donate
 * and fingerprint entries are absent.
 */
package vn.tb.th.virtualhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import vn.tb.th.virtualhome.Device;
import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class HomeButtonActivityTest {
    private final Context app = Device.app();

    /**
     * The one-element array hands the started activity back to the caller. Tests need it to look
     * up views outside the preference screen.
     */
    private PreferenceScreen start(HomeButtonActivity[] host) {
        host[0] = Robolectric.setupActivity(HomeButtonActivity.class);
        return ((PreferenceFragment) host[0].getFragmentManager().findFragmentById(R.id.content)).getPreferenceScreen();
    }

    private String nextAction() {
        return Device.nextStarted().getAction();
    }

    @Test
    public void togglesTheSettingsAndOpensTheOtherScreensWhileTheServiceRuns() {
        final List<String> broadcasts = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("vn.tb.th.finger.actions_settings"));
        Device.fingerprint(true, 1);
        Device.accessibilityOn();
        // Holds the activity that start fills in.
        HomeButtonActivity[] host = new HomeButtonActivity[1];
        PreferenceScreen screen = start(host);
        // With the service on, the banner asking to activate it is hidden.
        assertEquals(View.GONE, host[0].findViewById(R.id.request_active).getVisibility());
        assertTrue(screen.findPreference("fingerprint").isEnabled());

        // Three clicks in total, fingerprint on and home button on then off, give the three
        // broadcasts counted below.
        Device.click(screen, "fingerprint");
        Device.click(screen, "home_button");
        assertTrue(Utils.isFingerEnable(app));
        assertTrue(Utils.isHomeButton(app));
        Device.click(screen, "home_button");
        assertFalse(Utils.isHomeButton(app));
        assertEquals(3, broadcasts.size());

        // Each click below starts one activity, read back in the same order.
        Device.click(screen, "application");
        assertEquals(AppActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
        Device.click(screen, "settings");
        assertEquals(SettingsActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
        Device.click(screen, "donate");
        assertTrue(Device.nextStarted().getData().toString().endsWith("id=vn.tb.th.virtualhome.pro"));
        Device.click(screen, "uninstall");
        assertEquals(Intent.ACTION_DELETE, nextAction());

        // The service was turned off meanwhile: "application" asks to activate it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        // With the enabled-services list now empty, "application" shows an alert instead of
        // starting the app picker. Its positive button opens the system accessibility settings.
        Device.click(screen, "application");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextAction());
    }

    @Test
    public void withTheServiceOffOrNoFingerItAsksFirst() {
        // The accessibility service is not turned on in this test, so the banner shows and
        // "home_button" cannot be used.
        Device.fingerprint(true, 0);
        HomeButtonActivity[] host = new HomeButtonActivity[1];
        PreferenceScreen screen = start(host);
        assertEquals(View.VISIBLE, host[0].findViewById(R.id.request_active).getVisibility());
        assertFalse(screen.findPreference("home_button").isEnabled());

        Device.accessibilityOn();
        // The screen is started again after the service is turned on, so it is built with the
        // service reported as running.
        screen = start(host);
        Device.click(screen, "fingerprint");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the dialog must leave both the stored flag and the switch unchecked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertFalse(Utils.isFingerEnable(app));
        assertFalse(((SwitchPreference) screen.findPreference("fingerprint")).isChecked());
    }

    @Test
    public void premiumUsersSeeNoDonateAndNoHardwareNoFingerprintItems() {
        PackageInfo pro = new PackageInfo();
        pro.packageName = "vn.tb.th.virtualhome.pro";
        // Only the package name is set, which is enough for the screen to treat the user as
        // premium. In this setup the donate, finger category and fingerprint entries are all
        // absent.
        shadowOf(app.getPackageManager()).installPackage(pro);
        PreferenceScreen screen = start(new HomeButtonActivity[1]);
        assertNull(screen.findPreference("donate"));
        assertNull(screen.findPreference("finger_cate"));
        assertNull(screen.findPreference("fingerprint"));
    }
}
