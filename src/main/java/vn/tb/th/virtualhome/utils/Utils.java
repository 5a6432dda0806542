package vn.tb.th.virtualhome.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

import vn.tb.th.virtualhome.db.DataBase;
import vn.tb.th.virtualhome.service.FingerHomeService;

/**
 * Settings of the whole app, kept in one SharedPreferences file, and the system calls the screens
 * and the service share.
 */
public class Utils {
    private static final String TAG = "VirtualHome";
    private static final String PREFS = "VIRTUAL_HOME";
    private static final String PRO_PACKAGE = "vn.tb.th.virtualhome.pro";
    private static final String PRIVACY_URL = "https://example.com/privacy";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void setData(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getData(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static boolean isEnable(Context context) {
        return getInt(context, "ENABLE", 0) == 1;
    }

    public static boolean isFingerEnable(Context context) {
        return getInt(context, "FINGERPRINT2", 0) == 1;
    }

    public static boolean isHomeButton(Context context) {
        return getInt(context, "HOME_BUTTON2", 0) == 1;
    }

    public static boolean isFirstOpen(Context context) {
        return getInt(context, "FIRST_OPEN", 1) == 1;
    }

    /**
     * Action code of a sensor touch; home by default.
     */
    public static int getTouch(Context context) {
        return getInt(context, "TOUCH", 2);
    }

    /**
     * Action code of a swipe up on the strip; 0, none, by default.
     */
    public static int getSwipeUp(Context context) {
        return getInt(context, "SWIPE_UP", 0);
    }

    public static int getVibrate(Context context) {
        return getInt(context, "VIBRATE", 0);
    }

    public static void vibrate(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && milliseconds > 0) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * FingerprintManager came in API 23, so older platforms answer false.
     */
    public static boolean supportFingerprint(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasRegisteredFinger(Context context) {
        return supportFingerprint(context)
                && ((FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE)).hasEnrolledFingerprints();
    }

    /**
     * True when FingerHomeService is among the accessibility services the user turned on.
     */
    public static boolean isServiceRunning(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, FingerHomeService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Apps the user excepted in BlacklistActivity.
     */
    public static boolean isExceptionApp(Context context, String packageName) {
        return new DataBase(context).isItemExisted(packageName);
    }

    public static boolean isIncomingCall(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    /**
     * The system's permission and package installer screens.
     */
    public static boolean isGrantActivity(String packageName) {
        return packageName.equals("com.android.packageinstaller")
                || packageName.equals("com.google.android.packageinstaller")
                || packageName.equals("com.android.permissioncontroller")
                || packageName.equals("com.google.android.permissioncontroller");
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isSamSung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean hasNavigationBar() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static boolean canWrite(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static void sendBroadcast(Context context) {
        sendBroadcast(context, "vn.tb.th.finger.actions_settings");
    }

    public static void sendBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    public static void uninstall(Context context) {
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName())));
    }

    public static void launchMarket(Context context) {
        openMarket(context, context.getPackageName());
    }

    public static void launchMarketPro(Context context) {
        openMarket(context, PRO_PACKAGE);
    }

    private static void openMarket(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    /**
     * The pro app is bought on the store: a user is premium only while it is installed.
     */
    public static boolean isPremium(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PRO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchPrivacy(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL)));
    }

    /**
     * Expands the quick-settings panel through the hidden StatusBarManager, as the service does.
     */
    public static void launchQuickSettings(Context context) {
        try {
            Object service = context.getSystemService("statusbar");
            Method expand = Class.forName("android.app.StatusBarManager").getMethod("expandSettingsPanel");
            expand.invoke(service);
        } catch (Exception e) {
            log(e.toString());
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
