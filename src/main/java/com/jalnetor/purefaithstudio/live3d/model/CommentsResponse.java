package com.jalnetor.purefaithstudio.live3d.model;

import java.util.ArrayList;

/**
 * A page of the API's commentlist answer.
 */
public class CommentsResponse {
    private ArrayList<Comment> comments;

    public ArrayList<Comment> getComments() {
        return comments;
    }
}
