package com.jalnetor.purefaithstudio.live3d.model;

import java.util.ArrayList;

/**
 * A page of the API's list and crtlist answers.
 */
public class GalleryResponse {
    private ArrayList<Wallpaper> wallpapers;

    public ArrayList<Wallpaper> getWallpapers() {
        return wallpapers;
    }
}
