/*
 * Shows wallpapers in a two-column grid that is filled in pages of nine. A list task fetches each
 * page, and the next page loads as the user scrolls down. Each result is appended to the
 * wallpapers list that the post adapter shows. The static pageOffset moves forward nine per
 * request. The loadingMore flag stops scrolling from starting another request until the one that
 * scrolling started has ended. Item clicks send likes, open comments, open the preview for
 * wallpapers already in the wallpaper store, or put the preview behind a rewarded ad. At startup
 * the progress bar is hidden only once both the billing status and a page result have come back,
 * in either order.
 */
package com.jalnetor.purefaithstudio.live3d.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.jalnetor.purefaithstudio.live3d.Activities.SliderPreviewActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.UserCommentActivity;
import com.jalnetor.purefaithstudio.live3d.GoogleSignInHelper;
import com.jalnetor.purefaithstudio.live3d.PurchaseManager;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.adapter.PostAdapter;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse2;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperItem;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;
import com.jalnetor.purefaithstudio.live3d.network.ImageDownloadTask;
import com.jalnetor.purefaithstudio.live3d.network.LayerListTask;
import com.jalnetor.purefaithstudio.live3d.network.LikeTask;
import com.jalnetor.purefaithstudio.live3d.network.ListTask;
import com.jalnetor.purefaithstudio.live3d.utils.PreferenceHelper;
import com.varunest.sparkbutton.SparkButton;
import app.wallpaper.AppSettings;
import app.wallpaper.Packet;

import java.util.ArrayList;
import java.util.List;

public class WallpaperGalleryFragment2 extends Fragment implements
        AndroidFragmentApplication.Callbacks,
        View.OnClickListener,
        PostAdapter.PostItemClickListener,
        ListTask.ListListener,
        PurchaseManager.PurchaseListener,
        LayerListTask.LayerListListener,
        ImageDownloadTask.ImagesListener,
        LikeTask.ActionListener
{
    /**
     * Set when the purchase manager reports premium status; onListLoaded hides the progress bar
     * only once this is true.
     */
    private boolean billingReady;
    private ProgressBar progressBar;
    private boolean loadingMore;
    private SharedPreferences preferences;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Wallpaper selectedWallpaper;
    /**
     * Static, so every instance of this fragment shares it. onCreateView resets it to 0, and each
     * request moves it forward by 9, giving 0, 9, 18 and so on.
     */
    private static int pageOffset=0;
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
    /**
     * Kept from onLayerListLoaded so that onImagesDownloaded can pair each item with its
     * downloaded image by position.
     */
    private GalleryResponse2 galleryResponse;
    private ImageDownloadTask imageLoader;
    private ListTask wallpaperLoader;
    private LikeTask likeTask;
    private PostAdapter adapter;
    /**
     * Holds the wallpapers of the most recently parsed page only.
     */
    private ArrayList<Wallpaper> loadedWallpapers;
    /**
     * Passed to the adapter in setupRecycler. onListLoaded appends each page here and then
     * notifies the adapter, and onViewCreated clears it for a new view.
     */
    private ArrayList<Wallpaper> wallpapers=new ArrayList<>();
    private Context activityContext=getActivity();
    private com.google.android.gms.ads.rewarded.RewardedAdCallback adListener;
    /**
     * Refreshed from the layout manager on every downward scroll.
     */
    private int itemCount;


    /**
     * Makes adapter view type 1 fill both columns of the two-column grid and every other type fill
     * one column. It then builds the adapter over wallpapers, with this fragment as the click
     * listener. The lookup reads the adapter field only when the grid lays out, which is after the
     * assignment below. The layout manager must already exist, so onViewCreated creates it before
     * calling here.
     */
    private void setupRecycler(Context context) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;

                int viewType = adapter.getItemViewType(position);

                switch (viewType) {
                    case 1:
                        spanSize = 2;
                        break;

                    default:
                        spanSize = 1;
                        break;
                }

                return spanSize;
            }
        });
        adapter=new PostAdapter(this.getContext(),this.wallpapers);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

    }
    /**
     * Counts any active network as available; it returns false only when there is no active
     * network at all.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo=mgr.getActiveNetworkInfo();
        return activeInfo != null ;
    }
    /**
     * Adds the adapter's loading row before asking for the next page. onListLoaded removes it, or
     * loadNextPage does when offline.
     */
    private void loadMore() {
        Log.i("Sam_LoadMore","loadMore: ");
        adapter.addLoadingItem();
        loadNextPage();
    }
    /**
     * Sends the wallpaper as the serializable "wallpaper" extra to the comments screen.
     */
    public void openComments(Wallpaper wallpaper){
        Intent i=new Intent(getContext(),UserCommentActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("wallpaper",wallpaper);
        i.putExtras(bundle);
        startActivity(i);
    }
    /**
     * Starts a list task for nine wallpapers from pageOffset, passing the signed-in account id, or
     * "0" when no one is signed in. It advances the offset at once, so the next request asks for
     * the following page; a request at 18 leaves the offset at 27.
     */
    private void loadNextPage() {
        if(isNetworkAvailable()) {
            wallpaperLoader = new ListTask();
            wallpaperLoader.setListener(this);
            GoogleSignInAccount acct = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(getActivity());
            if (acct != null)
                wallpaperLoader.execute("" + pageOffset, "9", "0", "1", acct.getId());
            else
                wallpaperLoader.execute("" + pageOffset, "9", "0", "1", "0");
            pageOffset += 9;
        }
        else{
            Toast.makeText(getContext(),"Please check your Internet Connection",Toast.LENGTH_SHORT).show();
            // Nothing was sent, so no reply will take the loading row away.
            adapter.removeLoadingItem();
            loadingMore = false;
        }
    }
    /**
     * Builds a sign-in client and shows its dialog; nothing is retried after sign-in.
     */
    private void promptSignIn() {
        GoogleSignInHelper signInHelper = new GoogleSignInHelper(getActivity());
        signInHelper.createSignInClient();
        signInHelper.showSignInDialog();
    }
    /**
     * Downloads the images for the layer-list items. With no network nothing starts, so
     * onImagesDownloaded does not run.
     */
    private void loadImages(ArrayList<WallpaperItem> wallpaperItems){
        if(isNetworkAvailable()) {
            imageLoader = new ImageDownloadTask();
            imageLoader.setListener(this);
            imageLoader.execute(wallpaperItems);
        }
    }

    private void setupScrollListener(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Only downward scrolls can trigger a load; upward and zero-distance
                        // scrolls return at once.
                        if(dy <= 0) return;

                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();


                        itemCount= layoutManager.getItemCount();
                        Log.i("Sam_Scrolled","onScrolled: "+dx+", "+dy+"   "+layoutManager.findLastVisibleItemPosition()+"   "+itemCount);


                        int pastVisible = layoutManager.findLastVisibleItemPosition();

                        // load the next page once fewer than 9 items remain below the last visible one
                        if (!loadingMore) {
                            // loadingMore is set before the request starts and is cleared when a
                            // page arrives, fails, or cannot be sent.
                            if ((itemCount <= pastVisible + 9)) {
                                    // For example, with 27 items and last visible position 18, 27
                                    // <= 27, so a page loads; at position 17 it waits.
                                    if (layoutManager != null) {
                                        loadingMore = true;
                                        loadMore();
                                    }
                                }
                            }



                    }



                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty OnFragmentInteractionListener interface, or attaching
        // fails with a RuntimeException.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset for each new view, so the first request starts from the top even though the offset
        // is static.
        pageOffset=0;
        inflater.inflate(R.layout.fragment_wallpaper_gallary, container, false);
        WallpaperStore.load(getActivity());
        preferences = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Cached purchase flags go into AppSettings before billing replies, so the last known
        // status is available at once.
        AppSettings.premiumUnlocked= PreferenceHelper.getBoolean(getContext(),"purchasePref","inapp_full_premium");
        AppSettings.adFreeUnlocked=PreferenceHelper.getBoolean(getContext(),"purchasePref","inapp_ad_free");
        preferences.edit();
        billingReady = false;
        PurchaseManager purchaseManager=new PurchaseManager(getActivity(),"");
        purchaseManager.connect();
        // Its onPremiumStatus callback sets billingReady and may hide the progress bar.
        purchaseManager.setListener(this);
        View v=inflater.inflate(R.layout.fragment_wallpaper_gallary, container, false);


        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Drops rows from an earlier view, because paging restarts at offset 0 and would otherwise
        // add them again.
        wallpapers.clear();
        progressBar=view.findViewById(R.id.galleryProgressBar);
        recyclerView=view.findViewById(R.id.parallaxGallery);
        layoutManager=new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(layoutManager);
        setupRecycler(view.getContext());
        setupScrollListener();
        // Stays visible until both billing and the first page have answered.
        progressBar.setVisibility(View.VISIBLE);
        // The first load does not set loadingMore, so a failure here does not roll the offset
        // back.
        loadNextPage();
    }

    @Override
    public void onItemClick(View v, Wallpaper wallpaper) {
        // Liking needs both a network and a signed-in account. With no account, promptSignIn
        // opens the sign-in dialog instead and nothing is sent.
        if (v.getId() == R.id.likeBtn) {
            if (isNetworkAvailable()) {
                GoogleSignInAccount acct = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(getActivity());
                if (acct != null) {
                    likeTask = new LikeTask();
                    likeTask.setListener(this);
                    // The like is sent with the wallpaper id, the account id and "1". The button
                    // toggles at once without waiting, and onActionCompleted ignores the reply.
                    likeTask.execute(wallpaper.getId(), acct.getId(), "1");
                    SparkButton sparkButton = (SparkButton) v;
                    if (sparkButton.isChecked())
                        sparkButton.setChecked(false);
                    else {
                        sparkButton.playAnimation();
                        sparkButton.setChecked(true);
                    }
                } else
                    promptSignIn();
            }
        } else if (v.getId() == R.id.comment) {
            openComments(wallpaper);
        }
        else if(v.getId()==R.id.Share){

            }
        else if(WallpaperStore.wallpapers.containsKey(wallpaper.getId())){
            // Wallpapers already held in the wallpaper store open the preview directly, with no
            // ad.
            progressBar.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), SliderPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("wallpaper", wallpaper);
            intent.putExtras(bundle);
            startActivity(intent);
        }
            else {
               // Wallpapers not in the store need a rewarded ad first; choosing No only closes the
               // dialog.
               androidx.appcompat.app.AlertDialog.Builder alertBuilder=new androidx.appcompat.app.AlertDialog.Builder(getActivity());
               alertBuilder.setTitle("Download?");
               alertBuilder.setMessage("To download this Wallpaper view a short Ad");
               alertBuilder.setPositiveButton("Yes,watch it!", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {
                       progressBar.setVisibility(View.VISIBLE);
                       loadRewardedAd();
                       // selectedWallpaper is read later by the ad listener's reward callback,
                       // which alone opens the preview.
                       selectedWallpaper=wallpaper;

                   }
               });
               alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {

                   }
               });
               alertBuilder.show();

            }


    }
    /**
     * Of the four callbacks, only the reward callback acts: it hides the progress bar and opens
     * the preview for selectedWallpaper.
     */
    private void showRewardedAd(com.google.android.gms.ads.rewarded.RewardedAd ad){
        adListener=new com.google.android.gms.ads.rewarded.RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
            }

            @Override
            public void onRewardedAdClosed() {
            }

            @Override
            public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem reward) {
                progressBar.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), SliderPreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("wallpaper", selectedWallpaper);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        };

        ad.show(getActivity(),adListener);
    }
    /**
     * Creates a new rewarded ad on each call and stores it in rewardedAd, which the load callback
     * then shows. onItemClick does not use the returned value.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd loadRewardedAd() {

        rewardedAd = new com.google.android.gms.ads.rewarded.RewardedAd(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
                callback = new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode) {
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onRewardedAdLoaded() {
                        // Shows the ad as soon as this load callback fires. The error callback
                        // hides the progress bar.
                        showRewardedAd(rewardedAd);
                    }
                };
        rewardedAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build(), callback);
        return rewardedAd;
    }




    /**
     * Receives the raw JSON for a page and removes the loading row first, whatever the outcome.
     * Parse errors are caught, so a malformed reply is handled like an empty one. loadingMore is
     * cleared only for a parsed non-null page, so if it is still set at the final check, the page
     * failed.
     */
    @Override
    public void onListLoaded(String result) {
        Log.i("Robin_1","onPostExecute"+result);
        Gson gson=new Gson();
        try {
            adapter.removeLoadingItem();
            // If billing has not answered yet, onPremiumStatus hides the bar later instead.
            if(billingReady) {
                progressBar.setVisibility(View.GONE);
            }
            // A null or empty result only logs here; the page is asked for again below.
            if (result == null || result.equals(""))
                Log.i("kim", "network Connection error!!");
            else {
                GalleryResponse gsr=gson.fromJson(result, GalleryResponse.class);
                if(gsr!=null) {
                    loadedWallpapers = gsr.getWallpapers();
                    if (loadedWallpapers != null) {
                        wallpapers.addAll(loadedWallpapers);
                        adapter.notifyDataSetChanged();

                        this.loadingMore = false;
                    } else
                        Log.i("kim", "gallery null");
                }
                else
                    Log.i("kim", "gsr null");

            }

        } catch (Exception e) {
            Log.i("kim", "server unreachable!!");
        }
        // A page asked for by scrolling that did not arrive is asked for again on the next scroll.
        if (loadingMore) {
            loadingMore = false;
            // For example, a failed request at offset 18 had advanced it to 27; this puts it back
            // to 18.
            pageOffset -= 9;
        }
    }

    /**
     * Parses the layer list into galleryResponse and starts downloading its items' images. An
     * empty result, a null list or a parse error stops here, and the error is only logged.
     */
    @Override
    public void onLayerListLoaded(String result) {
        Gson gson=new Gson();
        try {

            if (result == null || result.equals("")) {
            }
            else {
                GalleryResponse2 gsr=gson.fromJson(result, GalleryResponse2.class);
                galleryResponse=gsr;
                if(gsr!=null) {
                ArrayList<WallpaperItem> layers=gsr.getItems();
                if(layers!=null) {
                    loadImages(layers);
                }

                    }
                }

        } catch (Exception e) {

            Log.i("kim", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Builds one Packet per item in galleryResponse, taking images[k] for the k-th item. The image
     * array must therefore be in item order and at least as long as the item list. The packets
     * replace AppSettings.packets.
     */
    @Override
    public void onImagesDownloaded(byte[][] images) {
        getChildFragmentManager().beginTransaction();
        GdxWallpaperFragment fragment = new GdxWallpaperFragment();
        int k = 0;
        ArrayList<Packet> list=new ArrayList<>();
        for (WallpaperItem item : this.galleryResponse.getItems()) {
            Packet p = new Packet(item.getFileName(), item.getTitle(), item.getAuthor(), item.getLayers(), images[k]);
            list.add(p);
            k++;
        }
        AppSettings.packets=list;

        showFragment(fragment);

            
    }

    public void showFragment(Fragment fragment) {
        GridLayoutManager layoutManager =  (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View view = this.recyclerView.getChildAt(firstVisiblePosition);
        if (view != null) {
            PostAdapter.PostItemViewHolder holder = (PostAdapter.PostItemViewHolder) view.getTag();
            this.getChildFragmentManager();
        }
    }
    @Override
    public void onActionCompleted(String result) {

    }

    @Override
    public void exit() {

    }

    @Override
    public void onSkuDetails(com.android.billingclient.api.BillingResult result, List<com.android.billingclient.api.SkuDetails> skuDetailsList) {

    }
    /**
     * The purchase flags passed in are not read here. The bar is hidden only if the list task has
     * already finished; otherwise onListLoaded hides it once billingReady is true.
     */
    @Override
    public void onPremiumStatus(com.android.billingclient.api.BillingResult result, Boolean isPpurchased, Boolean adFreePurchased, Boolean bigPurchased) {
        billingReady=true;
        if(wallpaperLoader!=null&&wallpaperLoader.getStatus()== AsyncTask.Status.FINISHED){
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchaseHandled(com.android.billingclient.api.Purchase purchase) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Empty interface that onAttach requires the host context to implement.
     */
    public interface OnFragmentInteractionListener {

    }
}
