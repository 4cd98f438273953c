/*
 * Plain stand-in for Google Analytics; analytics is a service that is not rebuilt here. Activity
 * start and stop reports go to the log under the tag GAv4 and nowhere else.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static final String TAG = "GAv4";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "Activity started: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "Activity stopped: " + activity.getClass().getName());
    }
}
