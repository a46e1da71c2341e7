package com.jalnetor.purefaithstudio.live3d.model;

/**
 * A wallpaper's kind; value is the API's typeId.
 */
public enum WallpaperType {
    ThreeD(1), Video(2);

    public final int value;

    WallpaperType(int value) {
        this.value = value;
    }
}
