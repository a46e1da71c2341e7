package com.jalnetor.purefaithstudio.live3d.utils;

import android.content.Context;

/**
 * Boolean flags, such as purchases, in the SharedPreferences file of the given name.
 */
public class PreferenceHelper {

    public static void setBoolean(Context context, String prefName, String key, boolean value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String prefName, String key) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
