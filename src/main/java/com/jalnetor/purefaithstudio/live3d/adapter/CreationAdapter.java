/*
 * Lists wallpaper creations in a RecyclerView as cards, each with an image, a like button and like
 * and comment counts. The card's background is tinted from its image. As in CommentAdapter, a null
 * entry is a loading row: it gets type 1 and the spinner layout, is not bound, and is added and
 * removed at the tail. bindCreation fills in the counts and like state and starts a Glide load.
 * That load's CreationImageLoadListener hands the bitmap to Palette, and PaletteColorCallback then
 * colours the holder's container. Card, like and comment clicks all go to the
 * CreationClickListener, after a like click may adjust the shown count.
 */
package com.jalnetor.purefaithstudio.live3d.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;

public class CreationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * The caller's own list object, changed in place by addLoadingItem and removeLoadingItem.
     */
    public ArrayList<Wallpaper> creations;
    private Context context;
    private CreationClickListener listener;
    /**
     * Static, so every CreationAdapter and PaletteColorCallback share this one list. Only index 0
     * is read, as the fallback palette colour.
     */
    static ArrayList<String> colors = new ArrayList<>();

    public CreationAdapter(final Context context, final ArrayList<Wallpaper> creations) {
        this.inflater = LayoutInflater.from(context);
        this.creations = creations;
        this.context = context;
        // Each new adapter appends these three strings again, so after two adapters the list holds
        // six entries. Index 0 stays #6D4491.
        colors.add("#6D4491");
        colors.add("#783448");
        colors.add("#91878A");
    }

    /**
     * Until a listener is set, onClick ignores every click.
     */
    public void setListener(CreationClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Type 0 means a non-null creation. Any other value, which is only ever 1, gets the
        // spinner row.
        if (viewType == 0) {
            final View itemView = this.inflater.inflate(R.layout.user_creation_list_item, parent, false);
            return new CreationViewHolder(itemView);
        } else {
            final View itemView = this.inflater.inflate(R.layout.progress_spinning_loader, parent, false);
            return new LoadingViewHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so getItemViewType is never called on it.
        return this.creations == null ? 0 : this.creations.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes type 1, the loading row. For example, [w1, null] gives types 0 and
        // 1.
        return this.creations.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Loading rows have nothing to bind.
        if (holder instanceof CreationViewHolder) {
            bindCreation((CreationViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
        }
    }

    private void bindCreation(final CreationViewHolder holder, final int position) {
        Wallpaper creation = this.creations.get(position);
        // A null entry leaves the holder exactly as it was.
        if (creation != null) {

            // Concatenating with "" turns the int into its decimal text, e.g. 12 becomes "12".
            // onClick later parses this text back to adjust it.
            holder.likeCount.setText("" + creation.getLikeCount());
            holder.commentCount.setText("" + creation.getCommentCount());
            // Any positive status shows as liked, and zero or negative shows as not liked. Both
            // branches set the state, because a recycled holder may still carry the previous row's
            // state.
            if (creation.getLikeStatus() > 0) {
                holder.likeButton.setChecked(true);
            } else {
                holder.likeButton.setChecked(false);
            }

            // A spinning drawable shown as the placeholder until the thumbnail or the full image
            // arrives.
            androidx.swiperefreshlayout.widget.CircularProgressDrawable transformation = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(this.context);
            transformation.setStrokeWidth(5);
            transformation.setCenterRadius(30);
            transformation.start();

            BaseRequestOptions<RequestOptions> option =
                    new RequestOptions()
                            .placeholder(transformation)
                            .centerCrop();

            // override(400) asks Glide to decode at 400 by 400 pixels rather than the source's
            // full size.
            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(context)
                            .load(creation.getImageUri()).override(400);
            // Loads a version at one tenth of the size first and shows it until the full request
            // finishes.
            requestBuilder.thumbnail(0.1F);
            RequestBuilder<Drawable> glideRequest =
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .apply(option);
            // The listener receives the final drawable so its colours can tint the card. Glide
            // still shows the image, because the listener returns false.
            glideRequest.listener(new CreationImageLoadListener(this, holder));
            // Cross-fades from the placeholder or thumbnail to the final image.
            glideRequest.transition(DrawableTransitionOptions.withCrossFade()).into(holder.image);
        }
    }

    /**
     * Appends a null placeholder at the end and passes its index to notifyItemInserted(...).
     */
    public void addLoadingItem() {
        creations.add(null);
        notifyItemInserted(creations.size() - 1);
    }

    public void removeLoadingItem() {
        // An empty list has no tail to remove, so nothing is removed or notified.
        if (this.creations.size() == 0)
            return;

        // Removes the last entry whatever it holds, so this pairs with a preceding addLoadingItem.
        // For example, 21 entries drop to 20 and notifyItemRemoved(20) is called.
        this.creations.remove(creations.size() - 1);
        notifyItemRemoved(creations.size()); //notifies the adapter of changes
    }

    /**
     * The holder is the click listener for the like button, the comment button and the whole row.
     * onClick tells them apart by the clicked view's id.
     */
    public class CreationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private final SparkButton likeButton;
        private final View commentButton;
        private final TextView likeCount;
        private final TextView commentCount;
        /**
         * Public so PaletteColorCallback can set its background colour once the palette is ready.
         */
        public LinearLayout container;

        public CreationViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.image);
            this.likeButton = itemView.findViewById(R.id.creation_screen_likeBtn);
            this.commentButton = itemView.findViewById(R.id.creation_screen_comment);
            this.likeCount = itemView.findViewById(R.id.creation_screen_likeCount);
            this.commentCount = itemView.findViewById(R.id.creation_screen_commentCount);
            this.container = itemView.findViewById(R.id.item_container);
            this.likeButton.setOnClickListener(this);
            this.commentButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // A row being removed or rebound has no position to read.
            if (CreationAdapter.this.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                Wallpaper creation = CreationAdapter.this.creations.get(getAdapterPosition());
                // Google Sign-In's last signed-in account, or null if no one is signed in. With
                // null, the shown count is left alone, but the listener is still called.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);

                if (v.getId() == R.id.creation_screen_likeBtn && account != null) {
                    final SparkButton likeButton = (SparkButton) v;
                    String likeCountText = likeCount.getText().toString();
                    // The index of the last character, used to spot abbreviated counts.
                    int lengthMinus1 = likeCountText.length() - 1;
                    // When isChecked() is true the shown count drops by one, otherwise it rises by one.
                    // For example, "12" becomes "11" or "13".
                    if (likeButton.isChecked()) {

                        // Counts ending in K or M, such as "1.2K", cannot be read by
                        // Integer.parseInt, so they are left unchanged.
                        if (likeCountText.charAt(lengthMinus1) != 'K' && likeCountText.charAt(lengthMinus1) != 'M') {
                            int lc = Integer.parseInt(likeCount.getText() + "") - 1;
                            likeCount.setText(lc + "");
                        }
                    } else {
                        if (likeCountText.charAt(lengthMinus1) != 'K' && likeCountText.charAt(lengthMinus1) != 'M') {
                            int lc = Integer.parseInt(likeCount.getText() + "") + 1;
                            likeCount.setText(lc + "");
                        }
                    }
                }

                // Called for every kind of click, including like clicks after the local count
                // change. The view passed in tells the listener which button was pressed.
                CreationAdapter.this.listener.onCreationClick(v, creation);
            }
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            this.progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Receives the clicked view and the creation read from the list at click time.
     */
    public interface CreationClickListener {
        void onCreationClick(View rowView, Wallpaper item);
    }
}
