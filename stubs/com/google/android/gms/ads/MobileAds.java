/*
 * Stand-in for Google Mobile Ads (AdMob), an ad service that no registry here serves. Plain: it
 * starts nothing and no ad is ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
