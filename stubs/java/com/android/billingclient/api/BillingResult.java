// Stand-in for Google Play Billing (not served here): answers unpaid; only a test's own call records a purchase.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Holds no debug message, unlike the library's BillingResult.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
