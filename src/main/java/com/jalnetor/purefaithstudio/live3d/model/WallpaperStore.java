package com.jalnetor.purefaithstudio.live3d.model;

import android.content.Context;

import com.jalnetor.purefaithstudio.live3d.LwpStorage;

import java.util.HashMap;

/**
 * The wallpapers kept on the device, by id, saved as LWPData/store.bin.
 */
public class WallpaperStore {
    public static HashMap<String, Wallpaper> wallpapers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static void load(Context context) {
        Object stored = LwpStorage.loadObject(context, "store");
        wallpapers = stored != null ? (HashMap<String, Wallpaper>) stored : new HashMap<>();
    }

    public static void save(Context context) {
        LwpStorage.saveObject(context, wallpapers, "store");
    }
}
