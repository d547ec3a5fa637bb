/*
 * Offers a list of share services for inviting friends. execute checks connectivity, and
 * createDialog builds a single-choice list from the configured service names with icons. Picking
 * an option checks the stored login state for that service: when logged in, invite runs for that
 * service; otherwise the same dialog and index go to an OnSocialClickListener built with the same
 * adapter and RequestCodes.INVITE. invite shows the app invite dialog for "facebook" and starts
 * FriendsInviteList with the service name for any other.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.FriendsInviteList;
import com.zalralor.app_1588.user.UserAccount;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class OnFriendsInviteClickListener extends MoroActionListener {

	private static final int DIALOG_INVITE = 1;
	
	private DialogOptionsListAdapter optionsListAdapter;
	
	private OnSocialClickListener onSocialClickListener;
	
	public OnFriendsInviteClickListener(Activity activity) {
		super(activity);
	}
	
	@Override
	public void execute() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			
		} else {
			createDialog(DIALOG_INVITE).show();
		}		
	}

	public Dialog createDialog(int id) {
		Dialog dialog = null;
		// Adapter and social listener are rebuilt on each call, and the option listener reads
		// optionsListAdapter, so createDialog must run before an option can be picked.
		optionsListAdapter = new DialogOptionsListAdapter(activity);
		
		onSocialClickListener = new OnSocialClickListener(
				activity, optionsListAdapter, RequestCodes.INVITE);
		
		List<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
		for (String option : ConfigManager.get().getShareServices()) {
			// Caption is the service name as configured; its icon is looked up by the lowercased
			// name.
			options.add(optionsListAdapter.new OptionItem(
					option, MenuHelper.getSocialIconResId(
							option.toLowerCase())));
		}
		
		optionsListAdapter.setItems(options);
		
		switch(id) {
		case DIALOG_INVITE:
			dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.invite)
				.setSingleChoiceItems(optionsListAdapter, -1, new OnInviteOptionClickListener())
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.create();
            break;
		}
		
		return dialog;
	}
	
	private class OnInviteOptionClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			
			// whichButton is the index of the chosen row in the adapter.
			DialogOptionsListAdapter.OptionItem option =
					(DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(whichButton);
			
			String service = option.caption.toLowerCase();			
			
			// A service matching none of the four names stays not logged in and goes to the social
			// listener.
			boolean isLoggedIn = false;				
			if ("facebook".equalsIgnoreCase(service)) {
				if (prefMan.getBoolean("isLoggedInFacebook")) {
					isLoggedIn = true;
				}
			} else if ("twitter".equalsIgnoreCase(service)) {
				if (prefMan.getBoolean("isLoggedInTwitter")) {
					isLoggedIn = true;
				}
			} else if ("weibo".equalsIgnoreCase(service)) {
				// "weibo" and "renren" are judged by a stored token and expiry pair, while the
				// other two use a stored boolean.
				if (Utils.isLoggedIn("weibo_token", "weibo_exp")) {
					isLoggedIn = true;
				}
			} else if ("renren".equalsIgnoreCase(service)) {
				if (Utils.isLoggedIn("renren_token", "renren_exp")) {
					isLoggedIn = true;
				}
			} 
			
			if (isLoggedIn) {
				invite(option.caption.toLowerCase());
			} else {
				// The same dialog and row index are forwarded so the social listener acts on the
				// same row of the shared adapter.
				onSocialClickListener.onClick(dialog, whichButton);
			}
			
			// Dismissed in both branches after the choice has been handled.
			dialog.dismiss();
		}		
	}
	
	public void invite(String service) {
		// Compared case-sensitively; the option listener passes a lowercased caption, so
		// "Facebook" from the config still matches.
		if (service.equals("facebook") ) {
			inviteThroughFacebook();
		} else {
			Intent intent = new Intent(App.get(), FriendsInviteList.class);
			// The service name goes to the invite list under the key from IntentExtras.
			intent.putExtra(IntentExtras.get("accountType"), service);
			activity.startActivity(intent);
		}
	}

	public void inviteThroughFacebook() {

		// Used unless the configuration has a K_FACEBOOK row, whose app link value then replaces
		// it.
		String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
		
        DataRow facebookData = ConfigManager.get().getData(R.string.K_FACEBOOK);
		if (facebookData != null) {
			appLinkUrl = facebookData.getValue(R.string.K_FACEBOOK_APP_LINK_URL);
		}
		
		// When the SDK cannot show the invite dialog, nothing is shown and no toast appears.
		if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(activity);

            final CallbackManager callbackManager = CallbackManager.Factory.create();
            appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    MoroToast.makeText(activity.getString(R.string.additions_invite_success), Toast.LENGTH_SHORT);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException e) {
                    MoroToast.makeText(activity.getString(R.string.error_try_again),  Toast.LENGTH_SHORT);
                }
            });
            // The SDK reports the invite result through the CallbackManager, so it is handed to
            // the UserAccount activity; other activities get an error toast and no dialog.
            if (activity instanceof UserAccount) {
                ((UserAccount) activity).setFacebookInviteCallbackManger(callbackManager);
                AppInviteDialog.show(activity, content);
            } else {
                MoroToast.makeText(activity.getString(R.string.error_try_again),  Toast.LENGTH_SHORT);
            }
        }
	}
}
