/*
 * Runs as an accessibility service that turns fingerprint sensor touches and an upward swipe on a
 * bottom overlay strip into global actions. onCreate builds the Handler and, only when fingerprint
 * is supported, a FingerController, and registers a receiver for screen, unlock and settings
 * broadcasts. onServiceConnected subscribes to window-state events and adds the overlay. Each
 * window change records the foreground package and activity and arms or cancels identification
 * from them. The controller calls back onDone, which queues MSG_AUTH to re-arm and DO_ACTION to
 * act, both handled on the main thread by handleMessage; onDestroy undoes the setup.
 */
package vn.tb.th.virtualhome.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.reflect.Method;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.activity.OpenAppActivity;
import vn.tb.th.virtualhome.utils.Utils;

public class FingerHomeService extends AccessibilityService implements Handler.Callback, FingerController.FingerInterface {
    private static final int MSG_AUTH = 1000;
    private static final int MSG_CANCEL = 1003;
    private static final int DO_ACTION = 1125;

    private Context mContext;
    private String currentPackage = "";
    private String currentActivity = "";

    private BroadcastReceiver notifyEnableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            // The fingerprint-removed broadcast turns the feature off by storing ENABLE as 0.
            if ("com.samsung.android.intent.action.FINGERPRINT_REMOVED".equals(action)) {
                Utils.setInt(context, "ENABLE", 0);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                cancelFingerprint();
                if (mDoubleTapView != null) {
                    mDoubleTapView.setVisibility(View.GONE);
                }
                // setRegister(false) clears the flag even when unRegister skipped it because no
                // fingerprints were enrolled, so the next screen-on can start a fresh session.
                if (controller != null) {
                    controller.setRegister(false);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON) ||
                    Intent.ACTION_USER_PRESENT.equals(action)) {
                // Re-arming waits 200 ms after screen on or unlock; isNeedRegister also refuses
                // while a session is flagged or the foreground app is excluded.
                if (!isLock() && Utils.isEnable(context) && isNeedRegister()) {
                    if (mHandler.hasMessages(MSG_AUTH)) {
                        mHandler.removeMessages(MSG_AUTH);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_AUTH, 200);
                    // The strip is shown again only when a swipe-up action is configured, that is
                    // when getSwipeUp is non-zero.
                    if (mDoubleTapView != null && Utils.getSwipeUp(context) != 0) {
                        mDoubleTapView.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("vn.tb.th.finger.actions_settings".equals(action)) {
                // Sent when settings change: arms identification if enabled and no session is
                // flagged, otherwise cancels it.
                if (Utils.isEnable(mContext)) {
                    if (!isRegisterFingered()) {
                        requestFingerprint();
                    }
                } else {
                    cancelFingerprint();
                }
            }
        }
    };

    private WindowManager mWindowManager;
    private FingerController controller;
    private View mDoubleTapView;
    private boolean mDoubleTapAttached = false;
    private boolean isRegistered = false;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {


        // Only events whose package and class resolve to a declared activity update currentPackage
        // and currentActivity; other windows leave them unchanged.
        if (mContext == null || event == null || event.getPackageName() == null || event.getClassName() == null)
            return;
        String packageName = event.getPackageName().toString();
        String className = event.getClassName().toString();
        if (isActivity(new ComponentName(packageName, className))) {
            currentPackage = packageName;
            currentActivity = className;
            if (Utils.isEnable(mContext)) {
                if (!isLock()) {
                    // && binds tighter than ||, so the controller.isRegistered() test applies only
                    // to the incoming-call case; excluded apps and the two biometric screens
                    // cancel regardless.
                    if (Utils.isExceptionApp(mContext, currentPackage) ||
                            currentActivity.contains("BiometricsAuthenticationActivity") ||
                            currentActivity.contains("fingerprint.RegisterFingerprint") ||
                            Utils.isIncomingCall(mContext) && controller != null && controller.isRegistered()) {
                        cancelFingerprint();
                    } else {
                        // A queued MSG_AUTH already covers re-arming, so no extra request is made
                        // then; register also ignores the call while a session is flagged.
                        if(mHandler != null&&!mHandler.hasMessages(MSG_AUTH))
                            requestFingerprint();
                    }
                }
            }
        }
        // The strip is hidden over screens Utils.isGrantActivity accepts, a phone-app AlertDialog
        // and the recents screen, and shown for every other event, including non-activity ones.
        if (Utils.isGrantActivity(packageName) ||
                (packageName.equals("com.android.phone") && className.equals("android.app.AlertDialog")) ||
                (className.equals("com.android.systemui.recents.RecentsActivity"))) {
            mDoubleTapView.setVisibility(View.GONE);
        } else {
            mDoubleTapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Only window-state changes are delivered, which is all onAccessibilityEvent needs to
        // track the foreground activity. mContext and controller come from onCreate, which runs
        // before this.
        final AccessibilityServiceInfo config = new AccessibilityServiceInfo();
        config.eventTypes =
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        config.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        config.flags = AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        setServiceInfo(config);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        createViewDoubleTap();
        // On first open ENABLE is stored as 1 and identification is armed if unlocked with an
        // enrolled finger; clearing FIRST_OPEN afterwards makes this run once.
        if (Utils.isFirstOpen(mContext)) {
            Utils.setInt(mContext, "ENABLE", 1);
            if (!isLock()) {
                if (Utils.hasRegisteredFinger(mContext)) {
                    requestFingerprint();
                }
            }
            Utils.setInt(mContext, "FIRST_OPEN", 0);
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // MSG_AUTH re-arms identification after its delay unless locked; DO_ACTION runs the
        // configured sensor-touch action with pressType 0. Returning true marks every message as
        // handled.
        switch (msg.what) {
            case MSG_AUTH:
                if (!isLock()) {
                    requestFingerprint();
                }
                break;
            case MSG_CANCEL:
                cancelFingerprint();
                break;
            case DO_ACTION:
                if (Utils.isEnable(mContext)) {
                    doAction(Utils.getTouch(mContext), 0);
                }
                break;
        }
        return true;
    }

    public void requestFingerprint() {
        if (controller != null)
            controller.register();
    }

    public void cancelFingerprint() {
        // Removing a pending MSG_AUTH first keeps a queued re-arm from starting identification
        // again right after this cancel.
        if (mHandler != null&&mHandler.hasMessages(MSG_AUTH)) {
            mHandler.removeMessages(MSG_AUTH);
        }
        if (controller != null)
            controller.unRegister();
    }

    private boolean isNeedRegister() {
        // True only when unlocked, no session is flagged, no MSG_AUTH is queued, and the
        // foreground is not an excluded app, a biometric screen or an incoming call.
        if (!isLock() && !isRegisterFingered() && mHandler != null && !mHandler.hasMessages(MSG_AUTH)) {
            if (!Utils.isExceptionApp(mContext, currentPackage) && !currentActivity.contains("BiometricsAuthenticationActivity") &&
                    !currentActivity.contains("fingerprint.RegisterFingerprint") &&
                    !Utils.isIncomingCall(mContext)) {
                return true;
            }
        }
        return false;

    }

    public boolean isRegisterFingered() {
        return controller != null && controller.isRegistered();
    }

    /**
     * Persists ENABLE as 1 or 0, then arms or cancels identification to match.
     */
    public void enableApp(boolean enable) {
        if (enable) {
            Utils.setInt(mContext, "ENABLE", 1);
            requestFingerprint();
        } else {
            Utils.setInt(mContext, "ENABLE", 0);
            if (mHandler != null&&mHandler.hasMessages(MSG_AUTH)) {
                mHandler.removeMessages(MSG_AUTH);
            }
            cancelFingerprint();
        }
    }

    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mHandler = new Handler(this);
        // controller stays null without fingerprint support; the callers here check for null, so
        // fingerprint features do nothing on such devices.
        if (Utils.supportFingerprint(mContext)) {
            controller = new FingerController(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("vn.tb.th.finger.actions_settings");
        filter.addAction("vn.tb.th.finger.action_requestfinger");
        filter.addAction("com.samsung.android.intent.action.FINGERPRINT_REMOVED");
        // isRegistered records the receiver registration so onDestroy unregisters only after a
        // successful register.
        if (notifyEnableReceiver != null && filter != null) {
            registerReceiver(notifyEnableReceiver, filter);
            isRegistered = true;
        }
    }

    private void createViewDoubleTap() {
        mDoubleTapView = new View(this);
        mDoubleTapView.setOnTouchListener(new View.OnTouchListener() {
            private float downY;
            private boolean touchDown = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw Y grows downward, so downY - currentY is the upward distance; down
                        // at 1900 and a move to 1700 gives 200, which counts as a swipe once it
                        // exceeds R.dimen.min_height.
                        downY = event.getRawY();
                        touchDown = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchDown) {
                            float currentY = event.getRawY();
                            if (downY - currentY > getResources().getDimension(R.dimen.min_height)) {
                                // With a touch action set, a swipe fires only while DO_ACTION from
                                // a sensor touch is still queued, and it replaces that action;
                                // onDone delays DO_ACTION by 150 ms when a swipe action exists,
                                // which opens this window.
                                if (Utils.getTouch(mContext) > 0) {
                                    //neu da touch 1 lan khi swipe up
                                    if (mHandler != null && mHandler.hasMessages(DO_ACTION)) {
                                        mHandler.removeMessages(DO_ACTION);
                                        if (Utils.isEnable(mContext) && !isLock()) {
                                            doAction(Utils.getSwipeUp(mContext), 1);
                                        }
                                    }
                                } else {
                                    if (Utils.isEnable(mContext) && !isLock()) {
                                        doAction(Utils.getSwipeUp(mContext), 1);
                                    }
                                }
                                // Clearing touchDown fires each gesture at most once; later moves
                                // return false until the next ACTION_DOWN.
                                touchDown = false;
                                return true;
                            }
                            break;
                        } else
                            return false;
                    case MotionEvent.ACTION_UP:
                        touchDown = false;
                        return true;
                }
                return true;
            }
        });
        // While ENABLE is on, the strip follows the fullscreen flag: hidden while the system UI is
        // fullscreen, shown otherwise.
        mDoubleTapView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (Utils.isEnable(getApplicationContext())) {
                    boolean visible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                    if (visible) {
                        if (mDoubleTapView != null)
                            mDoubleTapView.setVisibility(View.VISIBLE);
                    } else {
                        if (mDoubleTapView != null)
                            mDoubleTapView.setVisibility(View.GONE);
                    }
                }
            }
        });
        addViewDoubleTap();
    }

    public void addViewDoubleTap() {
        // mDoubleTapAttached makes addView run once per attach; removeViewDoubleTap clears it so
        // the view can be added again.
        if (!mDoubleTapAttached && mDoubleTapView != null && mWindowManager != null) {
            if (mWindowManager != null)
                mWindowManager.addView(mDoubleTapView, createLayoutParamsDoubleTap());
            mDoubleTapAttached = true;
        }
    }

    private WindowManager.LayoutParams createLayoutParamsDoubleTap() {
        // One third of the width from Utils.getWidth, centred at the bottom; for example, 1080
        // gives 360 px. Not focusable, so key and IME input stay with the app below. From 7.1 on
        // a toast window is refused or removed, so the service's own overlay type is used there.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                Utils.getWidth(mContext) / 3,
                (int) getResources().getDimension(R.dimen.navi_height),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                        ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                        : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        return params;
    }

    private boolean isActivity(ComponentName componentName) {
        try {
            // getActivityInfo throws for components that are not declared activities; that, like
            // any exception here, yields false.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(componentName, 0);
            if (activityInfo != null) return true;
        } catch (Exception e) {
        }
        return false;
    }

    private boolean isLock() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    boolean needVibrate = false;

    private void doAction(int act, int pressType) {
        // Vibration happens only for a non-zero action and only if the last onDone asked for it,
        // since needVibrate holds that call's value.
        if (act != 0) {
            if (needVibrate) {
                Utils.vibrate(mContext, Utils.getVibrate(mContext));
            }
        }
        // Codes 1, 2, 3, 5 and 6 map to back, home, recents, notifications and quick settings; 4
        // and 7 open OpenAppActivity; 0 or any other value does nothing.
        switch (act) {
            case 1:
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case 2:
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case 3:
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            case 4:
                captureScreen();
                break;
            case 5:
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 6:
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case 7:
                Intent intent = new Intent(mContext, OpenAppActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // pressType is 0 for a sensor touch and 1 for a swipe, so the opened activity
                // can tell them apart.
                intent.putExtra("SET_APP", pressType);
                startActivity(intent);
                break;
        }

    }

    /**
     * Delegates to OpenAppActivity with SET_APP 2; FLAG_ACTIVITY_NEW_TASK is required because a
     * service has no task of its own to start an activity in.
     */
    private void captureScreen() {
        if (mContext != null) {
            Intent intent = new Intent(mContext, OpenAppActivity.class);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("SET_APP", 2);
                startActivity(intent);
            }
        }
    }

    private void openRecent() {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            IBinder retbinder = (IBinder) getService.invoke(serviceManager, "statusbar");
            Class<?> statusbar = Class.forName(retbinder.getInterfaceDescriptor());
            Method asInterface = statusbar.getClasses()[0].getMethod("asInterface", IBinder.class);
            Object statusbarservice = asInterface.invoke(null, retbinder);
            Method clearAll = statusbar.getMethod("toggleRecentApps");
            clearAll.setAccessible(true);
            clearAll.invoke(statusbarservice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openQuickSettings() {
        Object sbservice;
        Class<?> statusbarManager;
        Method showsb;
        try {
            sbservice = getSystemService("statusbar");
            statusbarManager = Class.forName("android.app.StatusBarManager");
            showsb = statusbarManager.getMethod("expandSettingsPanel");
            showsb.invoke(sbservice);
        } catch (Exception ce) {
            Utils.log(ce.toString());
        }

    }

    private void openNotification() {
        Object sbservice;
        Class<?> statusbarManager;
        Method showsb;
        try {
            sbservice = getSystemService("statusbar");
            statusbarManager = Class.forName("android.app.StatusBarManager");
            showsb = statusbarManager.getMethod("expandNotificationsPanel");
            showsb.invoke(sbservice);
        } catch (Exception ce) {
            Utils.log(ce.toString());
        }

    }

    private void closeQuickSettings() {
        Object service;
        Class<?> statusBarManager;
        Method expand;
        try {
            service = getSystemService("statusbar");
            statusBarManager = Class.forName("android.app.StatusBarManager");
            expand = statusBarManager.getMethod("collapsePanels");
            expand.invoke(service);
        } catch (Exception ce) {
            Utils.log(ce.toString());
        }

    }

    private void showVolumePanel() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }

    private void comebackHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent != null)
            startActivity(intent);

    }

    public void removeViewDoubleTap() {
        if (mDoubleTapAttached && mDoubleTapView != null && mWindowManager != null) {
            if (mWindowManager != null)
                mWindowManager.removeView(mDoubleTapView);
            mDoubleTapAttached = false;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering only when isRegistered is set avoids unregisterReceiver throwing for a
        // receiver that was never registered.
        if (notifyEnableReceiver != null & isRegistered) {
            unregisterReceiver(notifyEnableReceiver);
            isRegistered = false;
        }
        // Pending MSG_AUTH is dropped and identification cancelled before mHandler is nulled, so
        // no queued re-arm restarts the sensor; controller.destroy then clears the static
        // instance.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_AUTH);
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_CANCEL);
        }
        if (Utils.supportFingerprint(mContext)) {
            cancelFingerprint();
        }
        mHandler = null;
        removeViewDoubleTap();
        if (controller != null) {
            controller.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDone(int time, boolean runAction, boolean needVibrate) {
        // needVibrate is stored before the checks so the later DO_ACTION vibrates as the
        // controller asked. Nothing else runs while the feature is off or the foreground is
        // excluded or a biometric screen.
        this.needVibrate = needVibrate;
        if (!Utils.isEnable(mContext) ||
                Utils.isExceptionApp(mContext, currentPackage) ||
                currentActivity.contains("BiometricsAuthenticationActivity") ||
                currentActivity.contains("fingerprint.RegisterFingerprint"))
            return;
        // With the 300 the controller sends, identification is re-armed 300 ms later, replacing
        // any earlier MSG_AUTH; skipped while a session is still flagged.
        if (time > 0 && mHandler != null && !isRegisterFingered()) {
            if (mHandler.hasMessages(MSG_AUTH)) {
                mHandler.removeMessages(MSG_AUTH);
            }
            mHandler.sendEmptyMessageDelayed(MSG_AUTH, time);
        }
        if (mContext != null && !Utils.isIncomingCall(mContext)) {
            // A pending DO_ACTION blocks a second one, and none is queued during an incoming call.
            // With a swipe action set it waits 150 ms so a swipe on the strip can take its place;
            // otherwise it runs at once.
            if (runAction && mHandler != null && !mHandler.hasMessages(DO_ACTION)) {
                if (Utils.getSwipeUp(mContext) != 0) {
                    mHandler.sendEmptyMessageDelayed(DO_ACTION, 150);
                } else {
                    mHandler.sendEmptyMessage(DO_ACTION);
                }
            }
        }
    }

}
