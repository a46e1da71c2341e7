/*
 * Opens SetWallpaperActivity as the launcher does, waits for the 3D gallery's first page and its
 * thumbnails, prints the titles and saves a PNG screenshot of the whole window. Native graphics
 * mode makes the drawing real pixels. The qualifiers fix a 360×640 dp screen at xxhdpi (3×), so
 * the bitmap is 1080×1920 pixels.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.jalnetor.purefaithstudio.live3d.Activities.SetWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.adapter.PostAdapter;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 1: the launcher opens with the galleries, and the 3D gallery shows the API's first page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTest extends AppTestBase {

    @Test
    public void launcherShowsTheFirstPageOfThe3dGallery() throws Exception {
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        RecyclerView gallery = activity.findViewById(R.id.parallaxGallery);
        // Both parts of the condition are needed: the adapter is set before the page arrives, and
        // the first page holds 9 items.
        waitUntil(() -> gallery.getAdapter() != null && ((PostAdapter) gallery.getAdapter()).items.size() == 9);

        // the thumbnails have arrived when no row still shows its loading spinner
        waitUntil(() -> {
            for (int i = 0; i < gallery.getChildCount(); i++) {
                ImageView image = gallery.getChildAt(i).findViewById(R.id.image);
                if (image.getDrawable() instanceof CircularProgressDrawable) {
                    return false;
                }
            }
            return true;
        });

        View screen = activity.getWindow().getDecorView();
        List<String> titles = new ArrayList<>();
        for (Wallpaper wallpaper : ((PostAdapter) gallery.getAdapter()).items) {
            titles.add(wallpaper.getTitle());
        }
        System.out.println("Gallery titles shown: " + titles);
        // Row 0 is the first catalogue entry.
        assertEquals("Parallax 1", ((TextView) gallery.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // Width and height are measured in pixels of the laid-out decor view.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // the thumbnails fade in from the first frame drawn; the second frame shows them
        screen.draw(new Canvas(shot));
        // Advances the main looper clock by one second so the fade can finish before the second
        // draw.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory of the test run.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
