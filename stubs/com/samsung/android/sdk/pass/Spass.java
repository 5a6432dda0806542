/*
 * Stand-in for the Samsung Pass SDK (the device's fingerprint sensor), which no registry here
 * serves. Plain: there is nothing to start.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {
    public void initialize(Context context) {
    }
}
