/*
 * Shows Wallpaper posts in a RecyclerView with title, author name and avatar, like and comment
 * counts, and a like button, where a null entry stands for a loading spinner row. View type 1 (a
 * null entry) gets the spinner layout; other rows are filled by bindItemHolder. bindItemHolder
 * loads the avatar and the main image with Glide and attaches an ImageLoadListener, whose
 * PaletteGenerateListener then colours the row from the image. A single onClick handles the row,
 * the like button and the comment button: for a signed-in user it adjusts the shown like count,
 * then calls the listener. placeholderColors is static and shared by every instance.
 */
package com.jalnetor.purefaithstudio.live3d.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PostItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * This is the caller's list reference, not a copy. Null entries mark loading rows.
     */
    public ArrayList<Wallpaper> items;
    private Context context;

    public class PostItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Public so that package classes such as PaletteGenerateListener can reach itemContainer.
         */
        public TextView likeCountView, commentCountView, userNameView;
        public TextView nameText;
        public LinearLayout itemContainer;
        public ImageView imageView;
        public CardView imageCard;
        private final ImageView userImageView;
        private final View commentButton;
        private final SparkButton likeButton;


        public PostItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text);
            imageView = itemView.findViewById(R.id.image);
            userImageView = itemView.findViewById(R.id.userImage);
            likeButton = itemView.findViewById(R.id.likeBtn);
            commentButton = itemView.findViewById(R.id.comment);
            likeCountView = itemView.findViewById(R.id.likeCount);
            commentCountView = itemView.findViewById(R.id.commentCount);
            userNameView = itemView.findViewById(R.id.userDisplayName);
            itemContainer = itemView.findViewById(R.id.item_container);
            imageCard = itemView.findViewById(R.id.rounded_image_cardview);
            // The row, like button and comment button share this handler, and the listener tells
            // them apart by v.getId().
            likeButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, a click does nothing, not even the like count change.
            // A row being removed or rebound has no position to read.
            if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                Wallpaper item = items.get(getAdapterPosition());
                // The account is looked up on each click, and the like count changes only when one
                // is signed in.
                GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(context);
                if (v.getId() == R.id.likeBtn && acct != null) {
                    // A checked button lowers the shown count and an unchecked one raises it: "12"
                    // becomes "11" or "13". Only the TextView changes, so a rebind shows
                    // item.getLikeCount() again. parseInt throws if the text is not an integer.
                    Boolean liked = ((SparkButton) v).isChecked();
                    if (liked) {
                        int likeCount = Integer.parseInt("" + likeCountView.getText()) - 1;
                        likeCountView.setText("" + likeCount);
                    } else {
                        int likeCount = Integer.parseInt("" + likeCountView.getText()) + 1;
                        likeCountView.setText("" + likeCount);
                    }
                }
                itemClickListener.onItemClick(v, item);
            }
        }
    }

    public class PostLoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public PostLoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Each constructor call appends the same three colours again. PaletteGenerateListener reads
     * only index 0.
     */
    static ArrayList<String> placeholderColors = new ArrayList<>();

    public PostAdapter(Context context, ArrayList<Wallpaper> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        placeholderColors.add("#6D4491");
        placeholderColors.add("#783448");
        placeholderColors.add("#91878A");
    }

    private void bindItemHolder(PostItemViewHolder itemHolder, int position) {
        Wallpaper item = items.get(position);

        if (item != null) {
            itemHolder.nameText.setText(item.getTitle());
            itemHolder.likeCountView.setText("" + item.getLikeCount());
            itemHolder.commentCountView.setText("" + item.getCommentCount());
            itemHolder.userNameView.setText(item.getUserName());

            // The checked state is set both ways because recycled holders keep the state of their
            // previous item. A status of 0 or below means not liked.
            if (item.getLikeStatus() > 0)
                itemHolder.likeButton.setChecked(true);
            else
                itemHolder.likeButton.setChecked(false);

            // The avatar is decoded as a still bitmap, and the man drawable shows if it fails to
            // load.
            BaseRequestOptions<RequestOptions> myOptions = new RequestOptions()
                    .frame(6000000).error(R.drawable.man).centerCrop();

            Glide.with(context)
                    .asBitmap()
                    .load(item.getUserImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(myOptions).into(itemHolder.userImageView);

            androidx.swiperefreshlayout.widget.CircularProgressDrawable circularProgressDrawable = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();

            BaseRequestOptions<RequestOptions> options = new RequestOptions().placeholder(circularProgressDrawable).centerCrop();

            // override(400) sets a 400x400 px target, and thumbnail(0.1f) shows a 10% size version
            // first. The listener starts the palette tint, and the cross-fade blends from the
            // placeholder or thumbnail into the full image.
            Glide.with(context)
                    .load(item.getImageUri())
                    .override(400)
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(options)
                    .listener(new ImageLoadListener(this, itemHolder))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(itemHolder.imageView);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets a post row, and any other type gets the spinner row.
        if (viewType == 0) {
            Log.i("Alex_Addapter", "onCreateViewHolder: VIEW_TYPE_ITEM" + parent + ", " + viewType);
            View view = inflater.inflate(R.layout.lwitem, parent, false);
            return new PostItemViewHolder(view);
        } else {
            Log.i("Alex_Addapter", "onCreateViewHolder: " + parent + ", " + viewType);
            View view = inflater.inflate(R.layout.progress_spinning_loader, parent, false);
            return new PostLoadingViewHolder(view);
        }
    }

    /**
     * Returns 1 for a null entry, which is a loading row, and 0 for a real post.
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
        if (holder instanceof PostItemViewHolder) {
            Log.i("Alex_Addapter", "onBindViewHolder: ViewHolder");
            bindItemHolder(((PostItemViewHolder) holder), position);
        } else if (holder instanceof PostLoadingViewHolder) {
            Log.i("Alex_Addapter", "onBindViewHolder: ");
        }
    }


    @Override
    public int getItemCount() {
        Log.i("Alex_Addapter", "getItemCount: " + (items == null ? 0 : items.size()));
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(PostItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        Log.i("Alex_Addapter", "onFailed: " + holder);
        return super.onFailedToRecycleView(holder);
    }

    /**
     * items must be non-null here. The null goes at index size-1, and that index is reported as
     * inserted.
     */
    public void addLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes the last entry whatever it holds, so it should follow an addLoadingItem. The size
     * after removal equals the old last index: a list of 7 drops index 6 and notifies position 6.
     */
    public void removeLoadingItem() {
        if (items.size() == 0)
            return;
        items.remove(items.size() - 1);
        notifyItemRemoved(items.size());
    }

    public interface PostItemClickListener {
        void onItemClick(View v, Wallpaper obj);
    }
}
