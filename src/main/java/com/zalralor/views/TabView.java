/*
 * Builds one main tab by inflating the tab layout, giving the tab and its bottom stroke themed
 * state backgrounds, and setting the caption. Each init call adds another copy of the layout.
 */
package com.zalralor.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.ViewBuilder;

public class TabView extends LinearLayout {
    public static final String TAG = TabView.class.getName(); 
    
    public TabView(Activity context) {
        super(context);
    }
    
    public void init(final CharSequence captionText) {
        
        LayoutInflater inflater = LayoutInflater.from(getContext());
        
        // The ID comes from the caption's hash, so equal captions give equal IDs. Padding is
        // cleared so the inflated layout fills the tab.
        setId(Math.abs(captionText.hashCode()));
        setPadding(0,0,0,0);
        
        ThemeManager.get().getColor(R.string.K_TAB_BACKGROUND_COLOR);
        
        RelativeLayout tabLayout = (RelativeLayout) inflater.inflate(R.layout.tab_view, this, false);
        
        RelativeLayout content = tabLayout;
        content.setBackgroundDrawable(ThemeManager.FACTORY.newTabStates());
        
        RelativeLayout stroke = (RelativeLayout) tabLayout.findViewById(R.id.bottom_stroke);
        // The bottom stroke takes its own highlight states, separate from the tab's background
        // states.
        stroke.setBackgroundDrawable(ThemeManager.FACTORY.newTabHighlightStates());
        
        TextView caption = (TextView) tabLayout.findViewById(R.id.caption);
        ViewBuilder.tabText(caption, captionText.toString());
        
        addView(tabLayout);
        
    }
    
}
