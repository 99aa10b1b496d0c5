/* Billing stand-in for the in-app billing helper's SkuDetails: a product's store price. */
package com.google.android.spotlightstories.spotlightbilling.util;

public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
