package com.jalnetor.purefaithstudio.live3d.adapter;

import android.graphics.Color;

class PaletteGenerateListener implements b.o.a.b_2.d_2 {
    final ImageLoadListener listener;

    PaletteGenerateListener(ImageLoadListener imageLoadListener) {
        listener = imageLoadListener;
    }

    @Override
    public void a(b.o.a.b_2 palette) {
        // Index 0 of placeholderColors is the fallback colour, so a PostAdapter must be
        // constructed before this runs.
        int color = palette.h(
                Color.parseColor(PostAdapter.placeholderColors.get(0)));
        listener.holder.itemContainer.setBackgroundColor(color);
    }
}
