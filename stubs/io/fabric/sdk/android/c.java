/*
 * Plain stand-in for Fabric (ProGuard name c), which starts crash-reporting kits. Crash reporting
 * is a service that is not rebuilt here: it keeps the kits it is given and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class c {
    private static c instance;
    private final Object[] kits;

    private c(Object[] kits) {
        this.kits = kits;
    }

    /** Starts Fabric once with the given kits. */
    public static c a(Context context, Object... kits) {
        if (instance == null)
            instance = new c(kits);
        return instance;
    }
}
