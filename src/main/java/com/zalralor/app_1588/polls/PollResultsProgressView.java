/*
 * A ProgressBar that, during construction, replaces the background and progress layers of its
 * layered progress drawable with PollBuilder's row background and clipped fill, and redraws after
 * every progress change.
 */
package com.zalralor.app_1588.polls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class PollResultsProgressView extends ProgressBar {
    /**
     * Set after the first updateProgressBar call, so the layer swap is attempted at most once per
     * instance.
     */
    private boolean initialized = false;
    
    public PollResultsProgressView(Context context) {
        super(context);
        updateProgressBar();
    }

    public PollResultsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateProgressBar();
    }

    public PollResultsProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateProgressBar();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Requests a redraw after the superclass stores the new progress, so the replaced progress
        // layer is repainted at its new level.
        invalidate();
    }

    private void updateProgressBar() {
        if (!initialized) {
            Drawable progressDrawable = getProgressDrawable();
            // Only a LayerDrawable has background and progress layer ids to replace; any other
            // progress drawable is left unchanged, and the flag is still set.
            if (progressDrawable != null && progressDrawable instanceof LayerDrawable) {
                LayerDrawable layerProgressDrawable = (LayerDrawable)progressDrawable;
                
                Drawable drawable = PollBuilder.newRowBackground();
                layerProgressDrawable.setDrawableByLayerId(android.R.id.background, drawable);
                // A freshly built drawable has empty bounds and would draw nothing, so it takes
                // the current drawable's bounds.
                drawable.setBounds(progressDrawable.getBounds());
    
                Drawable progress = layerProgressDrawable.findDrawableByLayerId(android.R.id.progress);
                drawable = PollBuilder.newProgressBar();
                // Copying the level keeps any progress already applied: a level of 5000 still
                // fills half the bar after the swap.
                drawable.setLevel(progress.getLevel());
                layerProgressDrawable.setDrawableByLayerId(android.R.id.progress, drawable);
            }
                
            initialized = true;
        }
    }
}
