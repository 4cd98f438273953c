/*
 * Shows a banner ad pinned to the bottom of the screen unless the stored ad-free flag is set.
 * onCreate reads that flag and, when ads are allowed, creates the ad manager and an empty
 * bottom-aligned container. A subclass then calls setupAds after setting its own layout, which
 * fills the container and attaches it. The pause, resume and destroy callbacks are passed on to
 * the manager only when it exists.
 */
package com.evtetro.drawmemo;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;

public abstract class AdActivity extends BillingActivity
{
	private AdlibManager adManager;
	private FrameLayout adContainer;
	private FrameLayout.LayoutParams adLayoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Read after super.onCreate, but the billing query started there finishes later, so this
		// is the value saved on an earlier run.
		noAdPurchased = PrefHelper.getBoolean(getApplicationContext(), "no_ad_preference", false);

		if (!noAdPurchased)
		{
			adManager = new AdlibManager("YOUR_ADLIB_APP_KEY");
			adManager.onCreate(this);

			adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			adContainer = new FrameLayout(this);
		}
	}

	public void setupAds()
	{
		if (!noAdPurchased)
		{
			AdlibAdViewContainer adGroup = new AdlibAdViewContainer(this);
			adContainer.addView(adGroup);

			bindAdPlatforms();
			bindAdsContainer(adGroup);

			// Layered over the activity's existing content, so setContentView must already have
			// run. A second call would try to attach a container that already has a parent.
			addContentView(adContainer, adLayoutParams);
		}
	}

	void bindAdPlatforms()
	{
		AdlibConfig.getInstance().bindPlatform("INMOBI", "test.adlib.project.ads.SubAdlibAdViewInmobi");
		AdlibConfig.getInstance().bindPlatform("ADAM", "test.adlib.project.ads.SubAdlibAdViewAdam");
		AdlibConfig.getInstance().bindPlatform("ADMOB", "test.adlib.project.ads.SubAdlibAdViewAdmob");
		AdlibConfig.getInstance().bindPlatform("FACEBOOK", "test.adlib.project.ads.SubAdlibAdViewFacebook");
	}

	void bindAdsContainer(AdlibAdViewContainer adGroup)
	{
		if (adManager != null) adManager.bindAdsContainer(adGroup);
	}

	public void setAdVisibility(int visibility)
	{
		if (adContainer != null)
		{
			adContainer.setVisibility(visibility);
		}
	}

	@Override
	protected void onDestroy()
	{
		if (adManager != null) adManager.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if (adManager != null) adManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		if (adManager != null) adManager.onResume(this);
		super.onResume();
	}
}
