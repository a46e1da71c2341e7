/*
 * Runs a libGDX live wallpaper as an Android wallpaper service. onCreate starts a
 * WallpaperController with a hardware listener, and onCreateApplication builds the libGDX
 * configuration and initializes WallpaperApplication with it. WallpaperApplication creates a
 * WallpaperScreen in create and copies the launcher's horizontal pixel offset into the static
 * xOffset, which the whole process shares. The sensor choice comes from AppSettings.useGyro, read
 * once when the application is created.
 */
package com.jalnetor.purefaithstudio.live3d.WallpaperServices;

import android.content.Intent;
import android.view.SurfaceHolder;

import app.wallpaper.AppSettings;
import app.wallpaper.core.GdxWallpaper;
import app.wallpaper.WallpaperConfig;
import app.wallpaper.WallpaperScreen;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.jalnetor.purefaithstudio.live3d.WallpaperController;

public class ThreeDWallpaperService extends AndroidLiveWallpaperService {
    private WallpaperController manager;

    /**
     * Holds the last xPixels value from offsetChange, widened from int to float, rather than the
     * 0..1 offset fraction.
     */
    public static float xOffset = 0f;


    public static class WallpaperApplication extends GdxWallpaper implements AndroidWallpaperListener {
        @Override
        public void create() {
            // The screen field is assigned before super.create() is called.
            screen = new WallpaperScreen(this, new WallpaperConfig());
            super.create();
        }

        @Override
        public void previewStateChange(boolean isPreview) {

        }

        @Override
        public void offsetChange(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
            // The xOffset parameter shadows the static field, so the field is written through the
            // class name. It takes xPixels, not the fractional xOffset argument.
            ThreeDWallpaperService.xOffset = xPixels;
        }

        @Override
        public void iconDropped(int x, int y) {

        }

        @Override
        public void pause() {
            super.pause();
        }

        @Override
        public void resume() {
            super.resume();
        }
    }


    @Override
    public SurfaceHolder getSurfaceHolder() {
        return super.getSurfaceHolder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new WallpaperController(this);
        // Both callbacks set AppSettings.hardwareEvent to false.
        manager.setHardwareListener(new WallpaperController.HardwareListener() {
            @Override
            public void onHardwareStart() {
                AppSettings.hardwareEvent = false;
            }

            @Override
            public void onHardwareStop() {
                AppSettings.hardwareEvent = false;
                System.out.println("Hardwareevent stop your service here");
            }
        });
        // The listener is registered before start() is called.
        manager.start();
    }


    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useCompass = false;
        config.useWakelock = false;

        // useGyro is read only here, when the application is created, so a change takes
        // effect only on re-creation. Exactly one of gyroscope and accelerometer is turned on.
        if (AppSettings.useGyro) {
            config.useGyroscope = true;
            config.useAccelerometer = false;
        } else {
            config.useGyroscope = false;
            config.useAccelerometer = true;
        }
        // Touch events are not delivered to the wallpaper, and audio is off.
        config.getTouchEventsForLiveWallpaper = false;
        config.disableAudio = true;
        initialize(new WallpaperApplication(), config);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


}
