/*
 * Covers sign-in from the launcher's profile menu and the UserProfileActivity lists. The first
 * test answers the sign-in request with user extras, waits for the profile to start and checks
 * through the API that the user's display name was registered. The second signs a user in, waits
 * for the Creations and My Favourites tabs to load, uses a row's like, comment and click actions,
 * then detaches and reattaches each tab fragment to show that the lists reload from the first
 * page, and that offline they end with their spinners hidden.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalnetor.purefaithstudio.live3d.Activities.SetWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.SliderPreviewActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.UserCommentActivity;
import com.jalnetor.purefaithstudio.live3d.Activities.UserProfileActivity;
import com.jalnetor.purefaithstudio.live3d.adapter.CreationAdapter;
import com.varunest.sparkbutton.SparkButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: sign-in from the launcher registers the user and opens the profile, with creations and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    @Test
    public void signInFromTheMenuRegistersTheUserAndOpensTheProfile() throws Exception {
        SetWallpaperActivity launcher = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        // The profile menu item with no user shows the sign-in dialog, whose button starts the
        // sign-in for a result with request code 4.
        shadowOf(launcher).clickMenuItem(R.id.menu_profile);
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(4, signIn.requestCode);
        // Popping the plain started-activity queue clears it, so the peek below is satisfied only
        // by the activity started after the result.
        shadowOf(launcher).getNextStartedActivity();

        // The result carries id, email and displayName extras, which are used to register the user
        // before the profile opens.
        shadowOf(launcher).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "new-user").putExtra("email", "new@example.com").putExtra("displayName", "New User"));
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(UserProfileActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // the API now knows the user's name
        api("addcomment?wallID=2&userID=new-user&userComment=hi");
        assertEquals(true, api("commentlist?startIndex=0&wallID=2").contains("New User"));
    }

    @Test
    public void profileListsCreationsAndFavouritesWithTheirActions() {
        signIn(RuntimeEnvironment.getApplication(), "artist-2", "Ben Builder");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TabLayout tabs = profile.findViewById(R.id.userProfileTabs);
        assertEquals("Creations", tabs.getTabAt(0).getText().toString());
        assertEquals("My Favourites", tabs.getTabAt(1).getText().toString());

        RecyclerView creations = profile.findViewById(R.id.user_creations_recyclerview);
        RecyclerView favourites = profile.findViewById(R.id.user_favourite_recyclerview);
        // Ben made the 3D wallpapers 1, 4, 7, 10, 13, 16 and likes 1, 2, 3
        waitUntil(() -> creations.getAdapter().getItemCount() == 6 && favourites.getAdapter().getItemCount() == 3
                && creations.findViewHolderForAdapterPosition(0) != null);
        // Index 1 is wallpaper "4" in creations and "2" in favourites.
        assertEquals("4", ((CreationAdapter) creations.getAdapter()).creations.get(1).getId());
        assertEquals("2", ((CreationAdapter) favourites.getAdapter()).creations.get(1).getId());

        View first = creations.findViewHolderForAdapterPosition(0).itemView;
        // a tap while a page's rows are being rebound is ignored
        creations.getAdapter().notifyDataSetChanged();
        first.performClick();
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
        waitUntil(() -> creations.findViewHolderForAdapterPosition(0) != null);
        // The row is looked up again after rebinding, because the old view may no longer be bound.
        first = creations.findViewHolderForAdapterPosition(0).itemView;
        SparkButton like = first.findViewById(R.id.creation_screen_likeBtn);
        // The first creation is wallpaper 1, which the user already likes, so the click unlikes it
        // and leaves the button unchecked.
        like.performClick();
        assertEquals(false, like.isChecked());
        first.findViewById(R.id.creation_screen_comment).performClick();
        assertEquals(UserCommentActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        first.performClick();
        assertEquals(SliderPreviewActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // shown again, the lists start from the first page (Ben no longer likes 1)
        FragmentManager fragments = profile.getSupportFragmentManager();
        // Detaching and reattaching each tab fragment rebuilds its views, and the lists load again
        // from the first page.
        for (Fragment tab : fragments.getFragments()) {
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
        }
        RecyclerView creationsAgain = profile.findViewById(R.id.user_creations_recyclerview);
        RecyclerView favouritesAgain = profile.findViewById(R.id.user_favourite_recyclerview);
        // Favourites drop to two because wallpaper 1 was unliked above.
        waitUntil(() -> creationsAgain.getAdapter().getItemCount() == 6 && favouritesAgain.getAdapter().getItemCount() == 2);

        // opened again offline, the lists stop their spinners
        ConnectivityManager connectivity = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network; the tabs are rebuilt again so each list starts a load that cannot
        // reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (Fragment tab : fragments.getFragments()) {
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
        }
        for (int list : new int[]{R.id.user_creations_recyclerview, R.id.user_favourite_recyclerview}) {
            // Each spinner is a sibling of its list, found through the list's parent view, and is
            // GONE once the offline load has ended.
            View spinner = ((View) profile.findViewById(list).getParent()).findViewById(R.id.galleryProgressBar);
            assertEquals(View.GONE, spinner.getVisibility());
        }
    }
}
