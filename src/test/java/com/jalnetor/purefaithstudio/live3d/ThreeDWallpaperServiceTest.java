/*
 * Creates the 3D wallpaper service under Robolectric, then broadcasts screen-off and screen-on in
 * turn and requires each one to leave AppSettings.hardwareEvent false.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import app.wallpaper.AppSettings;

import com.jalnetor.purefaithstudio.live3d.WallpaperServices.ThreeDWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 9: the 3D wallpaper service hears of the screen going on and off through its WallpaperController. */
@RunWith(RobolectricTestRunner.class)
public class ThreeDWallpaperServiceTest {

    @Test
    public void screenOnAndOffReachTheService() {
        Robolectric.setupService(ThreeDWallpaperService.class);
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON}) {
            // The flag is set to true before every broadcast, so the second action cannot pass on
            // the first one's reset.
            AppSettings.hardwareEvent = true;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
            // Broadcast receivers run on the main looper, which must be drained before the flag is
            // read.
            ShadowLooper.idleMainLooper();
            assertFalse(action, AppSettings.hardwareEvent);
        }
    }
}
