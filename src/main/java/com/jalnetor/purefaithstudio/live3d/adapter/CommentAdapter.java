/*
 * Shows a list of comments in a RecyclerView, with a spinner row at the end while more comments
 * load. A null entry in the comments list marks that loading row. getItemViewType maps a null
 * entry to type 1, onCreateViewHolder inflates the spinner layout for it, and onBindViewHolder
 * leaves it unbound. addLoadingItem and removeLoadingItem append and drop that null at the tail
 * and notify the RecyclerView. Real comments get their name, text and time set, and Glide loads
 * the avatar into the row.
 */
package com.jalnetor.purefaithstudio.live3d.adapter;

import android.content.Context;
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
import com.bumptech.glide.request.RequestOptions;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.model.Comment;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * The same list object the caller passed in, not a copy, so changes made through either
     * reference are seen by the other. Callers that edit it directly must send their own notify
     * calls.
     */
    public ArrayList<Comment> comments;
    private Context context;

    public CommentAdapter(final Context context, final ArrayList<Comment> comments) {
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Type 0 comes from getItemViewType for a non-null comment. Any other value, which is only
        // ever 1, gets the spinner row.
        if (viewType == 0) {
            final View itemView = this.inflater.inflate(R.layout.fb_comments_list_item, parent, false);
            return new CommentViewHolder(itemView);
        } else {
            final View itemView = this.inflater.inflate(R.layout.progress_spinning_loader, parent, false);
            return new LoadingViewHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never asks for a position in it.
        return this.comments == null ? 0 : this.comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This must agree with onCreateViewHolder. For example, entries [c1, c2, null] give types
        // 0, 0 and 1, so only the third row is a spinner.
        return this.comments.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A loading row has no data to show, so only comment rows are bound.
        if (holder instanceof CommentViewHolder) {
            bindComment((CommentViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
        }
    }

    private void bindComment(final CommentViewHolder holder, final int position) {
        // The entry is non-null here, because only non-null entries get type 0 and a
        // CommentViewHolder.
        Comment comment = this.comments.get(position);

        holder.userName.setText(comment.getUserName());
        holder.commentText.setText(comment.getText());
        holder.timeText.setText(comment.getTime());

        // A new spinning drawable is made on each bind and used as the avatar's placeholder while
        // the image loads.
        androidx.swiperefreshlayout.widget.CircularProgressDrawable transformation = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(this.context);
        transformation.setStrokeWidth(5);
        transformation.setCenterRadius(30);
        transformation.start();

        // frame() takes the still at 6,000,000 microseconds (6 s) when the URL points to a video.
        // R.drawable.man is shown if the load fails.
        RequestOptions option =
                new RequestOptions()
                        .frame(6000000)
                        .placeholder(transformation)
                        .error(R.drawable.man)
                        .centerCrop();
        // Glide's into() replaces any earlier request on the same ImageView, so a recycled row
        // does not end up showing the previous comment's avatar.
        RequestBuilder<?> requestBuilder =
                Glide.with(this.context).asBitmap();
        requestBuilder.load(comment.getUserImageUrl());
        // DiskCacheStrategy.ALL keeps both the fetched data and the decoded result on disk, so a
        // later bind of the same avatar can skip the network.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(option).into(holder.userImage);
    }

    /**
     * Looks up the four row views once per inflated row, so rebinding a row does no further view
     * searches.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        TextView userName;
        TextView commentText;
        TextView timeText;

        public CommentViewHolder(View view) {
            super(view);
            userImage = view.findViewById(R.id.userImage);
            userName = view.findViewById(R.id.userDisplayName);
            commentText = view.findViewById(R.id.userComment);
            timeText = view.findViewById(R.id.timeText);
        }
    }

    /**
     * Appends a null placeholder at the end and passes its index to notifyItemInserted(...). For example, 10
     * comments become 11 entries and index 10 is passed.
     */
    public void addLoadingItem() {
        comments.add(null);
        notifyItemInserted(comments.size() - 1);
    }

    public void removeLoadingItem() {
        // A null or empty list has no tail to drop, so nothing is removed or notified.
        if (this.comments == null || this.comments.size() == 0)
            return;

        // Removes the last entry whatever it holds, so this should only follow addLoadingItem.
        // After removal the size equals the freed index: 11 entries drop to 10, and notifyItemRemoved(10) is
        // called.
        this.comments.remove(comments.size() - 1);
        notifyItemRemoved(comments.size()); //notifies the adapter of changes
    }

    /**
     * Holder for the null placeholder row, inflated from progress_spinning_loader.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

}
