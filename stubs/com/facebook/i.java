/*
 * Plain stand-in for the Facebook SDK's start-up (ProGuard name i); the SDK is a service that is
 * not rebuilt here.
 */
package com.facebook;

import android.content.Context;

public class i {
    /** Starts the SDK. */
    public static void a(Context context) {
    }
}
