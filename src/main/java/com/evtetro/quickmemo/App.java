package com.evtetro.quickmemo;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * The application; init() readies the analytics that QuickMemo reports its start and stop to.
 */
public class App extends Application {
    private GoogleAnalytics analytics;

    public void init() {
        if (analytics == null) {
            analytics = GoogleAnalytics.getInstance(this);
        }
    }
}
