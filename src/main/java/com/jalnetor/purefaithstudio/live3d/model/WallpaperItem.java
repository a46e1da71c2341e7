package com.jalnetor.purefaithstudio.live3d.model;

import java.io.Serializable;

/**
 * One layer of a wallpaper: its file name in the wallpaper's folder and the URL it is fetched from.
 */
public class WallpaperItem implements Serializable {
    private String fileName;
    private String title;
    private String author;
    private String layers;
    private String previewUrl;

    public WallpaperItem(String fileName, String title, String author, String layers) {
        this.fileName = fileName;
        this.title = title;
        this.author = author;
        this.layers = layers;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getLayers() {
        return layers;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
