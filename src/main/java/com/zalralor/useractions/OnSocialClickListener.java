/*
 * Handles a click in a dialog of social options. It takes the option at the clicked position from
 * the adapter and lower-cases its caption. That caption is passed as the account type to the
 * SocialAccounts screen, which is started for result with the caller's request code, and then the
 * dialog is dismissed.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalralor.app_1588.user.SocialAccounts;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DialogOptionsListAdapter;

public class OnSocialClickListener implements DialogInterface.OnClickListener {

	private Activity activity;
	private DialogOptionsListAdapter optionsListAdapter;
	private int requestCode = RequestCodes.COMMENT;
	
	public OnSocialClickListener(Activity activity, DialogOptionsListAdapter optionsListAdapter, int requestCode) {
		this.activity = activity;
		this.optionsListAdapter = optionsListAdapter;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onClick(DialogInterface dialog_, int whichButton) {
		DialogOptionsListAdapter.OptionItem option = (DialogOptionsListAdapter.OptionItem)optionsListAdapter.getItem(whichButton);
		// The lower-cased caption is the account type, so changing a caption changes the value the
		// account screen receives.
		String optionCaption = option.caption.toLowerCase();
		
		Intent intent = new Intent(App.get(), SocialAccounts.class);
		intent.putExtra(IntentExtras.get("accountType"), optionCaption);
		activity.startActivityForResult(intent, requestCode);
		
		dialog_.dismiss();
	}
	
}
