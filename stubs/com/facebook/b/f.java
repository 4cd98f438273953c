/*
 * Plain stand-in for the Facebook SDK's app-events logger (ProGuard name f); it sends no events.
 */
package com.facebook.b;

import android.content.Context;

public class f {
    /** Logs that the app was activated. */
    public static void a(Context context) {
    }
}
