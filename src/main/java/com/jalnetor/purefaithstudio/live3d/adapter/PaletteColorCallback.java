package com.jalnetor.purefaithstudio.live3d.adapter;

import android.graphics.Color;

class PaletteColorCallback implements androidx.palette.graphics.Palette.PaletteAsyncListener {
    final CreationImageLoadListener listener;

    PaletteColorCallback(CreationImageLoadListener imageLoadListener) {
        this.listener = imageLoadListener;
    }

    @Override
    public void onGenerated(androidx.palette.graphics.Palette palette) {
        // Index 0 of CreationAdapter.colors (#6D4491) is the fallback for getDominantColor. The list is filled in the
        // adapter constructor, before any image loads.
        int colorInt = palette.getDominantColor(Color.parseColor(CreationAdapter.colors.get(0)));
        listener.viewHolder.container.setBackgroundColor(colorInt);
    }
}
