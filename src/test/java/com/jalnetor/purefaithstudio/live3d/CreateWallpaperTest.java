/*
 * Drives the layer editor, CreateWallpaperActivity, under Robolectric: each test opens it with an
 * intent, adds one-colour PNG pictures by answering the chooser it starts, then clicks save,
 * preview or a card's delete button and checks the files under LWPData, the WallpaperStore entry,
 * AppSettings and the grid of layer cards. open() replaces the shared activity and grid fields, so
 * pickPicture always acts on the editor opened last and must come after open(). Saved layers are
 * numbered from the top down, so the first picture picked, the background, gets the highest number
 * and is the only JPEG. Native graphics mode makes bitmaps really encode and decode, so pixel
 * colours can be compared.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import app.wallpaper.AppSettings;

import com.jalnetor.purefaithstudio.live3d.Activities.CreateWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.WallpaperServices.ThreeDWallpaperService;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse2;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 7: the layer editor adds pictures as layers, previews and saves them, and edits a stored wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateWallpaperTest extends AppTestBase {
    /**
     * Editor under test; reassigned by every open() call.
     */
    private CreateWallpaperActivity activity;
    /**
     * Grid of layer cards in the current editor; re-read on each open because it belongs to that
     * activity's layout.
     */
    private GridView grid;

    /**
     * Builds the activity with the given intent and runs setup() (create, start, resume), so the
     * layout exists before the grid is looked up.
     */
    private CreateWallpaperActivity open(Intent intent) {
        activity = Robolectric.buildActivity(CreateWallpaperActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.added_layers_grid);
        return activity;
    }

    /** Picks a picture of one colour in the image picker the editor opens. */
    private void pickPicture(int color) throws Exception {
        // The file name carries the colour so every pick has its own file, e.g. 0xFF3366CC gives
        // picked_ff3366cc.png in the cache directory.
        File picture = new File(activity.getCacheDir(), "picked_" + Integer.toHexString(color) + ".png");
        // A 40 by 60 ARGB_8888 bitmap filled with one colour, so any pixel of the saved layer can
        // be checked against it; PNG is lossless, so the quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The add button must start a chooser for a result; the shadow pops that request so it can
        // be answered with the file's Uri as if the user had picked it.
        activity.findViewById(R.id.addLayer).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The adapter count grows when the pick is handled, but the card views appear only after
        // layout, so this waits until both agree before the next pick or assertion.
        waitUntil(() -> grid.getChildCount() == grid.getAdapter().getCount());
    }

    /**
     * With a background and one upper layer, the background is saved as 1.jpg and the upper layer
     * as 0.png.
     */
    @Test
    public void twoPicturesAreSavedAsANewStoredWallpaper() throws Exception {
        open(new Intent());
        pickPicture(0xFF3366CC);
        pickPicture(0x80FF0000);
        assertEquals(2, grid.getChildCount());

        activity.findViewById(R.id.save_wallpaper).performClick();
        // The first save into an empty store goes to the folder created_1.
        File folder = new File(activity.getFilesDir(), "LWPData/created_1");
        // Every expected file must exist and be non-empty; a missing file has length 0, and the
        // file name is passed as the assertion message.
        for (String name : new String[]{"1.jpg", "0.png", "thumb.jpg", "0.bin"}) {
            assertTrue(name, new File(folder, name).length() > 0);
        }
        Wallpaper saved = WallpaperStore.wallpapers.get("created_1");
        assertEquals("created_1", saved.getFolder());
        // The layer list is stored as an object under the wallpaper's data file name; its first
        // item is the background, 1.jpg.
        GalleryResponse2 layers = (GalleryResponse2) LwpStorage.loadObject(activity, "created_1/" + saved.getDataFileName());
        assertEquals("1.jpg", layers.getItems().get(0).getFileName());

        // reopened from the store, the editor shows the same two layers
        open(new Intent().putExtra("wallpaper", saved));
        waitUntil(() -> grid.getChildCount() == 2);
        assertTrue(((ImageView) activity.findViewById(R.id.layer_1)).getDrawable() != null);
    }

    @Test
    public void eightPicturesAreSavedAsEightLayersEachItsOwnPicture() throws Exception {
        open(new Intent());
        // Eight distinct opaque colours; the first is the background.
        int[] colors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFF808080, 0xFFFFFFFF};
        for (int color : colors) {
            pickPicture(color);
        }
        assertEquals(8, grid.getChildCount());

        activity.findViewById(R.id.save_wallpaper).performClick();
        File folder = new File(activity.getFilesDir(), "LWPData/created_1");
        for (int i = 0; i < colors.length; i++) {
            // layer i is saved as 7 - i, the background as JPEG
            Bitmap layer = BitmapFactory.decodeFile(new File(folder, (7 - i) + (i == 0 ? ".jpg" : ".png")).getPath());
            int pixel = layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2);
            // The sum of the channel differences must stay under 30 because the background is JPEG
            // and loses a little colour; the PNG layers match exactly.
            assertTrue("layer " + i, Math.abs(Color.red(pixel) - Color.red(colors[i])) + Math.abs(Color.green(pixel) - Color.green(colors[i]))
                    + Math.abs(Color.blue(pixel) - Color.blue(colors[i])) < 30);
        }
    }

    /**
     * Picks red, green and blue, deletes the green card, then adds yellow, so three layers remain:
     * red as 2.jpg, blue as 1.png, yellow as 0.png.
     */
    @Test
    public void deletingAMiddleLayerKeepsTheOthersInTheSave() throws Exception {
        open(new Intent());
        pickPicture(0xFFFF0000);
        pickPicture(0xFF00FF00);
        pickPicture(0xFF0000FF);
        // Grid position 1 is the second card, the green layer.
        grid.getChildAt(1).findViewById(R.id.delete_layer).performClick();
        waitUntil(() -> grid.getChildCount() == 2);
        pickPicture(0xFFFFFF00);

        activity.findViewById(R.id.save_wallpaper).performClick();
        GalleryResponse2 layers = (GalleryResponse2) LwpStorage.loadObject(activity, "created_1/0");
        // The layer list saved as created_1/0 holds the three remaining layers, not four.
        assertEquals(3, layers.getItems().size());
        int[] colors = {0xFF0000FF, 0xFFFFFF00};
        for (int i = 0; i < 2; i++) {
            // i = 0 reads 1.png and expects blue, i = 1 reads 0.png and expects yellow; exact
            // equality holds because PNG is lossless.
            Bitmap layer = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "LWPData/created_1/" + (1 - i) + ".png").getPath());
            assertEquals(colors[i], layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2));
        }
    }

    /**
     * Preview writes the layers to LWPData/cache with the same naming as a save, switches
     * AppSettings to that set and opens the system's live-wallpaper chooser for
     * ThreeDWallpaperService.
     */
    @Test
    public void previewRendersTheLayersIntoTheCacheAndOpensTheWallpaperScreen() throws Exception {
        open(new Intent());
        pickPicture(0xFF3366CC);
        pickPicture(0x8000FF00);
        activity.findViewById(R.id.preview_wallpaper).performClick();

        assertTrue(new File(activity.getFilesDir(), "LWPData/cache/1.jpg").length() > 0);
        assertTrue(new File(activity.getFilesDir(), "LWPData/cache/0.png").length() > 0);
        // AppSettings fields are static; the preview sets useAlternateSet and points
        // alternateTextureSet at the cache folder.
        assertTrue(AppSettings.useAlternateSet);
        assertEquals("cache", AppSettings.alternateTextureSet.getFolder());
        Intent set = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, set.getAction());
        assertEquals(new ComponentName(activity, ThreeDWallpaperService.class),
                set.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // the wallpaper screen's answer is not taken for a picked picture
        shadowOf(activity).receiveResult(set, Activity.RESULT_OK, null);
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals(2, grid.getChildCount());
        // saved, so a new process still draws the cache set
        AppSettings.useAlternateSet = false;
        AppSettings.loadSettings();
        assertTrue(AppSettings.useAlternateSet);
        // The static flag is cleared again so later tests start without the cache set.
        AppSettings.useAlternateSet = false;
    }

    /**
     * Only the selected card's layer image is enabled for touches; picking another card in the
     * grid moves that right to its layer.
     */
    @Test
    public void selectedLayerAloneCanBeDraggedAndDeleteRemovesACard() throws Exception {
        open(new Intent());
        pickPicture(0xFF3366CC);
        pickPicture(0x80FF0000);
        ImageView background = activity.findViewById(R.id.layer_0);
        ImageView upper = activity.findViewById(R.id.layer_1);
        // the newest card is selected, so only its layer takes touches
        assertTrue(upper.isEnabled());
        // Grid position 0 is the first picture, the background layer_0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(background.isEnabled());

        long now = SystemClock.uptimeMillis();
        // Down at (10, 10), then move to (60, 90): the layer moves by (50, 80) from its start at
        // (0, 0), which the asserts below check.
        background.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        background.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 90, 0));
        waitUntil(() -> background.getX() != 0);
        assertEquals(50, background.getX(), 0.5);
        assertEquals(80, background.getY(), 0.5);

        // Deleting card 1, the upper layer, leaves one card and clears the upper layer's
        // ImageView.
        grid.getChildAt(1).findViewById(R.id.delete_layer).performClick();
        waitUntil(() -> grid.getChildCount() == 1);
        assertEquals(null, upper.getDrawable());
    }
}
