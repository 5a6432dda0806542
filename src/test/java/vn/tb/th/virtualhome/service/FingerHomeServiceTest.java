/*
 * Drives the accessibility service through its connection, sensor touches, swipes on its overlay
 * strip, window-change events and broadcasts. It checks what each stored setting makes it do. The
 * helpers share the connected service and the FingerController singleton, whose registration state
 * is what "listening" means here. connect must run before any helper that reads the service or the
 * strip. Time only moves when later advances the main looper, so delayed re-listening and the
 * touch-versus-swipe wait are tested at exact points in time.
 */
package vn.tb.th.virtualhome.service;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.List;

import vn.tb.th.virtualhome.Device;
import vn.tb.th.virtualhome.activity.OpenAppActivity;
import vn.tb.th.virtualhome.db.AppItem;
import vn.tb.th.virtualhome.db.DataBase;
import vn.tb.th.virtualhome.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class FingerHomeServiceTest {
    private final Context app = Device.app();
    /**
     * Set by connect. The helpers that read actions, started intents or events go through it.
     */
    private FingerHomeService service;

    @Before
    public void setUp() {
        // Every test starts with a sensor and a second fingerprint value of 1.
        Device.fingerprint(true, 1);
    }

    /** Android starts an accessibility service: onCreate, then onServiceConnected. */
    private void connect() {
        service = Robolectric.setupService(FingerHomeService.class);
        service.onServiceConnected();
        Device.idle();
    }

    private boolean listening() {
        // Listening means the shared controller reports that it is registered.
        return FingerController.getController().isRegistered();
    }

    private void touchSensor() {
        // Stands in for the sensor by calling the controller's touch callback, then runs the
        // posted work it causes.
        FingerController.getController().onStarted();
        Device.idle();
    }

    private List<Integer> globalActions() {
        return shadowOf(service).getGlobalActionsPerformed();
    }

    private void later(int millis) {
        // Moves the main looper clock forward by that many milliseconds and runs every delayed
        // task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        Device.idle();
    }

    private void windowOf(String packageName, String className) {
        // A window-state change is how the service learns which app and screen are in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        service.onAccessibilityEvent(event);
        Device.idle();
    }

    private View strip() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        // The service's overlay strip is expected to be the first view added to the window
        // manager.
        return windowManager.getViews().get(0);
    }

    private void swipeUp(float distance) {
        View strip = strip();
        // A touch starts at y 1000 and moves up by the given distance. Ten pixels triggers
        // nothing, while 100 pixels counts as a swipe up.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1000 - distance, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1000 - distance, 0));
        Device.idle();
    }

    private Intent nextOpenApp() {
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(OpenAppActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void sensorTouchRunsTheTouchActionVibratesAndListensAgain() {
        // The vibration length is read from "VIBRATE", here 60 milliseconds.
        Utils.setInt(app, "VIBRATE", 60);
        connect();
        assertTrue(Utils.isEnable(app));
        assertTrue(listening());

        touchSensor();
        assertEquals(List.of(GLOBAL_ACTION_HOME), globalActions());
        assertEquals(60, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertFalse(listening());
        // Listening stops after a touch and comes back within 300 milliseconds.
        later(300);
        assertTrue(listening());

        // Pairs a stored "TOUCH" code with the global action it must cause. With no code stored,
        // the touch above caused HOME.
        int[][] codes = {{1, GLOBAL_ACTION_BACK}, {3, GLOBAL_ACTION_RECENTS},
                {5, GLOBAL_ACTION_NOTIFICATIONS}, {6, GLOBAL_ACTION_QUICK_SETTINGS}};
        for (int[] code : codes) {
            Utils.setInt(app, "TOUCH", code[0]);
            touchSensor();
            assertEquals(code[1], (int) globalActions().get(globalActions().size() - 1));
        }
        Utils.setInt(app, "TOUCH", 4);
        touchSensor();
        // Code 4 starts the app-launching activity with "SET_APP" 2, and code 7 starts it with 0.
        assertEquals(2, nextOpenApp().getIntExtra("SET_APP", -1));
        Utils.setInt(app, "TOUCH", 7);
        touchSensor();
        assertEquals(0, nextOpenApp().getIntExtra("SET_APP", -1));

        Utils.setInt(app, "TOUCH", 0);
        touchSensor();
        assertNull(shadowOf(service).getNextStartedActivity());
        // Codes 4, 7 and 0 add no global action, so the count stays at HOME plus the four looped
        // actions, which makes 5.
        assertEquals(5, globalActions().size());
    }

    @Test
    public void swipeUpOnTheStripRunsTheSwipeActionAndReplacesAWaitingTouch() {
        Utils.setInt(app, "TOUCH", 0);
        Utils.setInt(app, "SWIPE_UP", 7);
        connect();
        View strip = strip();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) strip.getLayoutParams();
        // The strip is a third of the screen width and is added as an accessibility overlay.
        assertEquals(Utils.getWidth(app) / 3, params.width);
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, params.type);

        swipeUp(10);
        assertNull(shadowOf(service).getNextStartedActivity());
        swipeUp(100);
        // With "SWIPE_UP" at 7, a long swipe starts the app-launching activity with "SET_APP" 1.
        assertEquals(1, nextOpenApp().getIntExtra("SET_APP", -1));

        // Both set: a touch waits 150 ms; a swipe within them runs instead of it.
        Utils.setInt(app, "TOUCH", 1);
        Utils.setInt(app, "SWIPE_UP", 3);
        // Gives listening time to come back after the earlier actions before the next touch.
        later(300);
        touchSensor();
        assertTrue(globalActions().isEmpty());
        swipeUp(100);
        later(150);
        assertEquals(List.of(GLOBAL_ACTION_RECENTS), globalActions());
        later(300);
        touchSensor();
        later(150);
        assertEquals(List.of(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_BACK), globalActions());
    }

    @Test
    public void listeningStopsInExceptedAppsAndFingerprintScreensAndDuringACall() {
        connect();
        String pkg = app.getPackageName();
        // A locked-app row for this app's own package marks it as an excepted app.
        new DataBase(app).insert(new AppItem("Virtual Home", pkg));
        windowOf(pkg, pkg + ".activity.SettingsActivity");
        assertFalse(listening());
        touchSensor();
        assertTrue(globalActions().isEmpty());

        // The row is deleted through an item read back from the table, since deletion needs its
        // row id.
        new DataBase(app).deleteItem(new DataBase(app).getLockedApp().get(0));
        windowOf(pkg, pkg + ".activity.AboutActivity");
        assertTrue(listening());

        String enrolment = "com.android.settings.fingerprint.RegisterFingerprint";
        // The enrolment activity is added to the package manager before the event that names it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings", enrolment));
        windowOf("com.android.settings", enrolment);
        assertFalse(listening());
        windowOf(pkg, pkg + ".activity.AboutActivity");
        assertTrue(listening());

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // A ringing call stops listening even in a screen where it would otherwise go on.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        windowOf(pkg, pkg + ".activity.SettingsActivity");
        assertFalse(listening());
        touchSensor();
        assertTrue(globalActions().isEmpty());
    }

    @Test
    public void screenLockSettingsAndFingerprintRemovalDriveListening() {
        connect();
        // Screen off stops listening and hides the strip.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(listening());
        assertEquals(View.GONE, strip().getVisibility());

        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        broadcast(Intent.ACTION_SCREEN_ON);
        // Screen on while the keyguard is still locked does not bring listening back, even after
        // 200 milliseconds.
        later(200);
        assertFalse(listening());

        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        // Unlocking does bring listening back, as soon as the delayed work has run.
        broadcast(Intent.ACTION_USER_PRESENT);
        later(200);
        assertTrue(listening());

        // The stored "ENABLE" value takes effect once the settings-changed broadcast arrives.
        Utils.setInt(app, "ENABLE", 0);
        Utils.sendBroadcast(app);
        Device.idle();
        assertFalse(listening());
        Utils.setInt(app, "ENABLE", 1);
        Utils.sendBroadcast(app);
        Device.idle();
        assertTrue(listening());

        // This removal broadcast turns the stored feature off.
        broadcast("com.samsung.android.intent.action.FINGERPRINT_REMOVED");
        assertFalse(Utils.isEnable(app));
    }

    @Test
    public void onlyTheFirstConnectionTurnsTheFeatureOn() {
        // The first connection turns the feature on and clears the first-open flag.
        connect();
        assertTrue(Utils.isEnable(app));
        assertFalse(Utils.isFirstOpen(app));
        // Destroys the first instance so the next connect creates a fresh one.
        service.onDestroy();

        Utils.setInt(app, "ENABLE", 0);
        // Since the first-open flag is already cleared, the new connection leaves the stored "off"
        // in place and does not listen.
        connect();
        assertFalse(Utils.isEnable(app));
        assertFalse(listening());
    }
}
