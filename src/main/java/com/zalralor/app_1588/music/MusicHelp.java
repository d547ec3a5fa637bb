/*
 * Shows the music help screen: a header, a help box about music matching, and a section for
 * sharing the app. onCreate sets the layout, action bar and background, then builds the two
 * sections in order.
 */
package com.zalralor.app_1588.music;

import android.os.Bundle;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.ShareSection;

public class MusicHelp extends AbstractActivityII {
	public static final String TAG = MusicHelp.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.music_help);
	  	configActionBar(getString(R.string.help));
	  	ViewBuilder.windowBackground(findViewById(R.id.window_container));
	  	super.initBackground();
	  	
	  	if (hasBackgroundImage()) {
			findViewById(R.id.scrollview).setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
	  	
	  	HeaderTextView useApp = (HeaderTextView)findViewById(R.id.use_app_header);
	  	useApp.setText(getString(R.string.use_this_app));
	  	createMusicMatchingBox();
	  	createShareAppSection();
	}
	
	/**
	 * The two help strings are joined with a blank line between them and shown beside a checkmark
	 * icon.
	 */
	private void createMusicMatchingBox() {
	    String info = Strings.build(new String[] {
	    	getString(R.string.music_matching_info), "\n", "\n", getString(R.string.music_matching_icon_info)
	    });
	    ViewBuilder.helpContentBox(findViewById(R.id.music_matching_container), R.drawable.checkmark_icon_light, info);
	}
	
	/**
	 * The share listener is built from the app id and name in the configuration, with the share
	 * type "app".
	 */
	private void createShareAppSection() {
		final OnShareClickListener listener = new OnShareClickListener(this, confMan.getAppId(), "app");
		listener.setShareTitle(confMan.getAppName());
		ShareSection section = (ShareSection)findViewById(R.id.share_app_section);
		// The section runs the listener when it is used.
		section.init(new Runnable() {
			public void run() {
				listener.execute();
			}});
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
}
