package com.jalnetor.purefaithstudio.live3d.model;

import java.io.Serializable;

/**
 * One wallpaper of the API's lists, or one kept in WallpaperStore. Field names are the JSON keys.
 */
public class Wallpaper implements Serializable {
    private String id;
    private String title;
    private String imageUri;
    private int type;
    private int premium;
    private String url;
    private int padding;
    private String userName;
    private int delay;
    private String folder;
    private String dataFileName;
    private String sku;
    private int likeCount;
    private int commentCount;
    private int likeStatus;
    private String userImageUrl;

    public Wallpaper(String id, String title, String imageUri, int type, int premium, String url, int padding,
                     String userName, int delay, String folder, String dataFileName, String sku, int likeCount,
                     int commentCount, int likeStatus, String userImageUrl) {
        this.id = id;
        this.title = title;
        this.imageUri = imageUri;
        this.type = type;
        this.premium = premium;
        this.url = url;
        this.padding = padding;
        this.userName = userName;
        this.delay = delay;
        this.folder = folder;
        this.dataFileName = dataFileName;
        this.sku = sku;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.likeStatus = likeStatus;
        this.userImageUrl = userImageUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUri() {
        return imageUri;
    }

    public int getType() {
        return type;
    }

    public int getPremium() {
        return premium;
    }

    public String getUrl() {
        return url;
    }

    public int getPadding() {
        return padding;
    }

    public String getUserName() {
        return userName;
    }

    public String getFolder() {
        return folder;
    }

    public String getDataFileName() {
        return dataFileName;
    }

    public String getSku() {
        return sku;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }
}
