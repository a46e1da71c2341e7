package com.jalnetor.purefaithstudio.live3d.model;

/**
 * One comment of the API's commentlist answer.
 */
public class Comment {
    private int id;
    private int wallId;
    private String userId;
    private String userName;
    private String userImageUrl;
    private String text;
    private String time;

    public Comment(int id, int wallId, String userId, String userName, String userImageUrl, String text, String time) {
        this.id = id;
        this.wallId = wallId;
        this.userId = userId;
        this.userName = userName;
        this.userImageUrl = userImageUrl;
        this.text = text;
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }
}
