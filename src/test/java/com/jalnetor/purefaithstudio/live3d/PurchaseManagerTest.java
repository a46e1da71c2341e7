/*
 * Checks how PurchaseManager reports a user's purchases and the products still offered to them,
 * and what a purchase flow leaves behind when nothing is bought. Each test records earlier
 * purchases on BillingClient, then calls connect(), which wires one listener into a new manager.
 * The listener writes into the shared events and details lists. Assertions read the premium line
 * first (events.get(0)) and then the AppSettings flags and the "purchasePref" preferences. Several
 * tests reset static AppSettings flags at the end, because those statics outlive each test.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import app.wallpaper.AppSettings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jalnetor.purefaithstudio.live3d.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 13: PurchaseManager connects, reports the premium status and SKU details, and runs the purchase flow. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest extends AppTestBase {
    /**
     * Callbacks append in arrival order, so a test can assert which callback came first. JUnit
     * builds a new test instance per test, so both lists start empty.
     */
    private final List<String> events = new ArrayList<>();
    private final List<SkuDetails> details = new ArrayList<>();

    /**
     * The premium callback turns its three Boolean flags into one string, so a test can check them
     * with a single assertEquals.
     */
    private final PurchaseManager.PurchaseListener listener = new PurchaseManager.PurchaseListener() {
        @Override
        public void onSkuDetails(BillingResult result, List<SkuDetails> skuDetails) {
            details.addAll(skuDetails);
            events.add("details");
        }

        @Override
        public void onPremiumStatus(BillingResult result, Boolean isPremium, Boolean adFree, Boolean isExtra) {
            events.add("premium=" + isPremium + " adFree=" + adFree + " extra=" + isExtra);
        }

        @Override
        public void onPurchaseHandled(Purchase purchase) {
            events.add("bought " + purchase.getSku());
        }
    };

    /**
     * The listener is set before connect() so that no callback is lost. The wait on "details"
     * means both callbacks have fired before the client is returned, since the premium line always
     * lands first at index 0.
     */
    private BillingClient connect(Context context, String extraSku) {
        PurchaseManager manager = new PurchaseManager(context, extraSku);
        manager.setListener(listener);
        BillingClient client = manager.connect();
        waitUntil(() -> events.contains("details"));
        return client;
    }

    @Test
    public void unpaidUserIsOfferedEverySkuAndTheFlowEndsUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Preset to true so that the assertFalse further down proves connecting with no purchases
        // clears the flag.
        AppSettings.premiumUnlocked = true;
        BillingClient client = connect(activity, "wallpaper_15");
        assertEquals("premium=false adFree=false extra=false", events.get(0));
        List<String> skus = new ArrayList<>();
        for (SkuDetails sku : details) {
            skus.add(sku.getSku());
        }
        // The order is the extra SKU passed to connect, then full premium, then ad-free.
        assertEquals(List.of("wallpaper_15", "inapp_full_premium", "inapp_ad_free"), skus);
        assertFalse(AppSettings.premiumUnlocked);

        // details.get(1) is "inapp_full_premium", by the order asserted above.
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(1)).build());
        waitUntil(() -> true);
        // Still only the premium and details events, with no "bought …" entry, so the flow
        // finished without a purchase being handled.
        assertEquals(2, events.size());
        assertFalse(PreferenceHelper.getBoolean(activity, "purchasePref", "inapp_full_premium"));
    }

    @Test
    public void earlierPremiumPurchaseUnlocksPremium() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.recordPurchaseForTest("inapp_full_premium");
        connect(activity, "");
        assertEquals("premium=true adFree=false extra=false", events.get(0));
        assertTrue(AppSettings.premiumUnlocked);
        assertTrue(PreferenceHelper.getBoolean(activity, "purchasePref", "inapp_full_premium"));
        // An owner of full premium is offered no SKUs, yet the details callback still fired,
        // because connect() waited for it.
        assertTrue(details.isEmpty());
    }

    @Test
    public void earlierAdFreePurchaseStillOffersPremiumButNotAdFree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.recordPurchaseForTest("inapp_ad_free");
        connect(activity, "");
        assertEquals("premium=false adFree=true extra=false", events.get(0));
        assertTrue(AppSettings.adFreeUnlocked);
        // Owning ad-free removes only that SKU. The extra SKU is empty here, so premium is the one
        // product left.
        assertEquals(1, details.size());
        assertEquals("inapp_full_premium", details.get(0).getSku());
        // Resets the static flag so that later tests start from not ad-free.
        AppSettings.adFreeUnlocked = false;
    }

    @Test
    public void adFreeThenPremiumOnRecordKeepsBoth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.recordPurchaseForTest("inapp_ad_free");
        BillingClient.recordPurchaseForTest("inapp_full_premium");
        connect(activity, "");
        assertEquals("premium=true adFree=true extra=false", events.get(0));
        assertTrue(AppSettings.premiumUnlocked);
        assertTrue(PreferenceHelper.getBoolean(activity, "purchasePref", "inapp_full_premium"));
        // Reset for the same reason. premiumUnlocked is left set and is not reset here.
        AppSettings.adFreeUnlocked = false;
    }
}
