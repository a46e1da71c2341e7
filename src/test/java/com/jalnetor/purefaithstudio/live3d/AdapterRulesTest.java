package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnetor.purefaithstudio.live3d.adapter.CommentAdapter;
import com.jalnetor.purefaithstudio.live3d.adapter.CreationAdapter;
import com.jalnetor.purefaithstudio.live3d.adapter.GifAdapter;
import com.jalnetor.purefaithstudio.live3d.adapter.PostAdapter;
import com.jalnetor.purefaithstudio.live3d.adapter.SavedWallpaperAdapter;
import com.jalnetor.purefaithstudio.live3d.model.Comment;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The loading row the paged lists add while a page loads: a null entry of view type 1, at the end. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyListShowsANullEntryAsTheLoadingRow() {
        Wallpaper wallpaper = SliderPreviewActivityTest.apiWallpaper("1");
        ArrayList<Wallpaper> wallpapers = new ArrayList<>(Arrays.asList(wallpaper, null));
        ArrayList<Comment> comments = new ArrayList<>(Arrays.asList(new Comment(1, 1, "a", "Ada", "", "hi", "now"), null));
        List<RecyclerView.Adapter<?>> adapters = List.of(new PostAdapter(context, wallpapers), new GifAdapter(context, wallpapers),
                new CreationAdapter(context, wallpapers), new SavedWallpaperAdapter(context, wallpapers), new CommentAdapter(context, comments));
        for (RecyclerView.Adapter<?> adapter : adapters) {
            assertEquals(adapter.getClass().getSimpleName(), 0, adapter.getItemViewType(0));
            assertEquals(adapter.getClass().getSimpleName(), 1, adapter.getItemViewType(1));
        }
    }

    @Test
    public void loadingRowGoesOnTheEndAndComesOffTheEnd() {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>(List.of(SliderPreviewActivityTest.apiWallpaper("1"), SliderPreviewActivityTest.apiWallpaper("2")));
        PostAdapter posts = new PostAdapter(context, wallpapers);
        posts.addLoadingItem();
        assertEquals(3, posts.getItemCount());
        assertNull(wallpapers.get(2));
        posts.removeLoadingItem();
        assertEquals(2, posts.getItemCount());

        ArrayList<Comment> comments = new ArrayList<>();
        CommentAdapter commentAdapter = new CommentAdapter(context, comments);
        commentAdapter.removeLoadingItem();
        commentAdapter.addLoadingItem();
        assertEquals(1, commentAdapter.getItemViewType(0));
    }
}
