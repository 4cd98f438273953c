/*
 * Plain stand-in for the Facebook SDK's start-up; the SDK is a service that is not rebuilt here.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /** Starts the SDK. */
    public static void sdkInitialize(Context context) {
    }
}
