/*
 * Opens SetWallpaperActivity, waits for its premium gallery to hold the four premium wallpapers
 * with a bound first row, checks the first entry's premium flag and title, and clicks it to start
 * SliderPreviewActivity with wallpaper "13" as its "wallpaper" extra.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnetor.purefaithstudio.live3d.Activities.SetWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.SliderPreviewActivity;
import com.jalnetor.purefaithstudio.live3d.adapter.PostAdapter;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the premium gallery lists the premium wallpapers and opens the preview. */
@RunWith(RobolectricTestRunner.class)
public class PremiumGalleryTest extends AppTestBase {

    @Test
    public void listsPremiumWallpapersAndOpensThePreview() {
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        RecyclerView gallery = activity.findViewById(R.id.premiumGallery);
        // The list must have all four items and a laid-out first row before the row is clicked, or
        // findViewHolderForAdapterPosition returns null.
        waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getItemCount() == 4
                && gallery.findViewHolderForAdapterPosition(0) != null);
        PostAdapter adapter = (PostAdapter) gallery.getAdapter();
        assertEquals(1, adapter.items.get(0).getPremium());
        assertEquals("Parallax 13", adapter.items.get(0).getTitle());

        gallery.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SliderPreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("13", ((Wallpaper) started.getSerializableExtra("wallpaper")).getId());
    }
}
