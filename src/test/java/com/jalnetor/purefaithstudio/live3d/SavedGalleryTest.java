/*
 * Drives the saved-wallpapers page of SetWallpaperActivity against entries placed straight into
 * WallpaperStore. stored3d writes a wallpaper's folder and two-layer object the way the app keeps
 * them, and puts it in the store. openSaved persists the store, opens the activity on pager page 2
 * and waits for the list to bind. row scrolls until a given id's row exists. The tests then click
 * rows or their buttons and check the texture set, the started intents, files on disk and the
 * reloaded store.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.wallpaper.AppSettings;

import com.jalnetor.purefaithstudio.live3d.Activities.CreateWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.LoadingActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.SetWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.adapter.SavedWallpaperAdapter;
import com.jalnetor.purefaithstudio.live3d.model.GalleryResponse2;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperItem;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;
import com.jalnetor.purefaithstudio.live3d.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 6: the saved gallery lists the store, sets, opens, deletes and edits its wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class SavedGalleryTest extends AppTestBase {
    private SetWallpaperActivity activity;
    private RecyclerView gallery;

    /** A 3D wallpaper kept as the app keeps one: its layer files and layer object in its folder. */
    static Wallpaper stored3d(Context context, String id, int premium, String sku) {
        // premium and sku are the only arguments the tests vary. The id doubles as the folder name
        // under LWPData.
        Wallpaper wallpaper = new Wallpaper(id, "Saved " + id, null, 1, premium, "", 0, "Ada", 0, id, "layers", sku, 0, 0, 0, "");
        new File(context.getFilesDir(), "LWPData/" + id).mkdirs();
        // The layer object is saved under "<id>/layers", next to the folder made above. No layer
        // image files are written.
        LwpStorage.saveObject(context, new GalleryResponse2(new ArrayList<>(Arrays.asList(
                new WallpaperItem("layer_0.png", "", "", "2"), new WallpaperItem("layer_1.png", "", "", "2")))), id + "/layers");
        WallpaperStore.wallpapers.put(id, wallpaper);
        return wallpaper;
    }

    /**
     * expected is the item count to wait for. The store is saved before the activity is built, so
     * entries put only in memory are on disk when the page loads.
     */
    private SavedWallpaperAdapter openSaved(int expected) {
        WallpaperStore.save(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(2);
        // The saved gallery's view does not exist until its pager page has been shown, so it is
        // looked up only after this wait.
        waitUntil(() -> activity.findViewById(R.id.savedGallery) != null);
        gallery = activity.findViewById(R.id.savedGallery);
        // Waits both for the count and for row 0 to be bound, so later clicks reach real views.
        waitUntil(() -> gallery.getAdapter().getItemCount() == expected && gallery.findViewHolderForAdapterPosition(0) != null);
        return (SavedWallpaperAdapter) gallery.getAdapter();
    }

    /**
     * RecyclerView holds view holders only for laid-out rows, so it scrolls to the match and waits
     * for that row to bind. position is an effectively final copy of i for the lambda.
     */
    private View row(SavedWallpaperAdapter adapter, String id) {
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).getId().equals(id)) {
                gallery.scrollToPosition(i);
                int position = i;
                waitUntil(() -> gallery.findViewHolderForAdapterPosition(position) != null);
                return gallery.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Fails the test when the store entry was filtered out of the list.
        throw new AssertionError("not listed: " + id);
    }

    @Test
    public void tapping3dOrCreatedWallpaperSetsItsTextureSet() {
        Context context = RuntimeEnvironment.getApplication();
        stored3d(context, "5", 0, "");
        stored3d(context, "created_1", 0, "");
        SavedWallpaperAdapter adapter = openSaved(2);

        // A created wallpaper and a numbered one both set the texture set from their own folder
        // and layer list, and then open the system live-wallpaper picker.
        row(adapter, "created_1").performClick();
        assertEquals("created_1", AppSettings.textureSet.getFolder());
        assertEquals(Arrays.asList("layer_0.png", "layer_1.png"), Arrays.asList(AppSettings.textureSet.getFileNames()));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

        row(adapter, "5").performClick();
        assertEquals("5", AppSettings.textureSet.getFolder());
    }

    @Test
    public void tappingVideoOpensItsDownloadAndEditOpensTheEditor() {
        Context context = RuntimeEnvironment.getApplication();
        WallpaperStore.wallpapers.put("17", VideoWallpaperTest.video("17"));
        stored3d(context, "5", 0, "");
        SavedWallpaperAdapter adapter = openSaved(2);

        row(adapter, "17").performClick();
        // A video entry opens LoadingActivity instead of setting a texture set.
        assertEquals(LoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(adapter, "5").findViewById(R.id.edit_wallpaper).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateWallpaperActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the whole Wallpaper as a serializable extra named "wallpaper".
        assertEquals("5", ((Wallpaper) edit.getSerializableExtra("wallpaper")).getId());
    }

    @Test
    public void deleteAsksThenRemovesFilesAndEntry() {
        Context context = RuntimeEnvironment.getApplication();
        stored3d(context, "5", 0, "");
        stored3d(context, "6", 0, "");
        SavedWallpaperAdapter adapter = openSaved(2);

        View deleted = row(adapter, "5");
        deleted.findViewById(R.id.delete_wallpaper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is asynchronous. The wait ends once the adapter holds one item.
        waitUntil(() -> adapter.items.size() == 1);
        // a second tap while the rows are being rebound is ignored
        adapter.notifyDataSetChanged();
        deleted.findViewById(R.id.delete_wallpaper).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> gallery.findViewHolderForAdapterPosition(0) != null);
        assertEquals("6", adapter.items.get(0).getId());
        // Deleting removes the LWPData folder, and reloading from disk below shows the store entry
        // is gone too.
        assertFalse(new File(context.getFilesDir(), "LWPData/5").exists());
        WallpaperStore.load(context);
        assertFalse(WallpaperStore.wallpapers.containsKey("5"));
    }

    @Test
    public void premiumWithItsOwnSkuIsListedOnlyOnceBought() {
        Context context = RuntimeEnvironment.getApplication();
        stored3d(context, "13", 1, "");
        stored3d(context, "15", 1, "wallpaper_15");
        stored3d(context, "16", 1, "wallpaper_16");
        // Marks only wallpaper_16 as bought, so 15 (premium, own SKU, not bought) is left out and
        // openSaved waits for 2 rows. 13 is premium with no SKU of its own and stays listed.
        PreferenceHelper.setBoolean(context, "purchasePref", "wallpaper_16", true);
        SavedWallpaperAdapter adapter = openSaved(2);

        ArrayList<String> listed = new ArrayList<>();
        for (Wallpaper wallpaper : adapter.items) {
            listed.add(wallpaper.getId());
        }
        assertTrue(listed.containsAll(Arrays.asList("13", "16")));
    }
}
