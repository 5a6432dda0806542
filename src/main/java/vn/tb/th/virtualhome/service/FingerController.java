/*
 * Wraps SpassFingerprint identification for a host that implements FingerInterface and reports
 * sensor results back to it. The constructor stores the newest instance in a static field, which
 * getController returns until destroy clears it. register starts identification only when
 * fingerprint is supported, fingers are enrolled, no session is flagged and the keyguard is
 * unlocked. isRegister tracks whether a session is active: unRegister, onFinished and onCompleted
 * clear it, and onReady sets it. onStarted ends the session and calls onDone(300, true, true),
 * while onFinished with status 4 calls onDone(300, false, false) when unlocked.
 */
package vn.tb.th.virtualhome.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.samsung.android.sdk.pass.SpassFingerprint;

import vn.tb.th.virtualhome.utils.Utils;

public class FingerController implements SpassFingerprint.IdentifyListener {
    private Context mContext;
    private FingerprintManager fingerprintManager;
    private SpassFingerprint mSpassFingerprint;
    private boolean isRegister = false;
    private static FingerController controller;

    public static FingerController getController() {
        return controller;
    }

    public FingerController(Context context) {
        this.mContext = context.getApplicationContext();
        // The context passed in must implement FingerInterface or this cast throws
        // ClassCastException; callbacks go to that object, not to the application context kept
        // above.
        this.fingerInterface = (FingerInterface) context;
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        mSpassFingerprint = new SpassFingerprint(context);
        controller= this;
    }

    public boolean isRegistered() {
        return isRegister;
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }

    public void register() {
        if (mContext != null) {
            if (Utils.supportFingerprint(mContext)) {
                // The isRegister check stops a second startIdentify while one is flagged; if
                // startIdentify throws, the flag stays false so a later call can retry.
                if (fingerprintManager.hasEnrolledFingerprints() && !isRegister && !isLock()) {
                    try {
                        if (mSpassFingerprint != null) {
                            mSpassFingerprint.startIdentify(this);
                            isRegister = true;
                        }
                    } catch (Exception e) {
                        isRegister = false;
                    }
                }
            }
        }
    }

    public void unRegister() {
        if (mContext != null && Utils.supportFingerprint(mContext) && fingerprintManager.hasEnrolledFingerprints()) {
            try {
                if (mSpassFingerprint != null)
                    mSpassFingerprint.cancelIdentify();
            } catch (Exception e) {
            }
            isRegister = false;
        }
    }

    @Override
    public void onFinished(int eventStatus) {
        isRegister = false;
        if (eventStatus == 4) {
            if (isLock() == false) {
                fingerInterface.onDone(300, false, false);
            }
        }
    }

    @Override
    public void onReady() {
        isRegister = true;
    }

    @Override
    public void onStarted() {
        // Cancelling first leaves isRegister false, so the host's onDone can queue a delayed
        // re-arm, which it skips while a session is flagged.
        unRegister();
        fingerInterface.onDone(300, true,true);
    }

    @Override
    public void onCompleted() {
        isRegister = false;
    }
    private boolean isLock() {
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    private FingerInterface fingerInterface;

    public void destroy() {
        controller = null;
    }

    public interface FingerInterface {
        void onDone(int time, boolean runAction, boolean needVibrate);
    }
}
