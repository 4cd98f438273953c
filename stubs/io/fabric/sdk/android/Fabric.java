/*
 * Plain stand-in for Fabric, which starts crash-reporting kits. Crash reporting
 * is a service that is not rebuilt here: it sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /** Starts Fabric with the given kits; nothing is sent. */
    public static void with(Context context, Object... kits) {
    }
}
