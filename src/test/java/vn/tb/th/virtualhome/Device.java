package vn.tb.th.virtualhome;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/**
 * What the tests set on the device, and the user's taps on preference screens.
 */
public class Device {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void fingerprint(boolean hardware, int fingers) {
        ShadowFingerprintManager manager = Shadow.extract(app().getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(hardware);
        manager.setDefaultFingerprints(fingers);
    }

    public static void accessibilityOn() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Service:vn.tb.th.virtualhome/vn.tb.th.virtualhome.service.FingerHomeService");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: list loads and filters run on threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    public static void click(PreferenceScreen screen, String key) {
        screen.findPreference(key).performClick(screen);
        idle();
    }

    /** The apps the picker tests list: Bản đồ, Camera, Zalo in sorted order. */
    public static void installPickerApps() {
        installLauncherApp("com.zing.zalo", "Zalo");
        installLauncherApp("com.android.maps", "Bản đồ");
        installLauncherApp("com.android.camera", "Camera");
    }

    public static void installLauncherApp(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
        packageManager.getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
