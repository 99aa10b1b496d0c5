/* Billing stand-in for the in-app billing helper's Inventory: the purchases and product details a
 * query found, by SKU. */
package com.google.android.spotlightstories.spotlightbilling.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<>();
    final Map<String, SkuDetails> skuDetails = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
