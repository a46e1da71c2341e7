// Stand-in for Google Play Billing (not served here): answers unpaid; only a test's own call records a purchase.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    /**
     * Carries only the SKU, with no price or title.
     */
    public String getSku() {
        return sku;
    }
}
