/*
 * A settings entry that shows a SeekBar for the sensitivity value held in AppSettings. The bar
 * starts from AppSettings.sensitivity, not from a stored preference. Drags are snapped to
 * progressStep and kept in savedProgress, and the value is written to AppSettings only when the
 * user lifts their finger. Changes that do not come from the user are reset to savedProgress.
 */
package com.jalnetor.purefaithstudio.live3d;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.wallpaper.AppSettings;

public class SeekBarPreference extends Preference implements
        SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so every instance shares the same range and step; with a step of 1 the snapping does
     * nothing.
     */
    public static int maxProgress = 10;
    public static int progressStep = 1;
    private SeekBar seekBar;
    /**
     * Read once, when the preference object is created, so later changes to AppSettings do not
     * show here.
     */
    private float savedProgress = AppSettings.sensitivity; // starting value taken from AppSettings

    public SeekBarPreference(Context context) {
        super(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void saveSensitivity(int val) {
        AppSettings.sensitivity = val;
        AppSettings.save();
    }

    /**
     * Keeps a value within 0..maxProgress and on a multiple of progressStep; for example, with
     * step 2 a value of 5 becomes round(2.5) * 2 = 6.
     */
    private int clampProgress(int val) {
        if (val > maxProgress)
            val = maxProgress;
        else if (val < 0)
            val = 0;
        else if (val % progressStep != 0) {
            val = Math.round((float) val / progressStep) * progressStep;
        }
        return val;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is discarded and the custom layout is returned; the seekBar field always
        // points to the most recently created bar.
        super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.seekbar_preference, parent,
                false);

        seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
        seekBar.setMax(maxProgress);
        seekBar.setProgress((int) savedProgress);
        seekBar.setOnSeekBarChangeListener(this);

        return layout;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing XML default falls back to maxProgress before clamping.
        return clampProgress(a.getInt(index, maxProgress));
    }

    /* the starting value comes from AppSettings, so nothing is restored here */
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Rounds to the nearest multiple of progressStep, the same way clampProgress does.
        progress = Math.round((float) progress / progressStep) * progressStep;

        // Progress set by code rather than by the user is put back to the last saved value.
        if (!fromUser) {
            seekBar.setProgress((int) savedProgress);
            return;
        }

        seekBar.setProgress(progress);
        savedProgress = progress;
        notifyChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // not used

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saving only here writes AppSettings once per drag instead of on every step.
        saveSensitivity(seekBar.getProgress()); // store in AppSettings
        Log.i("progress", "" + AppSettings.sensitivity);

    }

    /*
     * keeps the progress from AppSettings instead of the default value
     * given in the xml file
     */
    @Override
    public void setDefaultValue(Object value) {
        super.setDefaultValue(value);
        savedProgress = (int)AppSettings.sensitivity;
    }
}
