package com.jalnetor.purefaithstudio.live3d.WallpaperServices;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import app.wallpaper.AppSettings;

/**
 * Live wallpaper that loops the video at AppSettings.videoPath on its surface.
 */
public class VideoWallpaperService extends WallpaperService {
    private static VideoEngine runningEngine;

    /**
     * Keeps the path and opens the system's live-wallpaper screen for this service; throws where
     * the system has none.
     */
    public static void setVideoWallpaper(Context context, String path) {
        AppSettings.videoPath = path;
        AppSettings.save();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaperService.class));
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /** Makes a running engine play the kept path. */
    public static void activate(Context context) {
        if (runningEngine != null) {
            runningEngine.play();
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer player;

        void play() {
            release();
            SurfaceHolder holder = getSurfaceHolder();
            try {
                player = new MediaPlayer();
                player.setSurface(holder.getSurface());
                player.setDataSource(AppSettings.videoPath);
                player.setLooping(true);
                player.setVolume(0, 0);
                player.prepare();
                player.start();
            } catch (Exception e) {
                Log.e("VideoWallpaper", "cannot play " + AppSettings.videoPath, e);
                release();
            }
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            AppSettings.loadSettings();
            runningEngine = this;
            play();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player == null) {
                return;
            }
            if (visible) {
                player.start();
            } else {
                player.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            release();
            if (runningEngine == this) {
                runningEngine = null;
            }
            super.onSurfaceDestroyed(holder);
        }
    }
}
