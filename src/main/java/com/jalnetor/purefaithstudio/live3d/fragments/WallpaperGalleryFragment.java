/*
 * Shows the animated wallpaper gallery in a two-column grid that loads ten items per page as the
 * user scrolls, and decides what a tap does. A tap on a wallpaper already in WallpaperStore, or
 * from someone with a recorded premium or ad-free purchase, opens LoadingActivity at once.
 * Otherwise the user is offered a rewarded ad or an in-app purchase, and earning the reward or
 * finishing the purchase opens the same activity. Billing starts in onViewCreated next to the
 * first page fetch: onSkuDetails keeps the two products and reads saved ownership flags, and
 * onPurchaseHandled records new purchases in preferences. The progress bar is hidden only once
 * both the gallery reply and the product details have arrived.
 */
package com.jalnetor.purefaithstudio.live3d.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.jalnetor.purefaithstudio.live3d.Activities.LoadingActivity;
import com.jalnetor.purefaithstudio.live3d.PurchaseManager;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.adapter.GifAdapter;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;
import com.jalnetor.purefaithstudio.live3d.network.ListTask;
import com.jalnetor.purefaithstudio.live3d.utils.PreferenceHelper;

import app.wallpaper.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class WallpaperGalleryFragment extends Fragment implements ListTask.ListListener,
        GifAdapter.GifItemClickListener, PurchaseManager.PurchaseListener {


    /**
     * The offset is static, so every instance of this fragment shares it. It is reset to 0 in both
     * onCreateView and onViewCreated and moves by 10 per request.
     */
    private static int sGalleryOffset = 0;

    // Data
    private ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    private int totalItemCount;

    // Tasks
    private ListTask galleryTask;

    /**
     * Last tapped wallpaper. openLoadingActivity sends this one whether it runs at once, after an
     * ad reward or after a purchase.
     */
    private Wallpaper selectedWallpaper;

    // Adapter
    private GifAdapter adapter;

    // Layout
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    // Ads
    private RewardedAd rewardedAd;

    // Others
    private boolean loadingMore;
    private ProgressBar progressBar;

    // In-App purchase
    private String skuPremium = "inapp_full_premium";
    /**
     * Both product ids are matched against the SKUs in SkuDetails and Purchase, and are also the
     * preference keys under "purchasePref".
     */
    private String skuAdFree = "inapp_ad_free";
    /**
     * Ownership flags are read from preferences only once product details arrive. Until then they
     * are false, so every tap counts as locked unless the id is in WallpaperStore.
     */
    private boolean premiumOwned;
    private boolean adFreeOwned;
    /**
     * Set when product details arrive; onListLoaded keeps the spinner up until this is true.
     */
    private boolean skuLoaded;
    /**
     * Billing client returned by PurchaseManager.connect, used to start purchase flows.
     */
    private BillingClient billingHelper;

    /**
     * Stays null until onSkuDetails finds a matching SKU.
     */
    private SkuDetails premiumDetails;
    private SkuDetails adFreeDetails;
    /**
     * Dialog last shown by showPurchaseDialog. The ad and purchase paths check that it is still
     * showing before they dismiss it.
     */
    private Dialog purchaseDialog;


    /**
     * Two-column grid; items of view type 1 span both columns.
     */
    private void setupGrid(Context context) {

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // In the two-span grid a type-1 item takes both columns; every other item takes
                // one.
                if (adapter.getItemViewType(position) != 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        adapter = new GifAdapter(getContext(), wallpapers);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }


    /**
     * A new RewardedAd is made and loaded on every call, and the field keeps the latest one. Once
     * loaded it is shown at once; on failure only the spinner is hidden, with no message to the
     * user.
     */
    private RewardedAd loadRewardedAd() {
        rewardedAd = new RewardedAd(getActivity(), "ca-app-pub-0000000000000000/0000000000");
        RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRewardedAdLoaded() {
                progressBar.setVisibility(View.GONE);
                showRewardedAd(rewardedAd);
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), loadCallback);
        return rewardedAd;
    }


    private void addScrollListener() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up, or not moving, never starts a load.
                if (dy <= 0) return;

                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                totalItemCount = layoutManager.getItemCount();

                Log.i("Robin_Scrolled", "onScrolled: " +  dx + ", " +dy+ "   " + layoutManager.findLastVisibleItemPosition() +  "   " + totalItemCount);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // The look-ahead of 10 matches the page size: with 20 items and the last visible
                // at index 10, 20 <= 20 starts the next page. loadingMore then blocks further
                // requests until the reply.
                if (!loadingMore && (((totalItemCount <= lastVisibleItem + 10))) && layoutManager != null) {
                    loadingMore = true;
                    loadNextPage();
                }
            }
        });

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This only checks that some active network exists.
        return (connectivityManager.getActiveNetworkInfo() != null);
    }

    private void loadNextPage() {
        // The loading row is removed by onListLoaded, or at once by fetchGallery when there is no
        // network.
        adapter.addLoadingItem();
        fetchGallery();
    }

    private void showRewardedAd(RewardedAd ad) {
        ad.show(getActivity(), new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
            }

            @Override
            public void onRewardedAdClosed() {
            }

            // Only an earned reward opens the wallpaper. Closing the ad, or failing to show it,
            // leaves the user on the gallery.
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                openLoadingActivity();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.animated_wallpaper_fragment, container, false);

        // Reset here and again in onViewCreated, because the static offset may still hold the
        // position reached by an earlier view or instance.
        sGalleryOffset = 0;

        return rootview;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sGalleryOffset = 0;
        wallpapers.clear();

        // Progress Bar
        progressBar = (ProgressBar) view.findViewById(R.id.galleryProgressBar);
        // Setup RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.videoGallery);
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        setupGrid(view.getContext());
        addScrollListener();

        // Show some progress
        progressBar.setVisibility(View.VISIBLE);
        // The gallery fetch and billing setup run side by side, and each reply checks the other
        // before hiding the spinner.
        fetchGallery();
        initBilling();
    }

    private void loadPurchaseState() {
        // Flags are stored under "purchasePref" with the SKU as key; onPurchaseHandled writes
        // them.
        premiumOwned = PreferenceHelper.getBoolean(getActivity(), "purchasePref", skuPremium);
        adFreeOwned = PreferenceHelper.getBoolean(getActivity(), "purchasePref", skuAdFree);
    }


    private void fetchGallery() {
        if (isNetworkAvailable()) {
            galleryTask = new ListTask();
            galleryTask.setListener(this);
            // Offset, page size 10 and fixed values are sent as strings, so requests go out at
            // offsets 0, 10, 20 and so on.
            galleryTask.execute("" + sGalleryOffset, "" + 10, "0", "2", "" + 0);
            // Moved forward when the request is sent; onListLoaded moves it back if a page asked
            // for by scrolling fails.
            sGalleryOffset = sGalleryOffset + 10;
        }
        else {
            Toast.makeText(getContext(),"Please check your Internet Connection",Toast.LENGTH_SHORT).show();
            // Nothing was sent, so no reply will take the loading row away.
            adapter.removeLoadingItem();
            loadingMore = false;
        }
    }

    private void initBilling() {
        Log.i("PurchaseFlow", "Called InitBilling in Animated");
        // Its listener callbacks land in onSkuDetails, onPremiumStatus and onPurchaseHandled.
        PurchaseManager purchaseManager = new PurchaseManager(getActivity(), "");
        billingHelper = purchaseManager.connect();
        purchaseManager.setListener(this);

    }


    @Override
    public void onItemClick(View view, Wallpaper selectedItem) {

        selectedWallpaper = selectedItem;

        Log.i("Animated onclick", WallpaperStore.wallpapers.toString());
        Log.i("Animated onclick", selectedWallpaper.getId());

        // A wallpaper is free if its id is already in WallpaperStore.wallpapers, or if either
        // purchase is owned.
        if (selectedItem != null && (WallpaperStore.wallpapers.containsKey(selectedItem.getId())
                || premiumOwned || adFreeOwned)) {
            openLoadingActivity();
        } else {


            // For a locked wallpaper, both the ad prompt and then the purchase dialog are shown.
            // Completing either path ends in openLoadingActivity.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Download?");
            builder.setMessage("To download this Wallpaper view a short Ad");

            builder.setPositiveButton("Yes,watch it!", (new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The spinner stays until the ad loads or fails.
                    progressBar.setVisibility(View.VISIBLE);
                    loadRewardedAd();
                }
            }));
            builder.setNegativeButton("No", (new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            }));
            builder.show();
            showPurchaseDialog();
        }
    }

    @Override
    public void onSkuDetails(BillingResult result, List<SkuDetails> skuDetailsList) {
        Log.i("onSkuDetailsResponse", skuDetailsList.toString());
        skuLoaded = true;
        // The spinner is hidden here only if the gallery request has already finished. Otherwise
        // onListLoaded hides it, since skuLoaded is now true.
        if (null != galleryTask && galleryTask.getStatus() == AsyncTask.Status.FINISHED) {
            progressBar.setVisibility(View.GONE);
        }

        // Only the two known SKUs are kept and any other entry is ignored; a missing one leaves
        // its details null.
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals(skuPremium)) {
                premiumDetails = skuDetails;
            } else if (skuDetails.getSku().equals(skuAdFree)) {
                adFreeDetails = skuDetails;
            }
        }

        // Ownership is read from preferences here, after the details arrive, not from the billing
        // result.
        loadPurchaseState();
    }


    @Override
    public void onPremiumStatus(BillingResult billingResult, Boolean premium, Boolean adFree, Boolean fullversion) {

    }


    private void showPurchaseDialog() {
        purchaseDialog = new Dialog(getActivity());
        purchaseDialog.setContentView(R.layout.custom_purchase_dialog);
        purchaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        purchaseDialog.show();

        TextView priceText = (TextView) purchaseDialog.findViewById(R.id.buy_once_wallpaper_price);
        TextView rewardedAdText = (TextView) purchaseDialog.findViewById(R.id.rewardedAd_card_Text);

        TextView heading_stopad = (TextView) purchaseDialog.findViewById(R.id.stopad_heading_text);
        TextView heading_premium = (TextView) purchaseDialog.findViewById(R.id.premium_heading_text);
        TextView heading_buyonce = (TextView) purchaseDialog.findViewById(R.id.buyonce_heading_text);

        // This dialog hides the buy-once option and its price and shows the rewarded-ad card in
        // their place.
        priceText.setVisibility(View.GONE);
        heading_buyonce.setVisibility(View.GONE);
        rewardedAdText.setVisibility(View.VISIBLE);

        heading_stopad.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_baseline_pan_tool_24), null, null, null);
        heading_premium.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_baseline_monetization_on_24), null, null, null);
        rewardedAdText.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_baseline_tag_faces_24), null, null, null);

        ImageView closeBtn = (ImageView) purchaseDialog.findViewById(R.id.close_purchase);
        CardView premiumBtn = (CardView) purchaseDialog.findViewById(R.id.premium_card);
        CardView stopadBtn = (CardView) purchaseDialog.findViewById(R.id.stopad_card);
        CardView buyonceBtn = (CardView) purchaseDialog.findViewById(R.id.buyonce_card);
        CardView rewardAdBtn = (CardView) purchaseDialog.findViewById(R.id.rewardAd_card);

        buyonceBtn.setVisibility(View.GONE);
        rewardAdBtn.setVisibility(View.VISIBLE);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.dismiss();
            }
        });
        premiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.dismiss();
                // premiumDetails is still null if onSkuDetails has not run yet or did not list the
                // premium SKU.
                launchPurchase(premiumDetails);
            }
        });

        rewardAdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                if (purchaseDialog != null && purchaseDialog.isShowing())
                    purchaseDialog.dismiss();
                // The dialog is closed first, and the spinner stays until the ad loads or fails.
                loadRewardedAd();
            }
        });

        // The ad-free option is only offered while ads are still enabled
        if (!AppSettings.adFreeUnlocked) {
            // Unlike the premium card, this card leaves dismissing the dialog to launchPurchase.
            stopadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchPurchase(adFreeDetails);
                }
            });
        } else {
            stopadBtn.setVisibility(View.GONE);
        }
    }

    private void launchPurchase(SkuDetails detailsToBuy) {
        // Closes the purchase dialog if it is still open, then starts the billing flow for the
        // chosen product on billingHelper; the outcome is not read here.
        if (purchaseDialog != null && purchaseDialog.isShowing())
            purchaseDialog.dismiss();
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(detailsToBuy);
        BillingFlowParams billingFlowParams = builder.build();
        billingHelper.launchBillingFlow(getActivity(),billingFlowParams);

    }


    private void openLoadingActivity() {
        Intent intent = new Intent(getActivity(), LoadingActivity.class);
        Bundle bundle = new Bundle();
        // The wallpaper is passed as a Serializable under "gifGallery". If nothing has been tapped
        // yet, selectedWallpaper is null.
        bundle.putSerializable("gifGallery", selectedWallpaper);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onListLoaded(String result) {
        Gson gson = new Gson();
        try {
            adapter.removeLoadingItem();
            // The spinner is hidden here only once product details have also arrived; otherwise
            // onSkuDetails hides it.
            if (skuLoaded) progressBar.setVisibility(View.GONE);
            if (result == null || result.equals("")) {
                Log.i("quinn", "network Connection error!!");
            } else {
                GalleryResponse gsr = gson.fromJson(result, GalleryResponse.class);
                if (gsr != null) {
                    ArrayList<Wallpaper> newlyLoaded = gsr.getWallpapers();
                    if (newlyLoaded != null) {
                        // New items are appended after those already shown, and the whole grid is
                        // redrawn.
                        wallpapers.addAll(newlyLoaded);
                        adapter.notifyDataSetChanged();

                        // Cleared only when items were actually added, which tells the rollback
                        // below that the page arrived.
                        loadingMore = false;

                        for (Wallpaper m : wallpapers) {
                            Log.i("galleryArrayList", m.getTitle());
                        }
                    } else {
                        Log.i("quinn", "gallery null");
                    }
                } else {
                    Log.i("quinn", "gsr null");
                }
            }
        } catch (Exception e) {
            Log.i("quinn", "server unreachable!!");
        }
        // A page asked for by scrolling that did not arrive is asked for again on the next scroll.
        if (loadingMore) {
            // For example, a scroll sent offset 10 and moved sGalleryOffset to 20. A failed reply
            // brings it back to 10, so the next scroll asks for the same page.
            loadingMore = false;
            sGalleryOffset -= 10;
        }
    }


    @Override
    public void onPurchaseHandled(Purchase purchase) {
        // Records the purchase in memory and in preferences, then opens the wallpaper that was
        // tapped before buying; any other SKU is ignored.
        if (purchase.getSku().equals(skuPremium)) {
            premiumOwned = true;
            PreferenceHelper.setBoolean(getActivity(), "purchasePref", skuPremium, true);
            openLoadingActivity();
        } else if (purchase.getSku().equals(skuAdFree)) {
            adFreeOwned = true;
            PreferenceHelper.setBoolean(getActivity(), "purchasePref", skuAdFree, true);
            openLoadingActivity();

        }
    }
}
