package com.jalnetor.purefaithstudio.live3d.model;

import android.net.Uri;

/**
 * A picture the layer editor stacks, with the name its card shows.
 */
public class Layer {
    private final String name;
    private final Uri uri;

    public Layer(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }
}
