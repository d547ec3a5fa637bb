/*
 * Creates a fresh MoreButton for every grid cell, without reusing convertView. Each button gets
 * the icon for the tab's controller and the tab's display name. An OnLauncherClickListener given
 * the cell's position handles its click.
 */
package com.zalralor.app_1588;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.app_1588.home.OnLauncherClickListener;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoreButton;

class MoreListAdapter extends AbstractListAdapter {
	
	static final String TAG = MoreListAdapter.class.getName();
	
	MoreListAdapter(Activity activity) {
		super(activity);
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreButton button = new MoreButton(activity);
		DataRow tab = items.get(position);
		
		String controller = tab.getValue(R.string.K_TAB_CONTROLLER);
		String sectionTitle = tab.getValue(R.string.K_TAB_DISPLAY_NAME);
		int iconResId = confMan.getSectionIconResId(controller);
		
		// A negative resource id means no icon is known for the controller, so the app icon is
		// used instead.
		if (iconResId < 0) iconResId = R.drawable.icon;
		button.init(iconResId, sectionTitle);
		button.setOnClickListener(new OnLauncherClickListener(activity, position));
		
		// An alpha of 170 out of 255 makes buttons partly see-through over a background image;
		// without a background they are opaque.
		int alpha = listHasBackground ? 170 : 255;  
		button.setBackgroundDrawable(ThemeManager.FACTORY.newNavigationButtonStates(alpha, true));
		
		return button;
		
	}
}
