/*
 * Glide request listener that, once a post image is ready, starts an asynchronous Palette build
 * from its bitmap so PaletteGenerateListener can tint the row's container. Both callbacks return
 * false, so Glide still puts the resource or error into the target itself.
 */
package com.jalnetor.purefaithstudio.live3d.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<Drawable> {
    /**
     * The row whose itemContainer the palette callback recolours.
     */
    final PostAdapter.PostItemViewHolder holder;

    ImageLoadListener(PostAdapter postAdapter, PostAdapter.PostItemViewHolder itemHolder) {
        holder = itemHolder;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Only a BitmapDrawable has a bitmap to colour from; other drawables, such as an animated
        // GIF, are shown without it.
        if (!(resource instanceof BitmapDrawable)) {
            return false;
        }
        androidx.palette.graphics.Palette.from(((BitmapDrawable) resource).getBitmap()).generate(new PaletteGenerateListener(this));
        // Returning false lets Glide go on to display the resource as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide.
        return false;
    }
}
