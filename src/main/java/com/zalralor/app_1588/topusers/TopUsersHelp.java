/*
 * Builds a static help screen with a header, two icon-and-text boxes explaining points and badges,
 * and a section for sharing the app. Each box is filled by ViewBuilder.helpContentBox from a
 * drawable and a description string. When the theme provides a background image, the scroll view
 * gets a semi-transparent drawable over it. The share section runs an OnShareClickListener
 * configured with the app's id and name.
 */
package com.zalralor.app_1588.topusers;

import android.os.Bundle;
import android.view.View;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.ShareSection;

/**
 * help screen shown when the info menu of {@link TopUsers} is pressed.
 * 
 */
public class TopUsersHelp extends AbstractActivityII {
	public static final String TAG = TopUsersHelp.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_users_help);
		configActionBar(getString(R.string.help));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		// The overlay is added only with a background image; otherwise the scroll view keeps its
		// layout background.
		if (hasBackgroundImage()) {
			findViewById(R.id.scrollview).setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
		
		HeaderTextView useApp = (HeaderTextView)findViewById(R.id.use_app_header);
		useApp.setText(getString(R.string.use_this_app));
		
		createEarnPointsBox();
		createEarnBadgesBox();
		createShareAppSection();
	}
	
	private void createEarnPointsBox() {
		View container = findViewById(R.id.earn_points_container);
		ViewBuilder.helpContentBox(container, R.drawable.points_icon_light, 
				getString(R.string.earn_points_desc));
	}
	
	private void createEarnBadgesBox() {
		View container = findViewById(R.id.earn_badges_container);
		ViewBuilder.helpContentBox(container, R.drawable.badges_icon_light, 
				getString(R.string.earn_badges_desc));
	}
	
	private void createShareAppSection() {
		// "app" is the share type passed to the listener. The listener is final so the Runnable
		// below can capture it.
		final OnShareClickListener listener = new OnShareClickListener(this, confMan.getAppId(), "app");
		listener.setShareTitle(confMan.getAppName());
		
		ShareSection section = (ShareSection)findViewById(R.id.share_app_section);
		// The section receives a plain Runnable, so a tap in it just runs the listener's execute.
		section.init(new Runnable() {
			public void run() {
				listener.execute();
			}
		});
	}

	@Override
	protected String getBackgroundImageUrl() {
		// Uses the K_MORE_BG theme key, not the top-users background.
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
}
