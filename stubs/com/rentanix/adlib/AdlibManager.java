/*
 * Plain stand-in for the adlib mediation manager. Ad serving is not rebuilt here: the bound
 * container shows its placeholder banner while the manager is resumed.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.view.View;

public class AdlibManager {
    private AdlibAdViewContainer container;
    private boolean resumed;

    public AdlibManager(String appKey) {
    }

    public void onCreate(Activity activity) {
    }

    public void bindAdsContainer(AdlibAdViewContainer container) {
        this.container = container;
        show();
    }

    public void onResume(Activity activity) {
        resumed = true;
        show();
    }

    public void onPause(Activity activity) {
        resumed = false;
        show();
    }

    public void onDestroy(Activity activity) {
        resumed = false;
        show();
        container = null;
    }

    private void show() {
        if (container != null)
            container.setVisibility(resumed ? View.VISIBLE : View.GONE);
    }
}
