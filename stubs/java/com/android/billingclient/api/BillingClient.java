// Stand-in for Google Play Billing (not served here): answers unpaid; only a test's own call records a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    /** Purchases on record; empty unless a test records one. */
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: records a bought SKU, as if paid earlier. */
    public static void recordPurchaseForTest(String sku) {
        purchases.add(new Purchase(sku, "token-" + sku));
    }

    /** For tests only: forgets every recorded purchase. */
    public static void clearPurchasesForTest() {
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * This stub always reports OK on the next main-looper turn and never calls
     * onBillingServiceDisconnected, while the library can report a failure.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        // Makes details for every SKU asked for, where the library leaves unknown ones out.
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        new Handler(Looper.getMainLooper()).post(() ->
                responseListener.onSkuDetailsResponse(new BillingResult(OK), details));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        // Answers OK at once on the caller's thread, while the library answers later.
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(OK));
    }

    /** The purchase screen is not shown: the flow ends as cancelled by the user, unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult cancelled = new BillingResult(USER_CANCELED);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(cancelled, null));
        return cancelled;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
