/*
 * Shows a strip of wallpaper preview images in a RecyclerView, one rounded image per wallpaper.
 * Unlike the other adapters in this package, there is only one view type and no loading row. Each
 * bind loads the wallpaper's image URI through Glide into the holder's RoundedImageView.
 */
package com.jalnetor.purefaithstudio.live3d.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WallpaperPreviewAdapter extends RecyclerView.Adapter<WallpaperPreviewAdapter.PreviewViewHolder> {

    /**
     * The caller's list object, read by position on each bind.
     */
    ArrayList<Wallpaper> wallpapers;
    private Context context;
    Map<String, String> wallpaperIds = new HashMap<>();

    public WallpaperPreviewAdapter(final Context context, final ArrayList<Wallpaper> items) {
        this.wallpapers = items;
        this.context = context;
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflates with the parent's context rather than the stored one. attachToRoot is false
        // because RecyclerView attaches the row itself.
        View preview = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.wallpaper_preview_item, parent, false);
        return new WallpaperPreviewAdapter.PreviewViewHolder(preview);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return wallpapers == null ? 0 : wallpapers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final PreviewViewHolder holder, final int position) {

        bindPreview(holder, position);

    }

    private void bindPreview(final PreviewViewHolder holder, final int position) {
        Wallpaper wallpaper = wallpapers.get(position);
        // Glide's into() replaces any earlier request on this view, so a recycled row shows only
        // the new preview. R.drawable.error is shown if the load fails.
        Glide
                .with(context)
                .load(wallpaper.getImageUri())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.error)
                .into(holder.image);

    }

    @SuppressLint("NewApi")
    class PreviewViewHolder extends RecyclerView.ViewHolder {
        /**
         * The single image each preview row shows.
         */
        private final RoundedImageView image;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.slider_item_image);
        }
    }
}
