/*
 * Shows a list of Wallpaper items in a RecyclerView, where a null entry stands for a loading
 * spinner row. getItemViewType maps null to type 1 and anything else to type 0. onCreateViewHolder
 * inflates the spinner or item layout by that type, and onBindViewHolder fills only item rows,
 * loading each image with Glide as a bitmap. addLoadingItem and removeLoadingItem append or drop
 * the last entry and notify the RecyclerView. Clicks are forwarded to the listener together with
 * the Wallpaper at the clicked position.
 */
package com.jalnetor.purefaithstudio.live3d.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;

import java.util.ArrayList;

public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private GifItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * This is the caller's list reference, not a copy, so changes made on either side are shared.
     * Null entries mark loading rows.
     */
    public ArrayList<Wallpaper> items;
    private Context context;

    public class GifItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView gifImageView;

        public GifItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.giftext);
            gifImageView = itemView.findViewById(R.id.gifimage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row being removed or rebound has no position to read.
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, items.get(getAdapterPosition()));
            }
        }
    }

    public class GifLoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public GifLoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    public GifAdapter(Context context, ArrayList<Wallpaper> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Called only for type-0 holders, so the entry at position is non-null.
     */
    private void bindGifItem(GifItemViewHolder itemHolder, int position) {
        Wallpaper item = items.get(position);
        itemHolder.titleView.setText(item.getTitle());
        Log.i("GifGalleryAdapter", "glide: " + item.getImageUri());

        // A new spinner is built and started for each bind so it animates while it stands as the
        // placeholder.
        androidx.swiperefreshlayout.widget.CircularProgressDrawable circularProgressDrawable = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        // frame asks for the video frame at 6,000,000 microseconds, which is 6 s, when the source
        // is a video. The download drawable is shown if the load fails.
        BaseRequestOptions<RequestOptions> options = new RequestOptions()
                .frame(6000000)
                .placeholder(circularProgressDrawable)
                .error(R.drawable.download)
                .centerCrop();

        // asBitmap decodes a single still frame, so animated GIFs do not play in the list.
        // override(200) sets a 200x200 px target, thumbnail(0.1f) first shows a 10% size version,
        // and ALL caches both the source and the resized result on disk.
        Glide.with(context)
                .asBitmap()
                .override(200)
                .thumbnail(0.1f)
                .load(item.getImageUri())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(options)
                .into(itemHolder.gifImageView);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets an item row, and any other type gets the spinner row.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.gif_list_item, parent, false);
            return new GifItemViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.progress_spinning_loader, parent, false);
            return new GifLoadingViewHolder(view);
        }
    }

    /**
     * Returns 1 for a null entry, which is a loading row, and 0 for a real item.
     */
    public int getItemViewType(int position) {
        Log.i("Alex_Addapter", "getItemViewType: " + position);
        if (items.get(position) == null)
            return 1;
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GifItemViewHolder) {
            Log.i("GifGalleryAdapter", "onBindViewHolder: ViewHolder");
            bindGifItem(((GifItemViewHolder) holder), position);
        } else if (holder instanceof GifLoadingViewHolder) {
            Log.i("GifGalleryAdapter", "onBindViewHolder: ");
        }
    }


    @Override
    public int getItemCount() {
        Log.i("Alex_Addapter", "getItemCount: " + (items == null ? 0 : items.size()));
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(GifItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        Log.i("Alex_Addapter", "onFailed: " + holder);
        return super.onFailedToRecycleView(holder);
    }


    /**
     * Removes the last entry whatever it holds, so it should follow an addLoadingItem. The
     * notification uses the size after removal, which is the old last index: with 5 items plus a
     * loader (size 6), index 5 is removed and notifyItemRemoved(5) is sent.
     */
    public void removeLoadingItem() {
        if (items == null)
            return;
        if (items.size() == 0)
            return;
        items.remove(items.size() - 1);
        notifyItemRemoved(items.size());
    }

    public interface GifItemClickListener {
        void onItemClick(View v, Wallpaper obj);
    }

    /**
     * items must be non-null here. The null lands at index size-1, so a list of 5 gains index 5
     * and notifyItemInserted(5) is sent.
     */
    public void addLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }
}
