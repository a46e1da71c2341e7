/*
 * Drives LoadingActivity with a video wallpaper in its "gifGallery" extra and checks both paths. A
 * new wallpaper is downloaded to LWPData/video, recorded in AppSettings.videoPath and
 * WallpaperStore, and offered to the live-wallpaper screen for VideoWallpaperService, whose engine
 * then loops the file. A stored one skips the download and, where that screen is absent, opens the
 * general chooser.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.widget.TextView;

import app.wallpaper.AppSettings;

import com.jalnetor.purefaithstudio.live3d.Activities.LoadingActivity;
import com.jalnetor.purefaithstudio.live3d.WallpaperServices.VideoWallpaperService;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/** Job 8: a video wallpaper is downloaded with its progress, stored, and played by the video wallpaper service. */
@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperTest extends AppTestBase {

    /**
     * Builds a wallpaper whose thumbnail and video URLs both end in the id, so video("18") gives a
     * video URL ending in 18.mp4; every other argument is fixed.
     */
    static Wallpaper video(String id) {
        return new Wallpaper(id, "Live " + id, "http://api.example/projectxtwo/files/thumb/" + id + ".png", 2, 0,
                "http://api.example/projectxtwo/files/video/" + id + ".mp4", 0, "Ada", 0, id, "layers", "", 0, 0, 0, "");
    }

    @Test
    public void downloadIsStoredAndHandedToTheVideoService() throws Exception {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class,
                new Intent().putExtra("gifGallery", video("18"))).setup().get();
        // Waits for the live-wallpaper request; the checks below expect the download to be
        // complete by then.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        assertEquals("100 %", ((TextView) activity.findViewById(R.id.txtProgress)).getText().toString());
        // The download is kept under the app's files dir as video_<id>.mp4, here
        // LWPData/video/video_18.mp4.
        File file = new File(activity.getFilesDir(), "LWPData/video/video_18.mp4");
        assertTrue(file.length() > 0);
        assertEquals(file.getPath(), AppSettings.videoPath);
        // Reloading the store before the check ties it to what LoadingActivity saved.
        WallpaperStore.load(activity);
        assertTrue(WallpaperStore.wallpapers.containsKey("18"));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // the service's engine plays the kept file, looping, once the user confirms
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric's MediaPlayer needs media info for a source before it can prepare it; the
        // info registered above gives the file 1000 ms and no preparation delay.
        VideoWallpaperService service = Robolectric.setupService(VideoWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // RESULT_OK from the chooser stands for the user's confirmation, after which the activity
        // must finish.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // The player field is private to the engine, so it is read by reflection; renaming the
        // field breaks this test.
        Field field = engine.getClass().getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(engine);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
    }

    @Test
    public void storedVideoSkipsTheDownloadAndFallsBackToTheChooser() {
        // Wallpaper 19 is saved in the store before the activity starts, so LoadingActivity finds
        // it there and skips the download.
        WallpaperStore.wallpapers.put("19", video("19"));
        WallpaperStore.save(org.robolectric.RuntimeEnvironment.getApplication());
        // this device has no live-wallpaper screen for one service, only the chooser
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), new android.content.pm.ResolveInfo() {{
                    activityInfo = new android.content.pm.ActivityInfo();
                    activityInfo.packageName = "android";
                    activityInfo.name = "Chooser";
                }});
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class,
                new Intent().putExtra("gifGallery", video("19"))).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, started.intent.getAction());
        // The progress keeps its starting text because nothing was downloaded.
        assertEquals("0 %", ((TextView) activity.findViewById(R.id.txtProgress)).getText().toString());
    }
}
