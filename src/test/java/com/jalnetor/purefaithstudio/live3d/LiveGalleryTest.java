/*
 * Opens SetWallpaperActivity and works on its video gallery, a RecyclerView filled by GifAdapter
 * with the four video wallpapers. openGallery waits for the list, a bound first row and the
 * spinner to go, so the billing answer is in before any click. A click on an owned video, or by a
 * premium buyer, starts LoadingActivity with the wallpaper; otherwise an offers dialog appears,
 * with a premium card and a rewarded-ad card that leads to the same screen after the ad.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.jalnetor.purefaithstudio.live3d.Activities.LoadingActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.SetWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.adapter.GifAdapter;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the LIVE gallery lists video wallpapers; owned ones open the download, others the ad and the offers. */
@RunWith(RobolectricTestRunner.class)
public class LiveGalleryTest extends AppTestBase {
    private SetWallpaperActivity activity;
    private RecyclerView gallery;

    private GifAdapter openGallery() {
        activity = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        gallery = activity.findViewById(R.id.videoGallery);
        // the four video wallpapers (typeId 2); the spinner goes once the billing answer has come too
        View spinner = ((View) gallery.getParent()).findViewById(R.id.galleryProgressBar);
        waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getItemCount() == 4
                && gallery.findViewHolderForAdapterPosition(0) != null && spinner.getVisibility() == View.GONE);
        return (GifAdapter) gallery.getAdapter();
    }

    /**
     * Clicks the bound first row and pops the activity it started, or null if none.
     */
    private Intent clickFirst() {
        gallery.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ownedVideoOpensTheDownload() {
        GifAdapter adapter = openGallery();
        assertEquals("Live 17", adapter.items.get(0).getTitle());
        WallpaperStore.wallpapers.put("17", adapter.items.get(0));
        // a tap while a page's rows are being rebound is ignored
        View first = gallery.findViewHolderForAdapterPosition(0).itemView;
        // notifyDataSetChanged marks every row for rebinding, and a click on a row in that state
        // starts nothing.
        adapter.notifyDataSetChanged();
        first.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitUntil(() -> gallery.findViewHolderForAdapterPosition(0) != null);
        // After the rows are bound again, the stored video opens the download screen with its
        // Wallpaper under the "gifGallery" extra.
        Intent started = clickFirst();
        assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("17", ((Wallpaper) started.getSerializableExtra("gifGallery")).getId());
    }

    @Test
    public void premiumBuyerSkipsTheAd() {
        // The purchase of the full premium product is recorded before the gallery opens, so the
        // first click skips the ad and the offers.
        BillingClient.recordPurchaseForTest("inapp_full_premium");
        openGallery();
        Intent started = clickFirst();
        assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unpaidVideoOffersPurchasesAndTheRewardedAd() {
        openGallery();
        // An unpaid video starts nothing and shows the offers dialog.
        assertNull(clickFirst());
        Dialog offers = ShadowDialog.getLatestDialog();
        assertTrue(offers.isShowing());

        // buying premium ends unpaid here: nothing opens
        offers.findViewById(R.id.premium_card).performClick();
        waitUntil(() -> !offers.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        gallery.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rewardAd_card).getVisibility());
        // A second click shows the dialog again with the rewarded-ad card visible; after the ad
        // the download screen starts, so the wait peeks for it.
        again.findViewById(R.id.rewardAd_card).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
