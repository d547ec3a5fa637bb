/*
 * Opens the UserProfile screen for the stored user id when an avatar view or a list item is
 * tapped, passing the nickname as the title when there is one. An empty id does nothing, and when
 * the network is down a toast is shown instead.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.UserProfile;
import com.zalralor.constants.IntentExtras;

/** Opens the profile of the user whose avatar was tapped (titled with the nickname when known). */
public class OnAvatarClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final Activity activity;
	private final String userId;
	private final String nick;

	public OnAvatarClickListener(Activity activity, String userId) {
		this(activity, userId, null);
	}

	/**
	 * The deviceId argument is stored and sent as the user id.
	 */
	public OnAvatarClickListener(Activity activity, String deviceId, String nick) {
		this.activity = activity;
		this.userId = deviceId;
		this.nick = nick;
	}

	public void onClick(View v) {
		if (Utils.isEmpty(userId)) {
			return;
		}
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
			return;
		}
		Intent intent = new Intent(activity, UserProfile.class);
		intent.putExtra(IntentExtras.get("userId"), userId);
		if (!Utils.isEmpty(nick)) {
			intent.putExtra(IntentExtras.get("title"), nick);
		}
		activity.startActivity(intent);
	}

	/**
	 * Position and id are ignored, so every row shows the single user given to this listener.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onClick(view);
	}
}
