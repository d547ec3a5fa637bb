package com.bridalio;

import android.app.Activity;
import android.content.Intent;

/** Lets the user send a channel's link by mail (or any app that shares text). */
public class LSMailSender {

	public void sendMailLv(Activity activity, String channelFullName, String channelUrl) {
		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("text/plain");
		mail.putExtra(Intent.EXTRA_SUBJECT, channelFullName);
		mail.putExtra(Intent.EXTRA_TEXT, channelFullName + ": " + channelUrl);
		activity.startActivity(Intent.createChooser(mail, channelFullName));
	}
}
