/*
 * Scales each visible RecyclerView child by its distance from the list's center while it scrolls,
 * so the centered item is drawn full size and items further out shrink. Both scroll overrides let
 * LinearLayoutManager move the views first, then rescale every attached child. Only the axis that
 * matches the orientation gets this treatment, and scales change only when a scroll happens.
 */
package com.jalnetor.purefaithstudio.live3d;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterZoomLayoutManager extends LinearLayoutManager {
    /**
     * Fraction of the half-size over which the shrinking happens; children further than this from
     * the center all get MIN_SCALE.
     */
    private static final float SHRINK_DISTANCE = 0.9F;
    /**
     * Smallest scale a child reaches, at or beyond the SHRINK_DISTANCE point.
     */
    private static final float MIN_SCALE = 0.85F;

    public CenterZoomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (this.getOrientation() == HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state); // get scroll distance
            float mid = getWidth() / 2f; // center of the RecyclerView in px

            float d0 = 0.0f;
            // Worked example: a 1000 px wide list gives mid 500 and d1 450, so a child centered
            // 225 px away scales to 1 + (0.85 - 1) * 225 / 450 = 0.925.
            float d1 = SHRINK_DISTANCE * mid;
            float s0 = 1.0f;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMid = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2f;
                // Clamping to d1 keeps the scale from dropping below MIN_SCALE for children far
                // off center.
                float d = Math.min(d1, Math.abs(mid - childMid));
                float scale = s0 + (MIN_SCALE - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        }
        else {
            // Reports that no distance was consumed on the axis the layout does not scroll.
            return 0;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (this.getOrientation() == VERTICAL) {
            int scrolled = super.scrollVerticallyBy(dy, recycler, state); // get scroll distance
            float mid = getHeight() / 2f;// center of the RecyclerView in px

            float d0 = 0.0f;
            float d1 = SHRINK_DISTANCE * mid;
            float s0 = 1.0f;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMid = (getDecoratedBottom(child) + getDecoratedTop(child)) / 2f;

                // The same clamped linear interpolation as the horizontal case, measured along the
                // height.
                float d = Math.min(d1, Math.abs(mid - childMid));
                float scale = s0 + (MIN_SCALE - s0) * (d - d0) / (d1 - d0);

                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        }
        else {
            return 0;
        }
    }
}
