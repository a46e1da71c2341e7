/*
 * Lists the user's saved wallpapers in a RecyclerView, each row with a thumbnail, a title and edit
 * and delete buttons. Null entries get a spinner row instead. getItemViewType maps null entries to
 * the spinner layout and every other entry to saved_wallpaper_list_item, and only the latter are
 * bound. bindWallpaper chooses the thumbnail source from the wallpaper's type: a stored image URI
 * or a thumb.jpg in app storage for ThreeD, a video frame for Video, and no image for any other
 * type. Each holder sends its clicks to the WallpaperActionListener set through setListener,
 * chosen by the clicked view's id.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperType;

import java.io.File;
import java.util.ArrayList;

public class SavedWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * The caller's own list object. Rows and clicks read from it by position.
     */
    public ArrayList<Wallpaper> items;
    private Context context;
    private WallpaperActionListener listener;

    public SavedWallpaperAdapter(final Context context, final ArrayList<Wallpaper> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        if (viewType == 0) {
            final View itemView = this.inflater.inflate(R.layout.saved_wallpaper_list_item, parent, false);
            return new WallpaperViewHolder(itemView);
        } else {
            final View itemView = this.inflater.inflate(R.layout.progress_spinning_loader, parent, false);
            return new ProgressViewHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        Log.i("Robin_Addapter", "getItemCount: " + (this.items == null ? 0 : this.items.size()));
        // A null list reports zero rows, so no position is ever looked up in it.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.i("Robin_Addapter", "getItemViewType: " + position);
        // Type 1 for a null entry (the spinner row), 0 for a wallpaper. This must agree with
        // onCreateViewHolder.
        return this.items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WallpaperViewHolder) {
            Log.i("SavedWallpaperAdapter", "onBindViewHolder: ViewHolder");
            bindWallpaper((SavedWallpaperAdapter.WallpaperViewHolder) holder, position);
        } else if (holder instanceof SavedWallpaperAdapter.ProgressViewHolder) {
            Log.i("SavedWallpaperAdapter", "onBindViewHolder: ");
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        Log.i("Robin_Addapter", "onFailed: "+holder);
        return super.onFailedToRecycleView(holder);
    }

    private void bindWallpaper(final WallpaperViewHolder holder, final int position) {
        // Non-null here, because only non-null entries become WallpaperViewHolder rows.
        Wallpaper wallpaperItem = this.items.get(position);


        // A spinning placeholder shared by both image branches. It is made and started even when
        // neither branch uses it.
        androidx.swiperefreshlayout.widget.CircularProgressDrawable transformation = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(context);
        transformation.setStrokeWidth(5);
        transformation.setCenterRadius(30);
        transformation.start();
        // Only ThreeD and Video wallpapers load an image here. Rows of any other type are cleared
        // and get their title set below.
        if (wallpaperItem.getType()== WallpaperType.ThreeD.value) {
            BaseRequestOptions<RequestOptions> option =
                    new RequestOptions()

                            .placeholder(transformation)
                            .error(R.drawable.download)
                            .centerCrop();
            // Without an image URI, the thumbnail is read from the app's files directory. For id
            // 42 that is <filesDir>/LWPData/42/thumb.jpg.
            if(wallpaperItem.getImageUri()==null){
                File file=new File(context.getFilesDir()+"/LWPData/"+wallpaperItem.getId()+"/thumb.jpg");
                Glide.with(context)
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(option).into(holder.savedImage);
            }else {
                Glide.with(context)
                        .load(wallpaperItem.getImageUri())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(option).into(holder.savedImage);
            }


        } else if (wallpaperItem.getType()==WallpaperType.Video.value) {

           // frame(6000000) takes the still at 6,000,000 microseconds (6 s) into the video, and
           // R.drawable.download is shown if the load fails.
           BaseRequestOptions<RequestOptions> option =
                    new RequestOptions()
                            .frame(6000000)
                            .placeholder(transformation)
                            .error(R.drawable.download)
                            .centerCrop();
            // Decoded as a Bitmap, since the row shows a single still frame.
            RequestBuilder<?> requestBuilder =
                    Glide.with(context)
                            .asBitmap();
            requestBuilder.load(wallpaperItem.getImageUri());
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)

                    .apply(option).into(holder.savedImage);
        } else {
            // A recycled row must not keep another wallpaper's thumbnail.
            Glide.with(context).clear(holder.savedImage);
        }
        // The title is set for every type, including rows whose image was cleared.
        holder.savedText.setText(wallpaperItem.getTitle());
    }


    /**
     * Registers itself as the click listener for the delete button, the edit button and the whole
     * row.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView savedText;
        ImageView savedImage;
        private final ImageView deleteButton;
        private final ImageView editButton;
        public WallpaperViewHolder(final View itemView) {
            super(itemView);
            this.savedText = itemView.findViewById(R.id.savedtext);
            this.savedImage = itemView.findViewById(R.id.savedImage);
            this.deleteButton = itemView.findViewById(R.id.delete_wallpaper);
            this.editButton = itemView.findViewById(R.id.edit_wallpaper);
            this.deleteButton.setOnClickListener(this);
            this.editButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Clicks are dropped while no listener is set. The wallpaper passed on is read from
            // items at click time, not captured at bind.
            // A row being removed or rebound has no position to read.
            if(SavedWallpaperAdapter.this.listener !=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                // Routes by view id. Delete and edit have their own callbacks, and any other view,
                // in practice the row itself, goes to onItemClick.
                if(v.getId()==R.id.delete_wallpaper)
                    SavedWallpaperAdapter.this.listener.onDeleteClick(v,SavedWallpaperAdapter.this.items.get(getAdapterPosition()));
                else if(v.getId()==R.id.edit_wallpaper)
                    SavedWallpaperAdapter.this.listener.onEditClick(v,SavedWallpaperAdapter.this.items.get(getAdapterPosition()));
                else
                    SavedWallpaperAdapter.this.listener.onItemClick(v,SavedWallpaperAdapter.this.items.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Until this is called, onClick drops every click.
     */
    public void setListener(final WallpaperActionListener lListener) {
        this.listener = lListener;
    }

    /**
     * Each callback receives the clicked view and the wallpaper at that row's position.
     */
    public interface WallpaperActionListener{

        void onDeleteClick(View rowView, Wallpaper item);

        void  onItemClick(View rowView, Wallpaper item);

        void onEditClick(View rowView, Wallpaper item);
    }
    /**
     * Holder for the null spinner row. It is never bound.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
