/*
 * Opens the Preferences screen (the older android.preference API, hence the deprecation
 * suppressions) and checks what it writes to the "preferences" SharedPreferences. The static
 * AppSettings fields are set to other values before each reopen, so a restored value can only come
 * from what was saved. The tests cover the lock-screen choice and back navigation, the sensitivity
 * slider saved when let go, and the "more" link with its toast when no app can open it.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.wallpaper.AppSettings;

import com.jalnetor.purefaithstudio.live3d.Activities.SetWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the settings screen saves the lock-screen choice and the sensitivity, and opens its link. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends AppTestBase {

    @SuppressWarnings("deprecation")
    private Preferences open() {
        return Robolectric.buildActivity(Preferences.class).setup().get();
    }

    /**
     * The same SharedPreferences file the settings screen writes to.
     */
    private SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void lockScreenChoiceIsSavedAndBackRestartsTheLauncher() {
        // The static flag starts false so the later reopen proves the checked state comes from
        // storage.
        AppSettings.lockScreenEnabled = false;
        Preferences settings = open();
        CheckBoxPreference lockScreen = (CheckBoxPreference) settings.findPreference("setLockScreen");
        // The change listener is called directly with true; returning true accepts the change, and
        // it saves the flag and shows a toast.
        assertTrue(lockScreen.getOnPreferenceChangeListener().onPreferenceChange(lockScreen, true));
        assertTrue(saved().getBoolean("setLockScreen", false));
        assertEquals("please re-select a wallpaper from gallery!!", ShadowToast.getTextOfLatestToast());

        // Back starts the launcher with FLAG_ACTIVITY_CLEAR_TASK set in its flags.
        settings.onBackPressed();
        Intent launcher = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // a later settings screen starts from the saved choice
        AppSettings.lockScreenEnabled = false;
        assertTrue(((CheckBoxPreference) open().findPreference("setLockScreen")).isChecked());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void sensitivityIsSavedWhenTheSliderIsLetGo() {
        Preferences settings = open();
        SeekBarPreference sensitivity = (SeekBarPreference) settings.findPreference("Sensitivity");
        // getView with a null convertView inflates the preference row; measuring it at exactly 420
        // pixels wide and laying it out gives the SeekBar a real width for the touch position.
        View row = sensitivity.getView(null, new FrameLayout(settings));
        row.measure(View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 420, row.getMeasuredHeight());
        SeekBar bar = row.findViewById(R.id.seekbar);
        // the user drags the thumb to eight tenths of the bar and lets go
        float x = bar.getPaddingLeft() + 0.8f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
        // Down and up at the same x set progress to 8, and the up saves it as the float 8.
        assertEquals(8, bar.getProgress());
        assertEquals(8f, saved().getFloat("sensitivity", 0), 0);

        // after a restart the launcher loads it, so the settings screen shows it
        AppSettings.sensitivity = 5;
        Robolectric.buildActivity(SetWallpaperActivity.class).setup();
        SeekBarPreference restarted = (SeekBarPreference) open().findPreference("Sensitivity");
        assertEquals(8, ((SeekBar) restarted.getView(null, new FrameLayout(settings)).findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void moreOpensItsLinkOrSaysItCannot() {
        Preferences settings = open();
        Preference more = settings.findPreference("more");
        more.getOnPreferenceClickListener().onPreferenceClick(more);
        Intent link = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(settings.getString(R.string.url_more), link.getDataString());

        // checkActivities(true) makes startActivity throw when no activity can handle the intent,
        // so the second click takes the path that shows the unavailable toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        more.getOnPreferenceClickListener().onPreferenceClick(more);
        assertEquals(settings.getString(R.string.settings_toast_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
