package com.jalnetor.purefaithstudio.live3d.adapter;

import android.graphics.Color;

/**
 * Sets a post row's container background to the image's dominant colour once the palette is ready.
 * When there is no dominant swatch, it falls back to the first PostAdapter placeholder colour.
 */
class PaletteGenerateListener implements androidx.palette.graphics.Palette.PaletteAsyncListener {
    final ImageLoadListener listener;

    PaletteGenerateListener(ImageLoadListener imageLoadListener) {
        listener = imageLoadListener;
    }

    @Override
    public void onGenerated(androidx.palette.graphics.Palette palette) {
        // placeholderColors is filled by the PostAdapter constructor, so at least one adapter must
        // exist before this runs, or get(0) throws.
        int color = palette.getDominantColor(
                Color.parseColor(PostAdapter.placeholderColors.get(0)));
        listener.holder.itemContainer.setBackgroundColor(color);
    }
}
