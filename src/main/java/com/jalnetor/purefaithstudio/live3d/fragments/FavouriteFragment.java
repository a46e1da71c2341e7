/*
 * Shows a two-column grid of the signed-in user's wallpapers, fetched a page at a time by
 * CrtListTask, and reacts to taps on an item's like, comment or other views. onViewCreated resets
 * the list and offset, builds the grid and adapter, adds the scroll listener and asks for the
 * first page. Scrolling near the end sets loading, adds a loading row and asks for the next page.
 * Each request advances offset by pageSize. onCrtListLoaded removes the loading row, appends the
 * parsed wallpapers to items, which the adapter shares, and clears loading. If loading is still
 * set after the reply, offset is stepped back so the same page is asked for again.
 */
package com.jalnetor.purefaithstudio.live3d.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jalnetor.purefaithstudio.live3d.Activities.SliderPreviewActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.UserCommentActivity;
import com.jalnetor.purefaithstudio.live3d.GoogleSignInHelper;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.adapter.CreationAdapter;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse;
import com.jalnetor.purefaithstudio.live3d.network.CrtListTask;
import com.jalnetor.purefaithstudio.live3d.network.LikeTask;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;

public class FavouriteFragment extends Fragment implements CrtListTask.CrtListListener, CreationAdapter.CreationClickListener, LikeTask.ActionListener{

    /**
     * offset is where the next page starts and moves by pageSize once a request is sent, so
     * successive requests start at 0, 9, 18.
     */
    private int pageSize = 9, offset = 0;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CreationAdapter adapter;
    /**
     * The adapter shows this list directly, so new pages are added to it in place and then
     * announced with notifyDataSetChanged.
     */
    private ArrayList<Wallpaper> items = new ArrayList<Wallpaper>();
    private CrtListTask fetchTask;
    private ProgressBar progressBar;
    /**
     * Set by the scroll listener. Cleared by a successful reply, by the end of onCrtListLoaded, or
     * by loadGallery when no request could be sent.
     */
    private boolean loading; // Flag to indicate if data loading is in progress
    private int totalItemCount;
    /**
     * Holds only the most recently parsed page before it is appended to items.
     */
    private ArrayList<Wallpaper> loadedItems;
    private LikeTask likeTask;

    /**
     * A request is sent only when a network is active and a Google account is signed in. Otherwise
     * it falls through to the cleanup below. With no account, the user is not prompted to sign in
     * here.
     */
    private void loadGallery() {
        if (isOnline()) {
            fetchTask = new CrtListTask();
            fetchTask.setListener(this);
            GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (lastSignedInAccount != null) {
                // The first two arguments are this page's start and size, the fifth is the account
                // id, and the rest are fixed strings.
                fetchTask.execute(String.valueOf(offset), String.valueOf(pageSize), "0", "1", lastSignedInAccount.getId(),"2");
                // Advanced before the reply arrives. onCrtListLoaded steps it back if a
                // scroll-triggered page fails, for example from 18 back to 9.
                offset += pageSize;
                return;
            }
        } else {
            Toast.makeText(getContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // Nothing was sent, so no reply will take the loading row and the spinner away.
        adapter.removeLoadingItem();
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Called from the like button when no account is signed in.
     */
    private void promptSignIn(){
        GoogleSignInHelper signInHelper = new GoogleSignInHelper(getActivity());
        signInHelper.createSignInClient();
        signInHelper.showSignInDialog();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout. The grid is wired in onViewCreated, which looks up views in
        // this layout.
        View view = inflater.inflate(R.layout.fragment_favourite_wall, container, false);

        return view;
    }

    //===========================================================================================Recycler View methods==============================================================================================//

    private void setupAdapter(Context context) {
        // Items of view type 1 span both columns of the two-column grid, and every other type
        // takes one column. The adapter field is read when the lookup runs during layout, after
        // setupAdapter has assigned it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 1: return 2;
                    default: return 1;
                }
            }
        });

        // The adapter is given the same items list that onCrtListLoaded appends to.
        adapter = new CreationAdapter(getContext(), items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // Only downward scrolls can trigger a load.
                if (dy <= 0) return;

                GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
                // The count includes the loading row while it is present.
                totalItemCount = layoutManager.getItemCount();
                Log.i("Robin_Scrolled", "onScrolled: " + dx + ", " + dy + "   " + layoutManager.findLastVisibleItemPosition() + "   " + totalItemCount);

                // A page is requested once the last visible position is within pageSize of the
                // end. For example, with 18 items and position 9 visible, 18 <= 9 + 9, so the next
                // page is requested.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // loading is set before the request so later scroll events don't send another
                // page. The reply, or a request that cannot be sent, clears it again.
                if (!loading && totalItemCount <= (lastVisibleItem + pageSize) && layoutManager != null) {
                    loading = true;
                    loadNextPage(); // Load more data
                }
            }
        });
    }

    /**
     * Any active network counts as online. Its connected state is not checked.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null;
    }

    /**
     * The loading row is added before the request, so every path that ends the request has a row
     * to remove.
     */
    private void loadNextPage() {
        adapter.addLoadingItem();
        loadGallery(); // Load the next page of data
    }

    /**
     * The wallpaper is passed to UserCommentActivity as a Serializable extra under "wallpaper".
     */
    public void openComments(Wallpaper wallpaper){
        Intent intent = new Intent(getContext(), UserCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("wallpaper", wallpaper);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // items is a field that survives view recreation. Clearing it, and starting again at the
        // first page, keeps the new grid from opening with the old view's entries.
        items.clear();
        offset = 0;

        progressBar = (ProgressBar) view.findViewById(R.id.galleryProgressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.user_favourite_recyclerview);

        // Two columns, which the span lookup relies on when it gives type-1 items a span of 2.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        setupAdapter(view.getContext());
        setupScrollListener();

        // The spinner is hidden by the first reply or by loadGallery when no request is sent.
        progressBar.setVisibility(View.VISIBLE);

        // loading is not set for this first request, so a failed first reply leaves offset
        // advanced.
        loadGallery();
    }

    @Override
    public void onCreationClick(View view, Wallpaper wallpaper) {
        // Dispatches on the id of the tapped child view. The share view does nothing, and any
        // other id opens the preview.
        if(view.getId() == R.id.creation_screen_likeBtn){
            // When offline, a like tap does nothing and shows no message.
            if(isOnline()){
                GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
                if(lastSignedInAccount != null){
                    likeTask = new LikeTask();
                    likeTask.setListener(this);
                    // The like request carries the wallpaper id, the account id and "1". The
                    // button is toggled right away, without waiting for onActionCompleted.
                    likeTask.execute(wallpaper.getId(), lastSignedInAccount.getId(),String.valueOf(1));
                    SparkButton btn = ((SparkButton)view);
                    // A checked button is simply unchecked. An unchecked one plays its animation
                    // and becomes checked.
                    if(btn.isChecked()){
                        btn.setChecked(false);
                    }else{
                        btn.playAnimation();
                        btn.setChecked(true);
                    }

                }else{
                    promptSignIn();
                }
            };
        }else if (view.getId() == R.id.creation_screen_comment){
            openComments(wallpaper);
        }else if (view.getId() == R.id.creation_screen_share){

        }else{
            // Taps on the item itself, or on any view other than the three handled above, open the
            // full preview.
            Intent intent = new Intent(getContext(), SliderPreviewActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("wallpaper", wallpaper);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onCrtListLoaded(String result) {
        Gson gson = new Gson();
        GalleryResponse galleryResponse;

        try{

            // The loading row and spinner are removed first, whatever the reply turns out to be.
            adapter.removeLoadingItem();
            progressBar.setVisibility(View.GONE);

            // An empty reply is logged and handled as a failed page.
            if(!result.equals("") && result!=null) {

                // Malformed JSON makes Gson throw, and the catch below handles it.
                galleryResponse = gson.fromJson(result, GalleryResponse.class);

                if (galleryResponse != null) {

                    loadedItems = galleryResponse.getWallpapers();

                    if(loadedItems != null){
                        // Pages are appended in arrival order.
                        items.addAll(loadedItems);
                        adapter.notifyDataSetChanged();
                        // loading is cleared only here, on success. Every failure leaves it set
                        // for the rollback below.
                        loading = false;
                    }else{
                        Log.i("jordan","gallery null");
                    }

                } else {
                    Log.i("jordan","gsr null");
                }
            }else{
                Log.i("jordan","network Connection error!!");
            }
        }catch (Exception e){
            Log.i("jordan","server unreachable!!");
        }
        // A page asked for by scrolling that did not arrive is asked for again on the next scroll.
        if (loading) {
            loading = false;
            // Undoes the advance made when the request was sent. For example, a failed page at 9
            // leaves offset at 18, which becomes 9 again.
            offset -= pageSize;
        }
    }

    /**
     * Like replies are ignored, so the button keeps whatever state it was toggled to locally.
     */
    @Override
    public void onActionCompleted(String result) {

    }
}
