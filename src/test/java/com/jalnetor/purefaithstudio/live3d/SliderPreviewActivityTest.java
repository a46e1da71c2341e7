/*
 * Exercises SliderPreviewActivity opened with a Wallpaper extra. A stored wallpaper is set at once
 * from its saved layers. An API wallpaper first loads its neighbours into the slider, previews the
 * item it settles on in a GdxWallpaperFragment and fills AppSettings.packets. Download then stores
 * the layers under LWPData, and Set writes the texture set and opens the live-wallpaper picker.
 * apiWallpaper supplies catalogue entries that StorageRulesTest also uses.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.AppSettings;

import com.jalnetor.purefaithstudio.live3d.Activities.SliderPreviewActivity;
import com.jalnetor.purefaithstudio.live3d.WallpaperServices.ThreeDWallpaperService;
import com.jalnetor.purefaithstudio.live3d.fragments.GdxWallpaperFragment;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse2;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 5: the preview slider loads the wallpapers around the opened one, previews, downloads and sets. */
@RunWith(RobolectricTestRunner.class)
public class SliderPreviewActivityTest extends AppTestBase {

    /**
     * Builds a free (premium 0, no SKU) 3D wallpaper with a thumbnail URL. The title is "Parallax
     * " plus the id.
     */
    static Wallpaper apiWallpaper(String id) {
        return new Wallpaper(id, "Parallax " + id, "http://api.example/projectxtwo/files/thumb/" + id + ".png", 1, 0, "", 0,
                "Ada Artist", 0, id, "layers", "", 0, 0, 0, "");
    }

    @Test
    public void aStoredWallpaperIsSetFromItsOwnLayersAtOnce() {
        // Reuses SavedGalleryTest's helper, so folder "5" already holds a two-layer object.
        Wallpaper stored = SavedGalleryTest.stored3d(RuntimeEnvironment.getApplication(), "5", 0, "");
        SliderPreviewActivity activity = Robolectric.buildActivity(SliderPreviewActivity.class,
                new Intent().putExtra("wallpaper", stored)).setup().get();
        activity.findViewById(R.id.setwallpaper).performClick();
        assertEquals("5", AppSettings.textureSet.getFolder());
        assertEquals("layer_1.png", AppSettings.textureSet.getFileNames()[1]);
        // Cleared because AppSettings.textureSet is static and would carry into the next test.
        AppSettings.textureSet = null;
    }

    @Test
    public void settledItemIsPreviewedDownloadedAndSet() {
        Intent intent = new Intent().putExtra("wallpaper", apiWallpaper("3"));
        SliderPreviewActivity activity = Robolectric.buildActivity(SliderPreviewActivity.class, intent).setup().get();
        RecyclerView slider = activity.findViewById(R.id.preview_viewpager);
        // id 3 asks for the catalogue from 0, 13 long
        waitUntil(() -> slider.getAdapter().getItemCount() == 13);

        // Scrolling moves the selection, and the preview fragment appears only once the slider
        // settles on an item.
        slider.smoothScrollToPosition(6);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.preview_fragment_container) instanceof GdxWallpaperFragment);
        // Previewing fills the static packet list with at least two layers, and the first has an
        // icon loaded.
        assertTrue(AppSettings.packets.size() >= 2);
        assertNotNull(AppSettings.packets.get(0).getIcon());

        View download = activity.findViewById(R.id.download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // Set becomes visible only after the download finishes, so this wait comes before any
        // store checks.
        waitUntil(() -> activity.findViewById(R.id.setwallpaper).getVisibility() == View.VISIBLE);
        assertEquals(1, WallpaperStore.wallpapers.size());
        Wallpaper saved = WallpaperStore.wallpapers.values().iterator().next();
        File folder = new File(activity.getFilesDir(), "LWPData/" + saved.getFolder());
        GalleryResponse2 layers = (GalleryResponse2) LwpStorage.loadObject(activity, saved.getFolder() + "/layers");
        // The saved layer object lists exactly the previewed layers. The first layer's file has
        // been written with content.
        assertEquals(AppSettings.packets.size(), layers.getItems().size());
        assertTrue(new File(folder, layers.getItems().get(0).getFileName()).length() > 0);

        activity.findViewById(R.id.setwallpaper).performClick();
        assertEquals(saved.getFolder(), AppSettings.textureSet.getFolder());
        assertEquals("layer_0.png", AppSettings.textureSet.getFileNames()[0]);
        AppSettings.textureSet = null;
        // The saved settings restore the set after the in-memory one is cleared, which shows the
        // set was persisted.
        AppSettings.loadTextureSets();
        assertEquals(saved.getFolder(), AppSettings.textureSet.getFolder());
        Intent set = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, set.getAction());
        // The picker intent names ThreeDWallpaperService as the live wallpaper to set.
        assertEquals(new ComponentName(activity, ThreeDWallpaperService.class),
                set.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // a swipe to the first item previews it, so that its Download stores wallpaper 1
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.preview_fragment_container);
        slider.smoothScrollToPosition(0);
        // The preview counts as switched once a different fragment instance is in the container.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.preview_fragment_container) != shown);
        download.performClick();
        waitUntil(() -> WallpaperStore.wallpapers.size() == 2);
        assertTrue(WallpaperStore.wallpapers.containsKey("1"));
    }
}
