/*
 * Stand-in for Google Mobile Ads (AdMob)' ad request: an empty request, since no ad is served.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
