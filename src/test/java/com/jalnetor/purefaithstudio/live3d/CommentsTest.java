package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnetor.purefaithstudio.live3d.Activities.UserCommentActivity;
import com.jalnetor.purefaithstudio.live3d.adapter.CommentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: a wallpaper's comments are listed page by page, and a posted one shows at once and reaches the API. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestBase {

    @Test
    public void commentsPageOnScrollAndPostingAddsOne() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "fan-2", "Fan Two");
        UserCommentActivity activity = Robolectric.buildActivity(UserCommentActivity.class,
                new Intent().putExtra("wallpaper", SliderPreviewActivityTest.apiWallpaper("1"))).setup().get();
        RecyclerView list = activity.findViewById(R.id.commentsListView);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        waitUntil(() -> adapter.comments.size() == 10);
        assertEquals("Comment 1", adapter.comments.get(0).getText());

        // the next page starts after the first ten, with the loading row in between
        list.scrollBy(0, 200);
        list.scrollBy(0, 2000);
        waitUntil(() -> adapter.comments.size() == 12 && adapter.comments.get(11) != null);
        assertEquals("Comment 12", adapter.comments.get(11).getText());

        ((EditText) activity.findViewById(R.id.writeComment)).setText("Lovely depth");
        activity.findViewById(R.id.commentBtn).performClick();
        assertEquals(13, adapter.comments.size());
        assertEquals("Fan Two", adapter.comments.get(12).getUserName());
        assertEquals("", ((EditText) activity.findViewById(R.id.writeComment)).getText().toString());
        waitUntil(() -> {
            try {
                return api("commentlist?startIndex=10&wallID=1").contains("Lovely depth");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aPageThatDidNotArriveIsAskedForAgainAndAnyoneCanPost() {
        UserCommentActivity activity = Robolectric.buildActivity(UserCommentActivity.class,
                new Intent().putExtra("wallpaper", SliderPreviewActivityTest.apiWallpaper("1"))).setup().get();
        RecyclerView list = activity.findViewById(R.id.commentsListView);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        waitUntil(() -> adapter.comments.size() == 10);
        missNextPageThenScrollAgain(list, 2000);
        waitUntil(() -> adapter.comments.size() > 10 && adapter.comments.get(adapter.comments.size() - 1) != null);
        assertEquals("Comment 11", adapter.comments.get(10).getText());

        // no one is signed in
        UserCommentActivity other = Robolectric.buildActivity(UserCommentActivity.class,
                new Intent().putExtra("wallpaper", SliderPreviewActivityTest.apiWallpaper("2"))).setup().get();
        CommentAdapter comments = (CommentAdapter) ((RecyclerView) other.findViewById(R.id.commentsListView)).getAdapter();
        waitUntil(() -> comments.comments.size() == 1);
        ((EditText) other.findViewById(R.id.writeComment)).setText("Nice");
        other.findViewById(R.id.commentBtn).performClick();
        assertEquals("User", comments.comments.get(1).getUserName());
    }
}
