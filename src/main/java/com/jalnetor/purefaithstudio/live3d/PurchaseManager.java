/*
 * Wraps the Play Billing client for one-time in-app products: a full-premium product, an ad-free
 * product and an optional extra product whose id is passed in. connect builds the client and
 * starts the connection. Once setup succeeds it reads owned purchases, writes the ownership flags
 * to AppSettings and to the "purchasePref" preferences, reports them, then asks for details of the
 * products still for sale. New purchases arrive through onPurchasesUpdated, which acknowledges
 * them and passes them on. setListener should be called before connect so the asynchronous
 * callbacks have somewhere to go.
 */
package com.jalnetor.purefaithstudio.live3d;

import android.content.Context;
import android.util.Log;

import app.wallpaper.AppSettings;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalnetor.purefaithstudio.live3d.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener {
    /**
     * Callbacks for product details, ownership status found at connection time, and each purchase
     * that reaches the PURCHASED state.
     */
    public interface PurchaseListener {
        void onSkuDetails(BillingResult result, List<SkuDetails> skuDetails);
        void onPremiumStatus(BillingResult result, Boolean isPremium, Boolean adFree, Boolean isExtra);
        void onPurchaseHandled(Purchase purchase);
    }
    private final Context context;
    private BillingClient billingClient;
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    private String premiumSku = "inapp_full_premium";
    private String adFreeSku = "inapp_ad_free";
    /**
     * Product id passed in by the caller; it may be empty, and it is then not offered for sale.
     */
    private String extraSku;
    private PurchaseListener listener;
    /**
     * Product ids that are not owned, filled during billing setup and used for the details query.
     */
    private List<String> pendingSkus = new ArrayList<>();

    public PurchaseManager(Context context, String savedExtraSku) {
        this.context = context;
        this.extraSku = savedExtraSku;
    }


    /**
     * Only completed purchases are handled; pending ones are skipped. Unacknowledged purchases are
     * acknowledged here, and the listener is told either way.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder b = AcknowledgePurchaseParams.newBuilder();
                b.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams = b.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
            if (listener != null) {
                listener.onPurchaseHandled(purchase);
            }
        }
    }

    /**
     * Does nothing while the client is not ready; only a response code of 0, the library's OK
     * code, reaches the listener, and failures are dropped.
     */
    private void querySkuDetails() {
        if (billingClient.isReady()) {
            Log.i("PurchaseFlow", "loadAllSku " + pendingSkus);
            SkuDetailsParams.Builder p = SkuDetailsParams.newBuilder();
            p.setSkusList(pendingSkus);
            p.setType("inapp");
            billingClient.querySkuDetailsAsync(p.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
                    // Process the result
                    if (result.getResponseCode() == 0) {
                        Log.i("PurchaseFlow", "onSkuDetailsResponse");
                        if (listener != null) {
                            listener.onSkuDetails(result, skuDetails);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // A successful update handles each purchase in the list; response code 7 marks the extra
        // product as owned in the preferences.
        if (result.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
        else if (result.getResponseCode() == 7) {
            PreferenceHelper.setBoolean(context, "purchasePref", extraSku, true);
        }
    }

    /**
     * Returns the client at once, but the connection result and the purchase checks come later on
     * the setup callback.
     */
    public BillingClient connect() {
        BillingClient.Builder b = BillingClient.newBuilder(context);
        b.setListener(this);
        b.enablePendingPurchases();
        billingClient = b.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == 0) {
                    Log.i("PurchaseFlow", "onBillingSetupFinished");
                    List<Purchase> purchased = billingClient.queryPurchases("inapp").getPurchasesList();
                    Boolean hasExtra = false;
                    Boolean hasPremium = false;
                    Boolean hasAdFree = false;
                    Log.i("Purchases", purchased.toString());
                    // Each purchase is checked against premium first, then extra, then ad-free,
                    // and only PURCHASED ones set a flag and a preference.
                    for (Purchase purchase : purchased) {
                        if (purchase.getSku().equals(premiumSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            hasPremium = true;
                            AppSettings.premiumUnlocked = true;
                            PreferenceHelper.setBoolean(context, "purchasePref", premiumSku, true);
                        }
                        else if (purchase.getSku().equals(extraSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            hasExtra = true;
                            PreferenceHelper.setBoolean(context, "purchasePref", extraSku, true);
                        }
                        else if (purchase.getSku().equals(adFreeSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            hasAdFree = true;
                            AppSettings.adFreeUnlocked = true;
                            PreferenceHelper.setBoolean(context, "purchasePref", adFreeSku, true);
                        }
                    }

                    if (listener != null) {
                        listener.onPremiumStatus(result, hasPremium, hasAdFree, hasExtra);
                    }
                    // Premium and extra are offered only when neither is owned, and ad-free is
                    // also offered only if it is not owned either; for example, owning just
                    // ad-free leaves extra (if non-empty) and premium pending. Owning premium or
                    // extra leaves the list empty.
                    if (!hasExtra && !hasPremium) {
                        if (!extraSku.isEmpty()) pendingSkus.add(extraSku);
                        pendingSkus.add(premiumSku);
                        AppSettings.premiumUnlocked = false;
                        PreferenceHelper.setBoolean(context, "purchasePref", premiumSku, false);
                        PreferenceHelper.setBoolean(context, "purchasePref", extraSku, false);
                        if (!hasAdFree) {
                            pendingSkus.add(adFreeSku);
                            PreferenceHelper.setBoolean(context, "purchasePref", adFreeSku, false);
                        }
                    }
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // ignore
            }
        });
        // The acknowledge result is not acted on; handlePurchase needs this listener, so
        // handlePurchase relies on connect having run first.
        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        };
        return billingClient;
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }
}
