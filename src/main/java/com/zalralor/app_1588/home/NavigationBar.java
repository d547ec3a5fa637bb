/*
 * Builds the bottom navigation bar for the core edition only. init styles the container and
 * creates a BottomNavigation, initializes it for the section on a background thread, and then
 * posts back through a Handler to add it to the container. In every other case the container is
 * hidden.
 */
package com.zalralor.app_1588.home;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.views.BottomNavigation;

public class NavigationBar {

	public static final String TAG = NavigationBar.class.getName();

	private String section;
	private LinearLayout navigationContainer;
	private BottomNavigation bottomNavigation;
	private Activity activity;
	/**
	 * A Handler made without arguments uses the looper of the thread that constructs this object,
	 * so navigBarReady runs on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable navigBarReady = new Runnable() {

		@Override
		public void run() {
			navigationContainer.addView(bottomNavigation);
		}
	};

	public NavigationBar(Activity activity, String section, LinearLayout container) {
		this.section = section;
		this.navigationContainer = container;
		this.activity = activity;
	}

	public void init() {
		ConfigManager confMan = ConfigManager.get();  
		if (confMan != null && confMan.isCore()) {
			navigationContainer.setBackgroundDrawable(createBackground());
			bottomNavigation = new BottomNavigation(activity);
			ThreadFactory.newThread(new Runnable() {

				@Override
				public void run() {
					// init runs on the worker thread, and the view is added to the container only
					// after it returns.
					bottomNavigation.init(section);
					handler.post(navigBarReady);
				}
			}, Strings.build(new String[] { TAG, "->", "constructor" })).start();
		}
		else {
			navigationContainer.setVisibility(View.GONE);
		}
	}

	private GradientDrawable createBackground() {
		// The theme's navigation bar color is shifted by getHsvChange with -0.3; both gradient
		// stops use it, giving a flat fill with a 1-pixel dark border.
		int color = GraphicsHelper.getHsvChange(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR), -.3F);
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setStroke(1, 0xFF111111);
		return mDrawable;	
	}

}
