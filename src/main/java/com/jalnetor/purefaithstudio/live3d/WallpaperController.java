package com.jalnetor.purefaithstudio.live3d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the screen going on and off to its listener.
 */
public class WallpaperController {
    public interface HardwareListener {
        void onHardwareStart();

        void onHardwareStop();
    }

    private final Context context;
    private HardwareListener listener;

    public WallpaperController(Context context) {
        this.context = context;
    }

    public void setHardwareListener(HardwareListener listener) {
        this.listener = listener;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener == null) {
                    return;
                }
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    listener.onHardwareStart();
                } else {
                    listener.onHardwareStop();
                }
            }
        }, filter);
    }
}
