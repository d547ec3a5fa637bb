/*
 * Builds a help screen of explanatory boxes with buttons for the profile, inviting friends and
 * sharing the app; a check-in box appears only when check-in services are configured. Buttons are
 * wired to Runnables that delegate to listener objects created in onCreate. onActivityResult
 * routes results from the share, invite and check-in flows back to those listeners, using the
 * accountType extra to choose the account.
 */
package com.zalralor.app_1588.recentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.UserAccount;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnCheckinClickListener;
import com.zalralor.useractions.OnFriendsInviteClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ShareSection;

public class RecentActivityHelp extends AbstractActivityII {
	public static final String TAG = RecentActivityHelp.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_activity_help);
		
		configActionBar(getString(R.string.help));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		// A semi-transparent backdrop keeps the text readable over a background image.
		if (hasBackgroundImage()) {
			findViewById(R.id.scrollview).setBackgroundDrawable(
					ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
		
		// Created before the invite button is wired, because inviteFriends reads this field when
		// tapped.
		inviteClickListener = new OnFriendsInviteClickListener(this);
		
		HeaderTextView header = (HeaderTextView) findViewById(R.id.use_app_header);
		header.setText(R.string.use_this_app);
		
		createLoginBox();
		createInviteBox();
		
		LinearLayout btnHolder = (LinearLayout) findViewById(R.id.button_container);
		btnHolder.setPadding(0, 0, 0, 0);
		
		MoroButton button = (MoroButton) findViewById(R.id.my_profile_button);
		ViewBuilder.button(button, getString(R.string.my_profile), viewProfile);

		button = (MoroButton) findViewById(R.id.invite_button);
		ViewBuilder.button(button, getString(R.string.invite_friends), inviteFriends);
		
		// The check-in box is set up only when at least one check-in service is configured.
		if (confMan.getCheckinServices().size() > 0) {
			createCheckinBox();
			
		}
		
		ShareSection shareSection = (ShareSection) findViewById(R.id.share_app_section);
		shareSection.init(shareRunnable);
		// shareRunnable reads this field when it runs, so it only has to be set before the user
		// taps share.
		shareClickListener = new OnShareClickListener(this, confMan.getAppId(), "item");
		shareClickListener.setShareTitle(confMan.getAppName());
	}
	
	private void createLoginBox() {
		View container = findViewById(R.id.login_container);
		ViewBuilder.helpContentBox(container, 
				R.drawable.ab_account_icon_light, 
				getString(R.string.activity_help_login_text));
	}
	
	private void createInviteBox() {
		View container = findViewById(R.id.invite_container);
		ViewBuilder.helpContentBox(container, 
				R.drawable.invite_icon_light, 
				getString(R.string.activity_help_invite_text));
	}
	
	private void createCheckinBox() {
		View container = findViewById(R.id.checkin_container);
		ViewBuilder.helpContentBox(container, 
				R.drawable.ab_checkin_icon_light, 
				getString(R.string.activity_help_checkin_text));
	}

	private Runnable shareRunnable = new Runnable() {
		public void run() {
			shareClickListener.execute();
		}
	};

	private Runnable inviteFriends = new Runnable() {
		public void run() {
			inviteClickListener.execute();
		}
	};

	/**
	 * When offline, this shows a toast and stops. Otherwise CLEAR_TOP with SINGLE_TOP reuses an
	 * existing UserAccount in the task and removes the activities above it.
	 */
	private Runnable viewProfile = new Runnable() {
		public void run() {
			if (!Utils.isNetworkUp()) {
				MoroToast.makeText(R.string.not_available_offline, 
						Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				return;
			}
			Intent intent = new Intent(context, UserAccount.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String shareType;
		switch (requestCode) {
        case RequestCodes.SHARE:
        	// Results marked tracked or failed are ignored. If the user is logged in and an
        	// account type came back, a non-empty type triggers a social share, and the break
        	// skips email tracking. Every other result is tracked as an email share.
        	if (resultCode != ResultCodes.SHARE_TRACKED
        			&& resultCode != ResultCodes.SHARE_FAILED) {
        		if (Utils.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
	        		shareType = data.getStringExtra(IntentExtras.get("accountType"));
	    			if (!Utils.isEmpty(shareType)) {
	    				shareClickListener.socialShare(shareType);
	    			}
	    			break;
                }
        		ShareActionHelper.trackShare(confMan.getAppId(), "Email");
        	}
        	break;
        case RequestCodes.INVITE:
        	// Unlike the other cases, the account type is passed on without an emptiness check.
        	if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
        		shareType = data.getStringExtra(IntentExtras.get("accountType"));
				inviteClickListener.invite(shareType);
			}
        	break;
        case RequestCodes.CHECKIN:
        	// This case does nothing while checkinClickListener is null or no account type was
        	// returned.
        	if (checkinClickListener != null && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
        		shareType = data.getStringExtra(IntentExtras.get("accountType"));
				if (!Utils.isEmpty(shareType)) {
					checkinClickListener.checkin(shareType);
				}
        	}
        	break;
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
	
	private OnFriendsInviteClickListener inviteClickListener;
	private OnCheckinClickListener checkinClickListener;
	private OnShareClickListener shareClickListener;
}
