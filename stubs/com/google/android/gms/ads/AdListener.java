/*
 * Stand-in for Google Mobile Ads (AdMob)' listener. The stand-in AdView serves no ad, so
 * onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
