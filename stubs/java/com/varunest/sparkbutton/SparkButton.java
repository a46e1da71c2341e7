// Stand-in for the SparkButton like button (not served here): a round checkable view, red when checked, grey when not.
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class SparkButton extends View {
    private final GradientDrawable dot = new GradientDrawable();
    private boolean checked;

    /**
     * Unlike the library's button, this stub sets no click listener, so tapping never toggles it.
     */
    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot.setShape(GradientDrawable.OVAL);
        setBackground(dot);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        dot.setColor(checked ? 0xFFE53935 : 0xFFBDBDBD);
    }

    public boolean isChecked() {
        return checked;
    }

    public void playAnimation() {
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
