/*
 * Opens SetWallpaperActivity and works on its parallax gallery, a RecyclerView filled by
 * PostAdapter one page of nine 3D wallpapers at a time. openGallery stores the activity and the
 * list in fields that row() and the tests share, so it must run first in each test. The tests
 * cover loading and re-requesting the next page, liking only after sign-in, opening comments, and
 * reaching the preview either at once for a stored wallpaper or after the rewarded ad. A last test
 * removes the network and checks the toast shown on start.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetor.purefaithstudio.live3d.Activities.SetWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.SliderPreviewActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.UserCommentActivity;
import com.jalnetor.purefaithstudio.live3d.adapter.PostAdapter;
import com.jalnetor.purefaithstudio.live3d.model.Wallpaper;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;
import com.varunest.sparkbutton.SparkButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the 3D gallery pages, likes, opens comments and the preview. */
@RunWith(RobolectricTestRunner.class)
public class Gallery3dTest extends AppTestBase {
    private SetWallpaperActivity activity;
    private RecyclerView gallery;

    /**
     * Waits until the adapter holds the first page of nine before any row is touched.
     */
    private PostAdapter openGallery() {
        activity = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        gallery = activity.findViewById(R.id.parallaxGallery);
        waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getItemCount() == 9);
        return (PostAdapter) gallery.getAdapter();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so only
     * visible rows can be used here.
     */
    private View row(int position) {
        return gallery.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void scrollingDownLoadsTheNextPageOfNine() {
        PostAdapter adapter = openGallery();
        // Scrolling 3000 pixels reaches the end of the list, which makes the adapter ask for the
        // next page.
        gallery.scrollBy(0, 3000);
        // free 3D wallpapers 10 to 12 complete the catalogue; the loading row is gone again
        waitUntil(() -> adapter.items.size() == 12 && adapter.items.get(11) != null);
        assertEquals("Parallax 10", adapter.items.get(9).getTitle());
        // View type 0 on the last entry shows it is drawn as a wallpaper row.
        assertEquals(0, adapter.getItemViewType(11));
    }

    @Test
    public void aPageThatDidNotArriveIsAskedForAgain() {
        PostAdapter adapter = openGallery();
        // After a first request for the next page is missed, a later scroll must ask again and
        // complete the list to twelve.
        missNextPageThenScrollAgain(gallery, 3000);
        waitUntil(() -> adapter.items.size() == 12 && adapter.items.get(11) != null);
        assertEquals("Parallax 10", adapter.items.get(9).getTitle());
    }

    @Test
    public void likeNeedsASignedInUser() throws Exception {
        openGallery();
        // Liking with no user shows a dialog that holds the sign-in button; nothing is liked.
        row(0).findViewById(R.id.likeBtn).performClick();
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertNotNull(signIn.findViewById(R.id.sign_in_button));

        // The rows are looked up again after sign-in, because the views may have been rebound.
        signIn(activity, "fan-1", "Fan One");
        SparkButton like = row(0).findViewById(R.id.likeBtn);
        TextView count = row(0).findViewById(R.id.likeCount);
        like.performClick();
        assertTrue(like.isChecked());
        // A single click checks the button and raises the shown count to 3 at once.
        assertEquals("3", count.getText().toString());
        // The like reaches the server later, so the wait polls the API listing for this user until
        // it reports likeStatus 1; a failed request counts as not yet.
        waitUntil(() -> {
            try {
                return api("list?startIndex=0&offset=1&premium=0&typeId=1&userId=fan-1").contains("\"likeStatus\":1");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void commentButtonOpensTheWallpapersComments() {
        openGallery();
        row(1).findViewById(R.id.comment).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCommentActivity.class.getName(), started.getComponent().getClassName());
        // Row 1 holds wallpaper "2", which the comment screen receives as its "wallpaper" extra.
        assertEquals("2", ((Wallpaper) started.getSerializableExtra("wallpaper")).getId());
    }

    @Test
    public void storedWallpaperOpensThePreviewAtOnce() {
        PostAdapter adapter = openGallery();
        // An entry in WallpaperStore under the wallpaper's id counts as already owned, so the
        // click opens the preview without the ad dialog.
        WallpaperStore.wallpapers.put("2", adapter.items.get(1));
        row(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SliderPreviewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void otherWallpaperOpensThePreviewAfterTheRewardedAd() {
        openGallery();
        row(0).performClick();
        // A wallpaper that is not stored shows a download dialog, and nothing starts until its
        // positive button is clicked.
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The preview starts only once the rewarded ad has finished, so the wait peeks without
        // popping the intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SliderPreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", ((Wallpaper) started.getSerializableExtra("wallpaper")).getId());
    }

    @Test
    public void withoutANetworkTheGalleryAsksForOne() {
        // With no active network the activity shows a toast while starting instead of loading the
        // gallery.
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
