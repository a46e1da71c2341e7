/*
 * Shows the signed-in user's creations in a two-column grid that grows a page at a time as the
 * user scrolls down, and handles taps on each card. onViewCreated builds the grid and asks for the
 * first page. After that, the scroll listener asks for more through loadNextPage. loadCreations
 * sends a CrtListTask, and its reply comes back in onCrtListLoaded, which appends the wallpapers.
 * galleryOffset and loadingMore are shared by these steps: the offset moves forward when a request
 * is sent and back when a page asked for by scrolling fails, and loadingMore stops a second
 * request from starting while one is pending.
 */
package com.jalnetor.purefaithstudio.live3d.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.jalnetor.purefaithstudio.live3d.Activities.SliderPreviewActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.UserCommentActivity;
import com.jalnetor.purefaithstudio.live3d.GoogleSignInHelper;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.adapter.CreationAdapter;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.network.CrtListTask;
import com.jalnetor.purefaithstudio.live3d.network.LikeTask;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;

public class UserCreationsFragment extends Fragment implements CrtListTask.CrtListListener,
        CreationAdapter.CreationClickListener, LikeTask.ActionListener {

    private ProgressBar progressBar;
    /**
     * Offset of the next page to ask for. It moves forward by pageSize as soon as a request is
     * sent, not when the reply comes, and it is reset to 0 whenever the view is rebuilt.
     */
    private int galleryOffset = 0;

    // Data
    private ArrayList<Wallpaper> creations = new ArrayList<>();
    /**
     * Item count seen by the last downward scroll, counting a loading row if one is shown.
     */
    private int totalItemCount;

    /**
     * Wallpapers from the most recent reply; they are only read to be appended to creations.
     */
    private ArrayList<Wallpaper> lastLoaded;

    // Tasks
    private CrtListTask loadTask;
    private LikeTask likeTask;

    // Adapter
    private CreationAdapter adapter;

    // Layout
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    // Others
    private boolean loadingMore;
    /**
     * Items asked for per request, and also the look-ahead for the scroll trigger: with 18 items
     * and the last visible at index 9, 18 <= 9 + 9 starts the next page.
     */
    private int pageSize = 9;


    /**
     * Two-column grid; items of view type 1 span both columns.
     */
    private void setupGrid(Context context) {

        // getSpanSize is only asked during layout, which runs after setAdapter below has assigned
        // adapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // In the two-span grid a type-1 item takes both columns, so it sits alone on its
                // row; every other item takes one column.
                if (adapter.getItemViewType(position) != 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        adapter = new CreationAdapter(getContext(), creations);

        // Card taps come back to onCreationClick.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void addScrollListener() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up, or not moving, never starts a load.
                if (dy <= 0) return;

                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                totalItemCount = layoutManager.getItemCount();

                Log.i("Robin_Scrolled", "onScrolled: " + dx + ", " + dy + "   " + layoutManager.findLastVisibleItemPosition() + "   " + totalItemCount);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // loadingMore stays true until onCrtListLoaded or loadCreations clears it, so
                // scroll events while a page is pending are ignored.
                if (!loadingMore && ((totalItemCount <= lastVisibleItem + pageSize)) && layoutManager != null) {
                    loadingMore = true;
                    loadNextPage();
                }
            }
        });

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This only checks that some active network exists, not that the server can be reached.
        return (connectivityManager.getActiveNetworkInfo() != null);
    }

    private void loadNextPage() {
        // The loading row is shown first. It is removed either by loadCreations when nothing is
        // sent or by onCrtListLoaded.
        adapter.addLoadingItem();
        loadCreations();
    }

    @Override
    public void onCreationClick(View view, Wallpaper wallpaper) {
        // A like needs both a network and a signed-in account. With no network the tap does
        // nothing; with no account the sign-in dialog is shown instead.
        if (view.getId() == R.id.creation_screen_likeBtn) {
            if (isNetworkAvailable()) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (account != null) {
                    likeTask = new LikeTask();
                    likeTask.setListener(this);
                    // The request carries the wallpaper id, the account id and "1". Its reply goes
                    // to onActionCompleted, which ignores it.
                    likeTask.execute(wallpaper.getId(), account.getId(), "1");
                    SparkButton sparkButton = (SparkButton) view;
                    // The button toggles at once from its current state, without waiting for the
                    // server: a checked button turns off, and an unchecked one animates and turns
                    // on.
                    if (sparkButton.isChecked()) sparkButton.setChecked(false);
                    else {
                        sparkButton.playAnimation();
                        sparkButton.setChecked(true);
                    }
                } else {
                    promptSignIn();
                }
            }
        } else if (view.getId() == R.id.creation_screen_comment) {
            openComments(wallpaper);
        } else if (view.getId() == R.id.creation_screen_share) {

        } else {
            // Any other tap opens the preview, with the wallpaper passed as a Serializable under
            // "wallpaper".
            Intent intent = new Intent(getContext(), SliderPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("wallpaper", wallpaper);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void openComments(Wallpaper wallpaper) {
        Intent intent = new Intent(getContext(), UserCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("wallpaper", wallpaper);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void promptSignIn() {
        GoogleSignInHelper signInHelper = new GoogleSignInHelper(getActivity());
        signInHelper.createSignInClient();
        signInHelper.showSignInDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_creation, container, false);

        return rootview;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment's fields outlive its view, so the list and offset are reset here to start
        // again from the first page each time the view is rebuilt.
        creations.clear();
        galleryOffset = 0;
        // Progress Bar
        progressBar = (ProgressBar) view.findViewById(R.id.galleryProgressBar);
        // Setup RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.user_creations_recyclerview);
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // setupGrid uses layoutManager, so it must be created and attached first.
        setupGrid(view.getContext());
        addScrollListener();

        // Show some progress
        progressBar.setVisibility(View.VISIBLE);
        // For this first request loadingMore is false, so a failed reply does not move the offset
        // back.
        loadCreations();
    }


    private void loadCreations() {
        // A request goes out only with a network and a signed-in account. Without an account no
        // toast is shown, and only the cleanup below runs.
        if (isNetworkAvailable()) {
            loadTask = new CrtListTask();
            loadTask.setListener(this);
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (account != null) {
                // Offset, page size, fixed values and the account id are all sent as strings. The
                // first call sends offset 0, the next 9, then 18.
                loadTask.execute(galleryOffset + "", "" + pageSize, "0", "1",
                        account.getId(), "" + 1);
                galleryOffset += pageSize;
                return;
            }
        } else
            Toast.makeText(getContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        // Nothing was sent, so no reply will take the loading row and the spinner away.
        adapter.removeLoadingItem();
        progressBar.setVisibility(View.GONE);
        loadingMore = false;
    }


    @Override
    public void onCrtListLoaded(String result) {
        Gson gson = new Gson();
        try {
            // The loading row and spinner go away whatever the reply holds.
            adapter.removeLoadingItem();
            progressBar.setVisibility(View.GONE);
            // A null or empty result counts as a network failure, and nothing is added.
            if (result == null || result.equals("")) {
                Log.i("quinn", "network Connection error!!");
            } else {
                GalleryResponse gsr = gson.fromJson(result, GalleryResponse.class);
                if (gsr != null) {
                    lastLoaded = gsr.getWallpapers();

                    if (lastLoaded != null) {
                        // New items are appended after those already shown, and
                        // notifyDataSetChanged redraws the whole grid.
                        creations.addAll(lastLoaded);
                        adapter.notifyDataSetChanged();
                        // This is cleared only when items were actually added, which tells the
                        // rollback below that the page arrived.
                        loadingMore = false;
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
            // For example, a scroll sent offset 9 and moved galleryOffset to 18. On failure it
            // goes back to 9, so the same page is asked for again.
            loadingMore = false;
            galleryOffset -= pageSize;
        }
    }

    @Override
    public void onActionCompleted(String result) {
    }
}
