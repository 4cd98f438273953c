/*
 * Plain stand-in for the adlib mediation's banner container: a placeholder banner with the word
 * "Ad", shown while the manager it is bound to is resumed. No ad is fetched.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdlibAdViewContainer extends FrameLayout {

    public AdlibAdViewContainer(Context context) {
        super(context);

        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(0xFFFFD54F);
        banner.setGravity(Gravity.CENTER);
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setVisibility(View.GONE);
    }
}
