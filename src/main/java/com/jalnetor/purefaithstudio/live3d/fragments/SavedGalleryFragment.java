/*
 * Lists the wallpapers kept in WallpaperStore and lets the user apply, edit or delete them.
 * Premium items with a SKU are shown only when a purchase flag is stored for that SKU. Tapping a
 * ThreeD item loads its stored layer data into layer, builds a TextureSet into AppSettings and
 * opens the system live-wallpaper picker. Tapping a Video item opens LoadingActivity. Deleting
 * asks for confirmation, runs DeleteFolderTask on the item's files and, in onDeleteDone, removes
 * the entry from the store, saves it and rebuilds the list. selectedItem and layer carry state
 * from a tap to the code that finishes it.
 */
package com.jalnetor.purefaithstudio.live3d.fragments;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.AppSettings;
import app.wallpaper.TextureSet;

import com.jalnetor.purefaithstudio.live3d.Activities.CreateWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.LoadingActivity;
import com.jalnetor.purefaithstudio.live3d.LwpStorage;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.WallpaperServices.ThreeDWallpaperService;
import com.jalnetor.purefaithstudio.live3d.adapter.SavedWallpaperAdapter;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse2;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperItem;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperType;
import com.jalnetor.purefaithstudio.live3d.utils.PreferenceHelper;
import com.jalnetor.purefaithstudio.live3d.network.DeleteFolderTask;

import java.util.ArrayList;
import java.util.Iterator;

public class SavedGalleryFragment extends Fragment implements SavedWallpaperAdapter.WallpaperActionListener, DeleteFolderTask.DeleteListener {

    private int totalItemCount;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ArrayList<Wallpaper> items = new ArrayList<Wallpaper>();
    private SavedWallpaperAdapter adapter;
    /**
     * Set when a delete dialog opens and read in onDeleteDone to find the store entry to remove.
     */
    private Wallpaper selectedItem;
    /**
     * Filled by loadLayerOffline and read by prepareWallpaper right after.
     */
    private GalleryResponse2 layer;

    /**
     * Appends rather than replaces, so callers clear items first, as onCreateView and onDeleteDone
     * do. The order follows the iteration order of the store map's values.
     */
    private void loadItems(){

        for(Wallpaper wp : WallpaperStore.wallpapers.values()){
            // A premium item with a non-empty SKU is kept only if the "purchasePref" entry for
            // that SKU is true. Every other item is kept.
            if(wp.getPremium() == 1 && !wp.getSku().isEmpty()){
                if(PreferenceHelper.getBoolean(getContext(),"purchasePref",wp.getSku())){
                    items.add(wp);
                }
            }else{
                items.add(wp);
            }
        }

        adapter.notifyDataSetChanged();
        // The items come from memory and are added synchronously, so the spinner is hidden as soon
        // as they are.
        progressBar.setVisibility(View.GONE);
    }

    //===========================================================================================Handler methods==============================================================================================//

    private void prepareWallpaper(Wallpaper wp){

        WallpaperItem layerItem;
        // Both AppSettings flags are set before save(), so the saved settings include the new
        // texture set.
        AppSettings.textureSetChanged = true;

        ArrayList<WallpaperItem> wallpaperItems = layer.getItems();

        // One file name per layer item, in the layer's order. The count passed to the TextureSet
        // below equals the array length.
        String[] fileNames = new String[wallpaperItems.size()];
        Iterator itr  = wallpaperItems.iterator();

        int index = 0;
        while(itr.hasNext()){
            layerItem = (WallpaperItem)itr.next();
            fileNames[index] = layerItem.getFileName();
            index++;
        }

        TextureSet textureSet = new TextureSet();
        textureSet.setFolder(wp.getFolder());
        textureSet.setCount(wallpaperItems.size());
        textureSet.setFileNames(fileNames);
        textureSet.setPadding(wp.getPadding());

        AppSettings.textureSet = textureSet;
        AppSettings.useAlternateSet = false;
        // Settings are saved before the picker opens.
        AppSettings.save();

        applyWallpaper();
    }

    //===========================================================================================Recycler View methods==============================================================================================//

    private void setupAdapter(final Context context) {
        // Items of view type 1 span both columns of the two-column grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 1: return 2;
                    default: return 1;
                }
            }
        });

        adapter = new SavedWallpaperAdapter(getContext(), items);
        adapter.setListener(this);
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

                // All items are loaded at once, so this listener only logs and never asks for
                // more.
                if (dy <= 0) return;

                GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
                totalItemCount = layoutManager.getItemCount();
                Log.i("Robin_Scrolled", "onScrolled: " + dx + ", " + dy + "   " + layoutManager.findLastVisibleItemPosition() + "   " + totalItemCount);

                layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * First asks the system to change to ThreeDWallpaperService directly. If that throws, it opens
     * the general live-wallpaper chooser with a hint. If that also throws, it only shows a message
     * telling the user how to set it by hand.
     */
    public void applyWallpaper(){

        try{
            Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // The lock-screen extra is added only when AppSettings.lockScreenEnabled is set.
            if (AppSettings.lockScreenEnabled) {
                i.putExtra("SET_LOCKSCREEN_WALLPAPER",true);
            }
            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getActivity(),
                            ThreeDWallpaperService.class));
            // The result comes back under request code 1.
            startActivityForResult(i, 1);

        }catch (Exception e){

            try{
                Log.e("jordan","moved to chooser fragment"+e.toString());
                Intent intent = new Intent();
                Toast toast = Toast.makeText(getContext(), "Choose Live wallpaper-3d parallax...\n in the list to start the Live Wallpaper.", Toast.LENGTH_SHORT);

                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

                startActivityForResult(intent, 1);
                toast.show();

            }catch (Exception ex){

                Toast toast = Toast.makeText(getContext(), "Please go to your system settings or long press on your homescreen to set Live Wallpaper", Toast.LENGTH_SHORT);
                toast.show();

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saved_wallpaper_fragment, container, false);

        // items is a field that survives view recreation, and loadItems appends, so it is cleared
        // here first.
        items.clear();

        progressBar = (ProgressBar) view.findViewById(R.id.savedGalleryProgressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.savedGallery);

        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        setupAdapter(view.getContext());
        setupScrollListener();

        progressBar.setVisibility(View.VISIBLE);
        loadItems();
        return view;
    }

    public void loadLayerOffline(Wallpaper wp){

        try{
            // Reads the object stored at "<folder>/<data file name>". A failed read or cast shows
            // the toast below. A null result does nothing.
            layer = (GalleryResponse2)LwpStorage.loadObject(getContext(), wp.getFolder() + "/" + wp.getDataFileName());
            Log.i("casey", "loadLayerOffline: walllayer "+layer);
            if( layer != null ) {
                Log.i("casey", "loadLayerOffline: "+layer);
                prepareWallpaper(wp);
            }

        }catch (Exception e){
            e.printStackTrace();

            Toast toast = Toast.makeText(getContext(), "Server not reachable plz try again in a while!!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onItemClick(View view, Wallpaper wallpaper) {
        // Only ThreeD and Video types act on a tap. Other types are ignored.
        if(wallpaper.getType() == WallpaperType.ThreeD.value){
            loadLayerOffline(wallpaper);
        }else if(wallpaper.getType() == WallpaperType.Video.value){
            Intent i = new Intent(getActivity(),LoadingActivity.class);
            Bundle bundle = new Bundle();
            // LoadingActivity receives the wallpaper under the key "gifGallery".
            bundle.putSerializable("gifGallery",wallpaper);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    @Override
    public void onDeleteClick(View view, Wallpaper wallpaper) {
        selectedItem = wallpaper;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Are you sure?");
        builder.setMessage("You can download this again for sure, even if it's premium.");
        builder.setPositiveButton("Yes,do it!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // ThreeD items delete their whole folder, and Video items delete one file. For
                // example, a video with id 42 deletes "video/video_42.mp4".
                String path = "";

                if(wallpaper.getType() == WallpaperType.ThreeD.value){
                    path = wallpaper.getFolder();
                }else if(wallpaper.getType() == WallpaperType.Video.value){
                    path = "video/video" + "_" + wallpaper.getId() + ".mp4";
                }
                DeleteFolderTask task = new DeleteFolderTask(getContext());
                task.setListener(SavedGalleryFragment.this);
                // Deletion runs in the background and reports back through onDeleteDone or
                // onDeleteError.
                task.execute(path);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.show();
    }

    @Override
    public void onDeleteDone() {
        // The store is updated and saved before the list is cleared and rebuilt, so the deleted
        // item drops out of the grid.
        WallpaperStore.wallpapers.remove(selectedItem.getId());
        WallpaperStore.save(getContext());
        items.clear();
        loadItems();
    }

    /**
     * Errors are ignored, so the item stays in the store and in the list.
     */
    @Override
    public void onDeleteError(String errorCode) {

    }

    @Override
    public void onEditClick(View view, Wallpaper wallpaper) {
        // The wallpaper is passed to CreateWallpaperActivity under "wallpaper".
        Intent i = new Intent(getContext(),CreateWallpaperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("wallpaper",wallpaper);
        i.putExtras(bundle);
        startActivity(i);
    }
}
