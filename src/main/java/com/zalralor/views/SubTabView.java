/*
 * Builds one sub-tab from an inflated layout: a themed background with a separator stroke, a
 * wrapper with highlight states, a top stroke whose colour depends on the theme's tab colour, and
 * a caption on that same colour. Each init call adds another copy of the layout.
 */
package com.zalralor.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.ViewBuilder;

public class SubTabView extends LinearLayout {
    public static final String TAG = SubTabView.class.getName(); 
    
    public SubTabView(Activity context) {
        super(context);
    }
    
    public void init(final CharSequence captionText) {
        // The view ID comes from the caption's hash, so two tabs with equal captions get equal
        // IDs.
        setId(Math.abs(captionText.hashCode()));
                
        int bgColor = ThemeManager.get().getColor(R.string.K_TAB_BACKGROUND_COLOR);
         
        // Inflating against this view with attachToRoot false gives the layout LinearLayout
        // params. The layout is attached later by the addView at the end.
        RelativeLayout subTabLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.sub_tab_view, this, false);

        RelativeLayout content = subTabLayout;
        content.setBackgroundDrawable(ThemeManager.FACTORY.newSeparatorStrokeBackground(bgColor));

        RelativeLayout wrapper = (RelativeLayout) subTabLayout.findViewById(R.id.wrapper);
        wrapper.setBackgroundDrawable(ThemeManager.FACTORY.newTabHighlightStates());

        RelativeLayout stroke = (RelativeLayout) subTabLayout.findViewById(R.id.top_stroke);
        
        // light stroke on dark backgrounds, dark stroke on light ones
        if (GraphicsHelper.getBrightness(bgColor) < 200)
            stroke.setBackgroundColor(GraphicsHelper.changeAlpha(Color.WHITE, ThemeManager.TRANSPARENCY_90));
        else
            stroke.setBackgroundColor(GraphicsHelper.changeAlpha(Color.BLACK, ThemeManager.TRANSPARENCY_90));

        TextView caption = (TextView) subTabLayout.findViewById(R.id.caption);
        ViewBuilder.subTabText(caption, captionText.toString());
        // The caption's background matches the outer tab colour, so the text sits on a solid area.
        caption.setBackgroundColor(bgColor);
        
        addView(subTabLayout);
    }
    
}
