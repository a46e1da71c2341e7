/*
 * Shows a loading screen that obtains a wallpaper's video and applies it as the live wallpaper.
 * onCreate reads the wallpaper from the launching intent and checks the shared WallpaperStore by
 * id. A stored wallpaper is applied at once; otherwise a download starts and reports back through
 * onProgress. When the download completes, the wallpaper is stored and saved, then applied. If
 * applying throws, the system live wallpaper chooser opens, and onActivityResult activates the
 * service on success and closes the activity.
 */
package com.jalnetor.purefaithstudio.live3d.Activities;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.wallpaper.AppSettings;
import com.jalnetor.purefaithstudio.live3d.R;
import com.jalnetor.purefaithstudio.live3d.WallpaperServices.VideoWallpaperService;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;
import com.jalnetor.purefaithstudio.live3d.ImageDownloadTask;

public class LoadingActivity extends AppCompatActivity implements ImageDownloadTask.ProgressListener {
    private ProgressBar progressBar;
    private TextView progressText;
    private Wallpaper wallpaper;

    /**
     * The task receives the URL, the folder name "video" and the file name video_<id>.mp4, and
     * reports progress to this activity through setProgressListener.
     */
    private void startVideoDownload(Wallpaper selected) {
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this);
        imageDownloadTask.setProgressListener(this);
        imageDownloadTask.execute(selected.getUrl(), "video", "video_" + selected.getId() + ".mp4");
    }

    private void applyVideoWallpaper() {
        try {
            // The assignment inside the argument stores the path in the shared
            // AppSettings.videoPath and passes it on; its file name follows the same
            // video_<id>.mp4 form given to the download. Any exception here falls back to the
            // chooser.
            VideoWallpaperService.setVideoWallpaper(this, AppSettings.videoPath = getFilesDir() + "/LWPData/video/video_" + wallpaper.getId() + ".mp4");
        } catch (Exception e) {
            // Fall back to the system live wallpaper chooser
            try {
                Intent intent = new Intent();
                Toast toast = Toast.makeText(this, "Choose wallpaper...\n in the list to start the Wallpapers.", Toast.LENGTH_SHORT);
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                // The chooser's result comes back to onActivityResult.
                startActivityForResult(intent, 1);
                toast.show();
            } catch (Exception ignored) {
                Toast.makeText(this, "Please go to your system settings or long press on your homescreen to set Live Wallpaper", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onProgress(int total, int downloaded) {
        progressBar.setMax(total);
        progressBar.setProgress(downloaded);
        // Integer percent that rounds down: with total = 200 and downloaded = 50 it shows "25 %".
        // Expects total to be positive.
        progressText.setText((downloaded * 100) / total + " %");
        // Completion counts only when downloaded equals total; the wallpaper is saved to the store
        // first, so a later launch for the same id skips the download.
        if (downloaded == total) {
            WallpaperStore.wallpapers.put(wallpaper.getId(), wallpaper);
            WallpaperStore.save(this);
            // Hiding the bar is posted through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingActivity.this.progressBar.setVisibility(View.GONE);
                }
            });
            applyVideoWallpaper();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_OK means the user confirmed a wallpaper in the chooser.
        if (resultCode == RESULT_OK) {
            VideoWallpaperService.activate(this);
        }
        // The activity closes whether or not the chooser succeeded.
        finish();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_view);
        progressBar = findViewById(R.id.video_download_progres);
        progressBar.setVisibility(View.VISIBLE);
        progressText = findViewById(R.id.txtProgress);
        // Requires the intent extras to hold a Wallpaper under the key "gifGallery".
        wallpaper = (Wallpaper) getIntent().getExtras().get("gifGallery");
        // The store must be loaded before the containsKey check, or a wallpaper saved earlier
        // would be downloaded again.
        WallpaperStore.load(this);
        if (!WallpaperStore.wallpapers.containsKey(wallpaper.getId())) {
            startVideoDownload(wallpaper);
            return;
        }
        progressBar.setVisibility(View.GONE);
        applyVideoWallpaper();
    }
}
