/*
 * Settings screen for the wallpaper, bound to the private "preferences" SharedPreferences file. It
 * mirrors the lock-screen choice into AppSettings, clears the current system wallpaper when that
 * choice changes, and opens a link for the "more" entry. After such a change, pressing back
 * restarts the wallpaper-setting activity instead of just closing the screen.
 */
package com.jalnetor.purefaithstudio.live3d;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import app.wallpaper.AppSettings;

import com.jalnetor.purefaithstudio.live3d.Activities.SetWallpaperActivity;

public class Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private CheckBoxPreference lockScreenPref;
    WallpaperManager wallpaperManager;
    private boolean wallpaperChanged=false;

    /**
     * The link comes from a string resource; any failure to start a viewer, such as no app able to
     * handle it, shows the unavailable toast instead.
     */
    private void openUrl(int id) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) getText(id))));
        } catch (Exception e) {
            showUnavailable();
        }
    }

    private void showUnavailable() {
        Toast.makeText(this, R.string.settings_toast_unavailable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // After a lock-screen change the user is sent to SetWallpaperActivity in a fresh task,
        // which also clears this screen from the back stack.
        if (wallpaperChanged) {
            Intent intent = new Intent(this, SetWallpaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The name and mode must be set before addPreferencesFromResource so the XML preferences
        // read and write that file.
        getPreferenceManager().setSharedPreferencesName("preferences");
        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        addPreferencesFromResource(R.xml.preferences);
        // The checkbox state comes from AppSettings, not from the stored preference value, so
        // AppSettings is loaded first.
        AppSettings.loadSettings();
        lockScreenPref = (CheckBoxPreference) findPreference("setLockScreen");
        lockScreenPref.setChecked(AppSettings.lockScreenEnabled);
        lockScreenPref.setOnPreferenceChangeListener(this);
        Preference more = findPreference("more");
        more.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                openUrl(R.string.url_more);
                return true;
            }
        });

        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean onPreferenceChange(Preference pref, Object value) {
        // Returning true lets the checkbox keep and store the new value; any other preference
        // change is rejected by returning false.
        if (pref == lockScreenPref) {
            AppSettings.lockScreenEnabled = (boolean) value;
            lockScreenPref.setChecked(AppSettings.lockScreenEnabled);
            AppSettings.save();

            try {
                // The current wallpaper is cleared so the user has to pick one again with the new
                // lock-screen setting; a failure here is printed and the change still counts.
                wallpaperManager.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            wallpaperChanged = true;
            Toast.makeText(this, "please re-select a wallpaper from gallery!!", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }


}
