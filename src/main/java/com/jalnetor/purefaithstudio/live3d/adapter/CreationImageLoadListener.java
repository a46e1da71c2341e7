/*
 * A Glide request listener that passes each loaded bitmap to Palette so a creation card can be
 * tinted to match its image. It keeps the row's holder, and PaletteColorCallback reads that holder
 * to colour its container once Palette's asynchronous generation finishes.
 */
package com.jalnetor.purefaithstudio.live3d.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class CreationImageLoadListener implements RequestListener<Drawable> {
    /**
     * The holder that was bound when the request was made. PaletteColorCallback reads its
     * container.
     */
    final CreationAdapter.CreationViewHolder viewHolder;

    CreationImageLoadListener(CreationAdapter creationAdapter, CreationAdapter.CreationViewHolder holder) {
        viewHolder = holder;
    }

    @Override
    public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
        // Returning false lets Glide handle the failure as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
        // Only a BitmapDrawable has a bitmap to colour from; other drawables, such as an animated
        // GIF, are shown without it.
        if (!(resource instanceof BitmapDrawable)) {
            return false;
        }
        final Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
        androidx.palette.graphics.Palette.from(bitmap).generate(new PaletteColorCallback(this));
        // Returning false lets Glide put the drawable into the target as usual. Palette runs
        // separately from that.
        return false;
    }
}
