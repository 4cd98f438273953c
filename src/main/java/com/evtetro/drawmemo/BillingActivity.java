package com.evtetro.drawmemo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtetro.drawmemo.util.IabFailure;
import com.evtetro.drawmemo.util.IabHelper;
import com.evtetro.drawmemo.util.Inventory;
import com.evtetro.drawmemo.util.Purchase;

public abstract class BillingActivity extends android.support.v7.app.AppCompatActivity
{
	private static final String logTag = BillingActivity.class.getSimpleName();
	protected boolean noAdPurchased = false;
	// The helper object
	IabHelper billingHelper;
	// Listener that's called when we finish querying the items and subscriptions we own
	final IabHelper.QueryInventoryListener queryListener = new IabHelper.QueryInventoryListener()
	{
		@Override
		public void onQueryInventoryFinished(IabFailure result, Inventory inventory)
		{
			Log.d(logTag, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (billingHelper == null) return;

			// Is it a failure?
			if (result.isFailure())
			{
				return;
			}

			Log.d(logTag, "Query inventory was successful.");

			// Do we have the No_Ad subscription?
			Purchase premiumPurchase = inventory.getPurchase("quickmemo_no_ad_1year");
			noAdPurchased = premiumPurchase != null && verifyPurchase(premiumPurchase);
			Log.d(logTag, "User " + (noAdPurchased ? "HAS" : "DOES NOT HAVE") + " No_Ad subscription.");

			Log.d(logTag, "Initial inventory query finished");

			PrefHelper.saveBoolean(getApplicationContext(), "no_ad_preference", noAdPurchased);
		}
	};
	// Listener that's called when we finish a purchase
	final IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener()
	{
		@Override
		public void onPurchaseFinished(IabFailure result, Purchase purchase)
		{
			Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (billingHelper == null) return;

			if (result.isFailure())
			{
				return;
			}
			if (!verifyPurchase(purchase))
			{
				return;
			}

			Log.d(logTag, "Purchase successful.");

			if (purchase.getSku().equals("quickmemo_no_ad_1year"))
			{
				Log.d(logTag, "No_Ad subscription purchased.");
				alert(getString(R.string.alert_subscription_purchased));
				noAdPurchased = true;
				PrefHelper.saveBoolean(getApplicationContext(), "no_ad_preference", true);
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d(logTag, "Create IAB helper.");
		billingHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");

		// disable debug logging
		billingHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		Log.d(logTag, "Starting setup.");

		billingHelper.startSetup(
				new IabHelper.SetupListener()
				{
					@Override
					public void onSetupFinished(IabFailure result)
					{
						Log.d(logTag, "Setup finished.");
						if (!result.isSuccess())
						{
							// Oh noes, there was a problem.
							return;
						}

						// Have we been disposed of in the meantime? If so, quit.
						if (billingHelper == null) return;

						// IAB is fully set up. Now, let's get an inventory of stuff we own.
						Log.d(logTag, "Setup successful. Querying inventory.");
						billingHelper.queryInventoryAsync(queryListener);
					}
				}
		);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		Log.d(logTag, "Destroying helper.");
		if (billingHelper != null)
		{
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	void showError(String message)
	{
		Log.e(logTag, "**** In-App Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(logTag, "Showing alert dialog: " + message);
		bld.create().show();
	}

	// accepts every purchase; the developer payload is read but not checked
	boolean verifyPurchase(Purchase purchase)
	{
		purchase.getDeveloperPayload();

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (billingHelper != null)
		{
			// Pass on the activity result to the helper for handling
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
			{
				super.onActivityResult(requestCode, resultCode, data);
			} else
			{
				Log.d(logTag, "onActivityResult handled by IABUtil.");
			}
		}
	}

	// User clicked the "Upgrade to No Ad" button.
	public void buyNoAd()
	{
		Log.d(logTag, "Buy No_ad item clicked");
		if (!billingHelper.isSetupDone() || billingHelper.isAsyncInProgress()) return;

		if (noAdPurchased)
		{
			showError("No need! You're subscribed to Ad-free version.");
			return;
		}
		// launch the purchase UI flow.
		// We will be notified of completion via purchaseListener

		Log.d(logTag, "Launching purchase flow for No_Ad");

		billingHelper.launchPurchaseFlow(this, "quickmemo_no_ad_1year", 10001, purchaseListener, "");
	}
}
