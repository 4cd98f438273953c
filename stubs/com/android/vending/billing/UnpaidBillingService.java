/*
 * Stand-in for Google Play's in-app billing service. It answers unpaid: it owns no subscriptions
 * but those a test hands it, and a buy request makes no purchase (item unavailable). The manifest
 * does not declare it; only a test registers it as the bound service.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> purchases = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    /** Hands the service an owned purchase, as Play would list it. */
    public void addPurchase(String sku, String purchaseData, String signature) {
        skus.add(sku);
        purchases.add(purchaseData);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 4);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        return bundle;
    }
}
