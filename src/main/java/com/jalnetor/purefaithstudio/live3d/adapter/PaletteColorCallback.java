package com.jalnetor.purefaithstudio.live3d.adapter;

import android.graphics.Color;

class PaletteColorCallback implements b.o.a.b_2.d_2 {
    final CreationImageLoadListener listener;

    PaletteColorCallback(CreationImageLoadListener imageLoadListener) {
        this.listener = imageLoadListener;
    }

    @Override
    public void a(b.o.a.b_2 palette) {
        // Index 0 of CreationAdapter.colors (#6D4491) goes to h(...). The list is filled in the
        // adapter constructor, before any image loads.
        int colorInt = palette.h(Color.parseColor(CreationAdapter.colors.get(0)));
        listener.viewHolder.container.setBackgroundColor(colorInt);
    }
}
