/*
 * Connects to the Google Play billing service and runs subscription setup, inventory queries and
 * purchases, reporting each outcome to a listener as an IabFailure. startSetup has to reach
 * setupDone before queryInventoryAsync or launchPurchaseFlow is called, because both use the bound
 * service directly. Purchases from the getPurchases pages and from the buy screen's result both go
 * through verifiedPurchase, which checks the RSA signature before any parsing. launchPurchaseFlow
 * stores a request code and a listener, and handleActivityResult later takes them. asyncInProgress
 * marks both a running background query and an open buy screen, and dispose unbinds and clears
 * this state.
 */
package com.evtetro.drawmemo.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3) for subscriptions. Every purchase
 * that the service reports is verified against the public key given here; one whose signature
 * does not verify is refused.
 */
public class IabHelper {
   /**
    * Billing response codes as the service returns them. 0 is the only success, and
    * IabFailure.isSuccess compares against it.
    */
   public static final int BILLING_RESPONSE_RESULT_OK = 0;
   private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
   private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
   /**
    * The helper's own failure codes are negative, so they stay apart from the response codes the
    * service returns.
    */
   private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
   private static final int IABHELPER_BAD_RESPONSE = -1002;
   private static final int IABHELPER_VERIFICATION_FAILED = -1003;
   private static final int IABHELPER_SEND_INTENT_FAILED = -1004;

   private static final String TAG = "IabHelper";
   /**
    * Every service call passes version 3, and ITEM_TYPE_SUBS limits each call to subscriptions, so
    * one-time products are neither queried nor bought here.
    */
   private static final int API_VERSION = 3;
   private static final String ITEM_TYPE_SUBS = "subs";
   /**
    * Bundle and intent-extra key under which each service answer, and the buy screen's result,
    * carry their response code.
    */
   private static final String RESPONSE_CODE = "RESPONSE_CODE";

   private final Context context;
   private final String publicKey;
   private boolean debugLogging;
   /**
    * True only after the service connected and reported that subscriptions are supported. dispose
    * clears it.
    */
   private boolean setupDone;
   /**
    * Set once by dispose and never cleared. The connection callback and the query thread check it
    * so that their results are dropped after disposal.
    */
   private boolean disposed;
   /**
    * Volatile because the query thread clears it while the main thread reads it, and BillingTest
    * polls it. It is true from the start of a query until its thread finishes, and from an opened
    * buy screen until its result is handled or the send fails.
    */
   private volatile boolean asyncInProgress;
   /**
    * Null until onServiceConnected runs, and null again after a disconnect or dispose.
    */
   private IInAppBillingService service;
   private ServiceConnection serviceConnection;
   /**
    * Set by launchPurchaseFlow only once a buy intent is in hand. handleActivityResult matches the
    * request code and takes the listener exactly once.
    */
   private int purchaseRequestCode;
   private PurchaseListener purchaseListener;

   public IabHelper(Context context, String base64PublicKey) {
      // Keeps the application context rather than the caller's, so no activity is held and the
      // bind and the unbind use the same context.
      this.context = context.getApplicationContext();
      this.publicKey = base64PublicKey;
   }

   public void enableDebugLogging(boolean enable) { debugLogging = enable; }
   public boolean isSetupDone() { return setupDone; }
   public boolean isAsyncInProgress() { return asyncInProgress; }

   private void logDebug(String message) {
      if (debugLogging) Log.d(TAG, message);
   }

   /**
    * Binds to the billing service and checks that it supports subscriptions. Without such a
    * service on the device the listener is told at once that billing is unavailable.
    */
   public void startSetup(final SetupListener listener) {
      // The explicit package restricts the bind to the com.android.vending billing service. When
      // nothing resolves, the listener gets code 3 synchronously, no connection is created, and
      // dispose then has nothing to unbind.
      Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      intent.setPackage("com.android.vending");
      if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
         listener.onSetupFinished(new IabFailure(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"));
         return;
      }

      serviceConnection = new ServiceConnection() {
         @Override
         public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection that arrives after dispose is ignored, and its listener is never
            // called.
            if (disposed) return;
            logDebug("Billing service connected.");
            service = IInAppBillingService.Stub.asInterface(binder);
            // Starts as billing-unavailable, so a null interface from asInterface reports 3
            // instead of success.
            int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
            try {
               if (service != null)
                  response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS);
            } catch (RemoteException e) {
               response = IABHELPER_REMOTE_EXCEPTION;
            }
            // Only response 0 completes setup. Any other code, including -1001 from a remote
            // failure, leaves setupDone false and is passed on unchanged.
            setupDone = response == BILLING_RESPONSE_RESULT_OK;
            listener.onSetupFinished(new IabFailure(response, setupDone ? "Setup successful" : "Subscriptions not supported"));
         }

         @Override
         public void onServiceDisconnected(ComponentName name) {
            // Only the interface is cleared here; setupDone keeps its value.
            service = null;
         }
      };
      // BIND_AUTO_CREATE starts the service if needed. The answer arrives later in
      // onServiceConnected, so on this path setup finishes asynchronously.
      context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
   }

   /**
    * Lists the owned subscriptions on a background thread and tells the listener on the main
    * thread.
    */
   public void queryInventoryAsync(final QueryInventoryListener listener) {
      // The handler is tied to the main looper, so the listener runs on the main thread even
      // though the query runs on a worker thread.
      final Handler handler = new Handler(Looper.getMainLooper());
      // Set before the thread starts, so a caller polling isAsyncInProgress right after this call
      // already sees the query as running.
      asyncInProgress = true;
      new Thread(new Runnable() {
         @Override
         public void run() {
            // Success is presumed until an IabException from any page replaces it. After such a
            // failure, the inventory still holds the purchases added before the failing page or
            // entry, and the listener receives that partial inventory.
            IabFailure result = new IabFailure(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
            final Inventory inventory = new Inventory();
            try {
               queryPurchases(inventory);
            } catch (IabException e) {
               result = e.getResult();
            }
            final IabFailure finalResult = result;
            // Cleared on the worker thread before posting, so the flag is already false by the
            // time the listener runs.
            asyncInProgress = false;
            if (!disposed) {
               handler.post(new Runnable() {
                  @Override
                  public void run() {
                     listener.onQueryInventoryFinished(finalResult, inventory);
                  }
               });
            }
         }
      }).start();
   }

   private void queryPurchases(Inventory inventory) throws IabException {
      // A null token asks for the first page. Each answer may carry a token for the next page.
      String continuationToken = null;
      do {
         Bundle owned;
         try {
            owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS, continuationToken);
         } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory", e);
         }
         // Bundle.getInt returns 0 when the key is absent, so an answer without a response code
         // counts as success.
         int response = owned.getInt(RESPONSE_CODE);
         if (response != BILLING_RESPONSE_RESULT_OK)
            throw new IabException(response, "Error refreshing inventory");

         // The two lists run in parallel: entry i of the signature list signs entry i of the data
         // list.
         ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
         ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
         for (int i = 0; i < dataList.size(); i++) {
            // One bad signature or unparsable entry throws and ends the whole query, not just that
            // entry.
            inventory.addPurchase(verifiedPurchase(dataList.get(i), signatureList.get(i)));
         }
         // The loop ends when the token is null or empty. For example, a first page carrying a
         // token followed by a page without one makes two service calls.
         continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
      } while (!TextUtils.isEmpty(continuationToken));
   }

   /** The purchase, when its signature verifies against the public key. */
   private Purchase verifiedPurchase(String purchaseData, String signature) throws IabException {
      // Verification happens before parsing, so data that does not verify is never turned into a
      // Purchase.
      if (!verify(purchaseData, signature))
         throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
      try {
         return new Purchase(purchaseData);
      } catch (JSONException e) {
         throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data", e);
      }
   }

   private boolean verify(String signedData, String signature) {
      // Empty data, an empty signature or an empty key counts as unverified rather than raising an
      // error.
      if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey))
         return false;
      try {
         // The key is decoded from Base64 X.509 on every call. A malformed key or signature string
         // throws IllegalArgumentException from Base64.decode or a GeneralSecurityException, and
         // both are caught below as unverified.
         PublicKey key = KeyFactory.getInstance("RSA")
               .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
         Signature verifier = Signature.getInstance("SHA1withRSA");
         verifier.initVerify(key);
         // Verifies the bytes of the JSON string exactly as received, in the platform's default
         // charset.
         verifier.update(signedData.getBytes());
         // This is the only place verify can return true; every other path returns false.
         return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
      } catch (GeneralSecurityException | IllegalArgumentException e) {
         Log.e(TAG, "Purchase not verified: " + e);
         return false;
      }
   }

   /**
    * Asks the billing service for the subscription's buy screen; its answer comes to
    * handleActivityResult under requestCode.
    */
   public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
      Bundle buyIntent;
      try {
         // Uses service directly, so setup must have connected first. The payload is passed to the
         // service as given.
         buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_SUBS, payload);
      } catch (RemoteException e) {
         // A remote failure is reported at once with a null purchase and leaves no pending request
         // behind.
         listener.onPurchaseFinished(new IabFailure(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
         return;
      }
      int response = buyIntent.getInt(RESPONSE_CODE);
      if (response != BILLING_RESPONSE_RESULT_OK) {
         listener.onPurchaseFinished(new IabFailure(response, "Unable to buy item"), null);
         return;
      }

      // The request code and listener are stored only after both checks pass, so a refused
      // getBuyIntent leaves any earlier stored state untouched.
      PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
      purchaseRequestCode = requestCode;
      purchaseListener = listener;
      asyncInProgress = true;
      try {
         // Passes an empty fill-in intent and zero flags. The result goes to the activity's
         // onActivityResult, which is expected to forward it to handleActivityResult.
         activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
      } catch (IntentSender.SendIntentException e) {
         // On a send failure, the state just set is rolled back, so a later result with the same
         // request code is not taken for this flow.
         asyncInProgress = false;
         purchaseListener = null;
         listener.onPurchaseFinished(new IabFailure(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
      }
   }

   /**
    * Takes the buy screen's result. Returns false for a result that answers another request.
    */
   public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
      // Refuses results for other request codes and results with no pending flow. A second
      // delivery of the same result is also refused, because the listener is cleared on first use.
      if (requestCode != purchaseRequestCode || purchaseListener == null) return false;

      // The listener and the flag are cleared before any callback. If the listener starts another
      // purchase, that new flow's state is therefore not overwritten.
      PurchaseListener listener = purchaseListener;
      purchaseListener = null;
      asyncInProgress = false;

      if (data == null) {
         listener.onPurchaseFinished(new IabFailure(IABHELPER_BAD_RESPONSE, "Null data in purchase result"), null);
         return true;
      }
      // A missing RESPONSE_CODE extra defaults to 0, so in that case the activity result code
      // alone decides the outcome.
      int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
      if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
         // RESULT_CANCELED always maps to code 1, whatever the extra says. Any other failing
         // outcome carries the service's code; for example, RESULT_OK with response 5 reports 5.
         int code = resultCode == Activity.RESULT_CANCELED ? BILLING_RESPONSE_RESULT_USER_CANCELED : response;
         listener.onPurchaseFinished(new IabFailure(code, "Purchase not completed"), null);
         return true;
      }

      try {
         // Either extra may be missing. A null data or signature string fails verification and is
         // reported as -1003.
         Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
         listener.onPurchaseFinished(new IabFailure(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), purchase);
      } catch (IabException e) {
         listener.onPurchaseFinished(e.getResult(), null);
      }
      return true;
   }

   /** Unbinds from the billing service; the helper is not used after this. */
   public void dispose() {
      // Set first, so a connection or query that completes during teardown already sees it.
      disposed = true;
      setupDone = false;
      // Unbinds only if startSetup got as far as creating a connection. The connection is then
      // nulled, so a second dispose does not unbind again.
      if (serviceConnection != null) context.unbindService(serviceConnection);
      serviceConnection = null;
      service = null;
      purchaseListener = null;
   }

   /**
    * Receives the setup result at most once: at once when no billing service resolves, or later
    * from onServiceConnected.
    */
   public interface SetupListener {
      void onSetupFinished(IabFailure result);
   }

   /**
    * Receives the result and the inventory together. The inventory is never null, but after a
    * failure it may be partial.
    */
   public interface QueryInventoryListener {
      void onQueryInventoryFinished(IabFailure result, Inventory inventory);
   }

   /**
    * purchase is non-null only when handleActivityResult reports a success.
    */
   public interface PurchaseListener {
      void onPurchaseFinished(IabFailure result, Purchase purchase);
   }
}
