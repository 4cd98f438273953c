/*
 * Plain stand-in for the Facebook SDK's app-events logger; it sends no events.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /** Logs that the app was activated. */
    public static void activateApp(Context context) {
    }
}
