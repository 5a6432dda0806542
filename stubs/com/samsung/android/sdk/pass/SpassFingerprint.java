/*
 * Stand-in for the Samsung Pass SDK's fingerprint sensor, which no registry here serves. Plain:
 * startIdentify keeps the listener and reports it ready, cancelIdentify drops it; a touch on the
 * sensor is the sensor calling the listener's onStarted(). registerFinger reports onFinished at
 * once: enrolment itself is the device's, and callers then ask FingerprintManager.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {
    private IdentifyListener identifyListener;

    public SpassFingerprint(Context context) {
    }

    public void registerFinger(Context context, RegisterListener listener) {
        listener.onFinished();
    }

    public void startIdentify(IdentifyListener listener) {
        identifyListener = listener;
        listener.onReady();
    }

    public void cancelIdentify() {
        identifyListener = null;
    }

    public interface RegisterListener {
        void onFinished();
    }

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }
}
