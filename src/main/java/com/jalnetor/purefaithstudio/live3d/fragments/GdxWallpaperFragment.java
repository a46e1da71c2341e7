/*
 * Embeds a libGDX WallpaperApplication in a fragment. Each onCreateView builds a new app, stores
 * it in the static wallpaperApp and returns the view from initializeForView.
 */
package com.jalnetor.purefaithstudio.live3d.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import com.wallpaper.engine.WallpaperApplication;

public class GdxWallpaperFragment extends AndroidFragmentApplication {

    /**
     * Replaced on every onCreateView, so it refers to the most recently created app.
     */
    public static WallpaperApplication wallpaperApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Of the sensors, only the gyroscope stays on. Compass, accelerometer, wake lock, audio
        // and live-wallpaper touch events are all off.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useCompass = false;
        config.useWakelock = false;
        config.useGyroscope = true;
        config.useAccelerometer = false;
        config.useCompass = false;
        config.getTouchEventsForLiveWallpaper=false;
        config.disableAudio = true;


        wallpaperApp = new WallpaperApplication();
        return initializeForView(wallpaperApp, config);
    }
}
