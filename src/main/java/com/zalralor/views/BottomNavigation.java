/*
 * Builds a tab bar from the configured tab data. init stretches the bar to the parent's width and
 * inflates one button for each tab, up to four, then adds a More button when the config has more
 * tabs than that. Each tab button takes its label from a built-in section title resource when one
 * matches, otherwise from the configured display name. Its icon comes from the section icon
 * resource, or falls back to the app icon. The tab whose controller maps to currentSection is
 * shown pressed. Both constructors prepare the inflater, so init can be called right after
 * construction.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1588.More;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.OnLauncherClickListener;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;

import java.util.Hashtable;
import java.util.List;

public class BottomNavigation extends LinearLayout {

	public static final String TAG = BottomNavigation.class.getName();
	
	private Activity activity;
	private LayoutInflater mInflater;

	
	public BottomNavigation(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		initialize();
	}
	
	public BottomNavigation(Activity activity) {
		super(activity);
		this.activity = activity;
		initialize();
	}	
	
	/**
	 * currentSection must not be null, because equals is called on it. Each call appends new
	 * buttons to any that are already there.
	 */
	public void init(String currentSection) {
		
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layout);

		Hashtable <String, String>sections = ConfigManager.get().getControllerToSectionMap();
		
		List<DataRow> tabsData = ConfigManager.get().getTabData();
		
		int i = 0;
		int maxMenuItems = 4;
		
		for (DataRow data : tabsData) {
			String controller = data.getValue(R.string.K_TAB_CONTROLLER);
			String iconText = data.getValue(R.string.K_TAB_DISPLAY_NAME).trim();
			// A controller missing from the map gives null, which never equals currentSection, so
			// that tab is not marked current.
			if (currentSection.equals(sections.get(controller))) {
				makeButton(i++, controller, iconText, false, true);
			} else {
				makeButton(i++, controller, iconText, false, false);
			}
			
			// The check runs after the increment, so with six tabs the loop stops once indexes 0
			// to 3 are built.
			if (i == maxMenuItems) {
				break;
			}
		}

		// Only four tabs fit in the bar; any further tabs are reached through "More".
		
		if (tabsData.size() > maxMenuItems) {
			// The More button receives index 4 here, but makeButton only uses the index for tab
			// buttons.
			makeButton(i++, "", "", true, false);
		}
		
	}
	
	private void makeButton(int index, String controller, String iconText, boolean isMoreButton, boolean isCurrent){
		
		LinearLayout buttonView = (LinearLayout) mInflater.inflate(R.layout.navbar_button, this, false);

		TextView text = (TextView)buttonView.findViewById(R.id.text);
		ImageView image = (ImageView)buttonView.findViewById(R.id.icon);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Weight 1 on every container makes the buttons share the bar's space equally.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);		
		LinearLayout container = new LinearLayout(activity);
		text.setTextColor(Color.parseColor("#FFDDDDDD"));
		text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		text.setLines(1);
		text.setSingleLine(true);
		text.setTextSize(10.5f);
		container.setLayoutParams(layout);

		if (isMoreButton){
			text.setText(R.string.more);
			image.setImageResource(R.drawable.more);
			buttonView.setOnClickListener(new MoreButtonClickListener());
		} else {
			// A result above -1 is a string resource for this name; otherwise the configured text
			// is shown unchanged.
			int sectionNameResId = ConfigManager.get().getDefaultSectionTitleResId(iconText);
			if (sectionNameResId > -1){
				text.setText(sectionNameResId);
			}
			else{
				text.setText(iconText);
			}
			
			int resId = ConfigManager.get().getSectionIconResId(controller);
			// A negative id means the section has no configured icon.
			if (resId < 0){
				resId = R.drawable.icon;
			}
			
			image.setImageResource(resId);

			buttonView.setOnClickListener(new OnLauncherClickListener(this.activity, index));
		}

		buttonView.setBackgroundDrawable(ThemeManager.FACTORY.newNavigationButtonStates(170, false));

		if (isCurrent) {
			// The pressed state marks the current tab; nothing here clears it later.
			buttonView.setPressed(true);
		}

		container.addView(buttonView);
		this.addView(container);
		
	}
	
	private void initialize() { 
	    // The inflater comes from the application context given by App.get(), not from the
	    // activity.
	    mInflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	} 

	private class MoreButtonClickListener implements OnClickListener {
		public void onClick(View v) {	
			Intent intent = new Intent(App.get(), More.class);
			activity.startActivity(intent); 
		}
	}
}
