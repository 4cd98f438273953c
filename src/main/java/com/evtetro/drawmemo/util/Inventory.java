package com.evtetro.drawmemo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the billing service lists as owned, by sku.
 */
public class Inventory {
   private final Map<String, Purchase> purchases = new HashMap<>();

   /** The owned purchase of the sku, or null. */
   public Purchase getPurchase(String sku) { return purchases.get(sku); }

   void addPurchase(Purchase purchase) { purchases.put(purchase.getSku(), purchase); }
}
