/*
 * Runs MainActivity under Robolectric against a fake billing service. The tests check that setup
 * and inventory queries run, and that unverified, cancelled or empty purchase results never set
 * the no-ad flag. registerPlay makes IabHelper's bind intent resolve to the fake. startAndQuery
 * then drives the main looper until setup is done and the background query is over. Tests that
 * skip registerPlay see no billing service at all.
 */
package com.evtetro.drawmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Must match the bind action in IabHelper.startSetup; otherwise the helper's service lookup
     * finds nothing.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Default fake used by registerPlay(). purchaseThatDoesNotVerifyIsRefused adds a listed
     * purchase to it before registering.
     */
    private final UnpaidBillingService play = new UnpaidBillingService();

    private void registerPlay() {
        registerPlay(play);
    }

    private void registerPlay(UnpaidBillingService service) {
        // Three registrations are needed: the component, an intent filter so queryIntentServices
        // finds it, and the binder that bindService returns for the exact intent, with its package
        // set, that IabHelper builds.
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), component, service);
    }

    private MainActivity startAndQuery() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup binds asynchronously and the query runs on its own thread. The loop allows up to
        // 200 rounds of 10 ms, about 2 s, idling the main looper until setup is done and no query
        // runs. Without a service, it runs all 200 rounds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.billingHelper.isSetupDone() && !activity.billingHelper.isAsyncInProgress()) break;
            Thread.sleep(10);
        }
        // One more idle delivers the result the query thread posted after clearing its flag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startQueriesUnpaidInventoryAndSubscriptionBuysNothing() throws Exception {
        registerPlay();
        MainActivity activity = startAndQuery();
        assertTrue(activity.billingHelper.isSetupDone());
        // The activity is expected to store false explicitly after an unpaid query, so contains()
        // separates a finished query from no query at all.
        assertTrue(prefs.contains("no_ad_preference"));
        assertFalse(prefs.getBoolean("no_ad_preference", true));

        shadowOf(activity).clickMenuItem(R.id.menu_subscription);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.noAdPurchased);
        assertFalse(prefs.getBoolean("no_ad_preference", true));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutBillingServiceSetupFailsAndNothingIsAsked() throws Exception {
        // Without registerPlay, the helper finds no service and reports code 3 at once.
        MainActivity activity = startAndQuery();
        assertFalse(activity.billingHelper.isSetupDone());
        // With setup failed, no query runs, so the preference is never written.
        assertFalse(prefs.contains("no_ad_preference"));
        shadowOf(activity).clickMenuItem(R.id.menu_subscription);
        assertFalse(activity.noAdPurchased);
    }

    @Test
    public void purchaseThatDoesNotVerifyIsRefused() throws Exception {
        // A listed purchase whose signature cannot verify against the app's key. The whole query
        // must fail rather than grant no-ad.
        play.addPurchase("quickmemo_no_ad_1year",
                "{\"productId\":\"quickmemo_no_ad_1year\",\"purchaseState\":0,\"developerPayload\":\"\"}", "c2lnbmF0dXJl");
        registerPlay();
        MainActivity activity = startAndQuery();
        assertTrue(activity.billingHelper.isSetupDone());
        assertFalse(activity.noAdPurchased);
        // The false default means that both a missing key and a stored false pass. The test only
        // checks that true was never stored.
        assertFalse(prefs.getBoolean("no_ad_preference", false));
    }

    /** Starts the screen on a billing service whose buy screen opens, and taps the subscription item. */
    private MainActivity startPurchase() throws InterruptedException {
        // getBuyIntent returns a real PendingIntent and no RESPONSE_CODE, which IabHelper reads as
        // 0, so the flow reaches startIntentSenderForResult.
        registerPlay(new UnpaidBillingService() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }
        });
        MainActivity activity = startAndQuery();
        shadowOf(activity).clickMenuItem(R.id.menu_subscription);
        // The flag being set shows that launchPurchaseFlow stored its request code and listener.
        assertTrue(activity.billingHelper.isAsyncInProgress());
        return activity;
    }

    @Test
    public void boughtPurchaseThatDoesNotVerifyIsRefusedAndOtherResultsAreLeftAlone() throws Exception {
        MainActivity activity = startPurchase();
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"quickmemo_no_ad_1year\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // Request code 1 is not the flow's code, so the result is refused and the flow stays open.
        assertFalse(activity.billingHelper.handleActivityResult(1, Activity.RESULT_OK, bought));
        assertTrue(activity.billingHelper.isAsyncInProgress());

        // 10001 is the request code the subscription item's flow is expected to use. The data
        // carries response 0 but a signature that fails, so the flow ends with -1003 and no
        // purchase.
        assertTrue(activity.billingHelper.handleActivityResult(10001, Activity.RESULT_OK, bought));
        assertFalse(activity.billingHelper.isAsyncInProgress());
        assertFalse(activity.noAdPurchased);
        assertFalse(prefs.getBoolean("no_ad_preference", false));
    }

    @Test
    public void cancelledOrEmptyPurchaseResultEndsTheFlowWithoutAPurchase() throws Exception {
        MainActivity activity = startPurchase();
        // RESULT_CANCELED maps to code 1 and ends the flow.
        assertTrue(activity.billingHelper.handleActivityResult(10001, Activity.RESULT_CANCELED, new Intent()));
        assertFalse(activity.billingHelper.isAsyncInProgress());

        // Opens a second flow, because the first flow's listener has been used up.
        shadowOf(activity).clickMenuItem(R.id.menu_subscription);
        // Null data ends this flow with -1002.
        assertTrue(activity.billingHelper.handleActivityResult(10001, Activity.RESULT_OK, null));
        assertFalse(activity.billingHelper.isAsyncInProgress());
        assertFalse(activity.noAdPurchased);
    }
}
