/*
 * Plain stand-in for the adlib mediation's settings. Ad serving is not rebuilt here: the platform
 * names are kept, and no ad network class is loaded.
 */
package com.rentanix.adlib;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdlibConfig {
    private static final AdlibConfig instance = new AdlibConfig();
    private final Map<String, String> platforms = new LinkedHashMap<>();

    public static AdlibConfig getInstance() {
        return instance;
    }

    /** Names the view class that serves a platform's ads. */
    public void bindPlatform(String platform, String viewClassName) {
        platforms.put(platform, viewClassName);
    }
}
