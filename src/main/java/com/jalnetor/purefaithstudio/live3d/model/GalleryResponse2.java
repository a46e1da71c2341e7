package com.jalnetor.purefaithstudio.live3d.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A wallpaper's layer list, as the API's layerlist answers it and as it is kept beside the layer files.
 */
public class GalleryResponse2 implements Serializable {
    private ArrayList<WallpaperItem> items;

    public GalleryResponse2(ArrayList<WallpaperItem> items) {
        this.items = items;
    }

    public ArrayList<WallpaperItem> getItems() {
        return items;
    }
}
