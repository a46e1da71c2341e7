/*
 * Shows the premium wallpaper gallery as a two-column grid, loaded nine items at a time by
 * ListTask, and opens a preview for any tapped item. onViewCreated clears the list, wires the grid
 * and PostAdapter and asks for the first page. Scrolling near the end sets loading, adds a loading
 * row and asks for the next page. onListLoaded parses each reply into items and appends it to
 * loadedItems, the list the adapter shows. The static loadOffset is the paging position: it is
 * reset in onCreateView, moved forward when a request is sent and stepped back when a
 * scroll-triggered page fails.
 */
package com.jalnetor.purefaithstudio.live3d.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.jalnetor.purefaithstudio.live3d.Activities.SliderPreviewActivity;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.adapter.PostAdapter;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.network.ListTask;

import java.util.ArrayList;

public class PremiumGalleryFragment extends Fragment implements View.OnClickListener, PostAdapter.PostItemClickListener, ListTask.ListListener{

    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private PostAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Holds only the last parsed page. loadedItems is the list the adapter displays.
     */
    private ArrayList<Wallpaper> items;
    private ListTask fetchTask;
    private int totalItemCount;
    private boolean loading = false;
    /**
     * Static, so all instances of this fragment share it. It starts again from 0 whenever
     * onCreateView runs.
     */
    private static int loadOffset = 0;
    /**
     * Shared with PostAdapter and grown in place, so notifyDataSetChanged shows the new rows.
     */
    private ArrayList<Wallpaper> loadedItems = new ArrayList<Wallpaper>();
    private SharedPreferences prefs;
    private Context context = getActivity();

    /**
     * Sends the current offset and the same 9 that loadOffset advances by, along with fixed
     * values. For example, the first call sends "0" and leaves loadOffset at 9.
     */
    private void loadPage() {
        if (isOnline()) {
            fetchTask = new ListTask();
            fetchTask.setListener(this);
            fetchTask.execute(String.valueOf(loadOffset), "9","1","1","0");
            // Advanced before the reply. onListLoaded steps it back if a scroll-triggered page
            // fails.
            loadOffset += 9;
        }else{
            Toast.makeText(getContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            // Nothing was sent, so no reply will take the loading row away.
            adapter.removeLoadingItem();
            loading = false;
        }
    }

    //===========================================================================================Recycler View methods==============================================================================================//

    private void setupAdapter(Context context) {
        // Items of view type 1 span both columns. The adapter field is read at layout time, after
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

        // The adapter is bound to loadedItems, not to items.
        adapter = new PostAdapter(getContext(), loadedItems);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                if (dy <= 0) return;

                GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
                totalItemCount = layoutManager.getItemCount();
                Log.i("Robin_Scrolled", "onScrolled: " + dx + ", " + dy + "   " + layoutManager.findLastVisibleItemPosition() + "   " + totalItemCount);

                // Loading starts once the last visible position is within 9 of the end. For
                // example, with 18 items and position 9 visible, 18 <= 9 + 9, so the next page is
                // requested.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // loading blocks further requests until onListLoaded has the reply.
                if (!loading && totalItemCount <= (lastVisibleItem + 9) && layoutManager != null) {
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

    private void loadNextPage() {

        // The loading row is added before the request, so the reply or the offline path has a row
        // to remove.
        adapter.addLoadingItem();
        loadPage(); // Load the next page of data
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadedItems is a field that survives view recreation. Clearing it keeps the new grid
        // from showing the old entries, and onCreateView has already reset loadOffset.
        loadedItems.clear();

        progressBar = (ProgressBar) view.findViewById(R.id.premiumGalleryProgressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.premiumGallery);

        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        setupAdapter(view.getContext());
        setupScrollListener();

        progressBar.setVisibility(View.VISIBLE);

        // loading is not set for this first request, so a failed first reply leaves loadOffset
        // advanced.
        loadPage();
    }

    @Override
    public void onItemClick(View view, Wallpaper wallpaper) {
        Intent intent = new Intent(getContext(), SliderPreviewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("wallpaper", wallpaper);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onListLoaded(String result) {
        Log.i("Casey_1","onPostExecute"+result);
        Gson gson = new Gson();
        GalleryResponse galleryResponse;

        try{

            // The loading row and spinner are removed before the reply is checked, on every path.
            adapter.removeLoadingItem();
            progressBar.setVisibility(View.GONE);

            if(!result.equals("") && result!=null) {

                // Malformed JSON makes Gson throw, and the catch below handles it.
                galleryResponse = gson.fromJson(result, GalleryResponse.class);

                if (galleryResponse != null) {

                    items = galleryResponse.getWallpapers();

                    if(items != null){
                        loadedItems.addAll(items);
                        adapter.notifyDataSetChanged();
                        // loading is cleared only on success. Every other path leaves it set for
                        // the rollback below.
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
            // Exceptions, including parse failures, are logged.
            Log.i("jordan","server unreachable!!");
        }
        // A page asked for by scrolling that did not arrive is asked for again on the next scroll.
        if (loading) {
            loading = false;
            // For example, a failed page requested at 9 leaves loadOffset at 18, which becomes 9
            // again.
            loadOffset -= 9;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement WallpaperGalleryFragment2.OnFragmentInteractionListener, or
        // attaching throws. The cast result is not kept.
        if (context instanceof WallpaperGalleryFragment2.OnFragmentInteractionListener) {
            WallpaperGalleryFragment2.OnFragmentInteractionListener listener = (WallpaperGalleryFragment2.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset here because onCreateView runs before onViewCreated asks for the first page.
        loadOffset = 0;
        // Opens the app-private "preferences" file.
        prefs = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        prefs.edit();
        View view = inflater.inflate(R.layout.premium_wallpapers_gallery, container, false);

        return view;
    }
}
