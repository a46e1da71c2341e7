/*
 * Checks the storage rules the other tests depend on, against the Robolectric application context.
 * LwpStorage must number new "created_N" folders numerically, write bitmaps with the extension of
 * their format, and round-trip serialized layer objects. WallpaperStore and AppSettings must
 * survive a save and a load. AppSettings fields are static, so the last test restores the values
 * it changed.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import app.wallpaper.AppSettings;
import app.wallpaper.TextureSet;

import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse2;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperItem;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Rules the stored wallpapers and settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A 4×4 bitmap is enough, since only file names and folders are checked.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    @Test
    public void newCreationsTakeTheNextNumberCountedNumerically() {
        // With created_2 and created_10 present, a numeric comparison gives 10 as the highest and
        // 11 as the next. A text comparison would rank "created_2" above "created_10".
        new File(context.getFilesDir(), "LWPData/created_2").mkdirs();
        new File(context.getFilesDir(), "LWPData/created_10").mkdirs();
        // With no folder named, a new created_N folder is made. The file is named from the second
        // argument plus the format's extension.
        String folder = LwpStorage.saveBitmap(context, bitmap, "0", Bitmap.CompressFormat.PNG, "");
        assertEquals("created_11", folder);
        assertTrue(new File(context.getFilesDir(), "LWPData/created_11/0.png").exists());
        // a named folder is written as it is
        assertEquals("created_2", LwpStorage.saveBitmap(context, bitmap, "thumb", Bitmap.CompressFormat.JPEG, "created_2"));
        assertTrue(new File(context.getFilesDir(), "LWPData/created_2/thumb.jpg").exists());
    }

    @Test
    public void layerObjectAndStoreSurviveASaveAndALoad() {
        new File(context.getFilesDir(), "LWPData/7").mkdirs();
        List<WallpaperItem> items = List.of(new WallpaperItem("layer_0.png", "Layer 0", "Ada", "2"));
        LwpStorage.saveObject(context, new GalleryResponse2(new ArrayList<>(items)), "7/layers");
        GalleryResponse2 loaded = (GalleryResponse2) LwpStorage.loadObject(context, "7/layers");
        assertEquals("layer_0.png", loaded.getItems().get(0).getFileName());
        // A missing object yields null rather than an exception.
        assertNull(LwpStorage.loadObject(context, "7/missing"));
        // the saved layer object counts as saved data, though no layer file is there yet
        assertTrue(LwpStorage.hasSavedFiles(context, new ArrayList<>(items), "7"));

        // Cleared first so the reload shows only what was saved.
        WallpaperStore.wallpapers.clear();
        WallpaperStore.wallpapers.put("7", SliderPreviewActivityTest.apiWallpaper("7"));
        WallpaperStore.save(context);
        WallpaperStore.wallpapers.clear();
        WallpaperStore.load(context);
        assertEquals("Parallax 7", WallpaperStore.wallpapers.get("7").getTitle());
    }

    @Test
    public void settingsAndTextureSetsSurviveASaveAndALoad() {
        TextureSet chosen = new TextureSet();
        chosen.setFolder("7");
        chosen.setFileNames(new String[]{"layer_0.png", "layer_1.png"});
        chosen.setCount(2);
        AppSettings.textureSet = chosen;
        AppSettings.alternateTextureSet = null;
        AppSettings.useGyro = false;
        AppSettings.sensitivity = 3;
        // Saves settings and the chosen texture set together. The changes after this point must be
        // undone by the loads below.
        AppSettings.save();

        AppSettings.useGyro = true;
        AppSettings.sensitivity = 9;
        AppSettings.textureSet = null;
        // Settings and texture sets load in separate calls. Both run here, so the fields changed
        // after the save are restored.
        AppSettings.loadSettings();
        AppSettings.loadTextureSets();
        assertEquals(false, AppSettings.useGyro);
        assertEquals(3f, AppSettings.sensitivity, 0);
        assertEquals("7", AppSettings.textureSet.getFolder());
        assertArrayEquals(new String[]{"layer_0.png", "layer_1.png"}, AppSettings.textureSet.getFileNames());

        // a set held in memory is not replaced by the saved one
        TextureSet inMemory = new TextureSet();
        AppSettings.textureSet = inMemory;
        AppSettings.loadTextureSets();
        assertSame(inMemory, AppSettings.textureSet);
        // Restores the static state that later tests expect: gyro on and no texture set.
        AppSettings.useGyro = true;
        AppSettings.textureSet = null;
    }
}
