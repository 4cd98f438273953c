package com.evtetro.drawmemo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON data and the signature over it.
 */
public class Purchase {
   private final String sku;
   private final String developerPayload;

   Purchase(String purchaseData) throws JSONException {
      JSONObject json = new JSONObject(purchaseData);
      sku = json.getString("productId");
      developerPayload = json.optString("developerPayload");
   }

   public String getSku() { return sku; }
   public String getDeveloperPayload() { return developerPayload; }

   @Override
   public String toString() { return "Purchase: " + sku; }
}
