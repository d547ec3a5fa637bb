/*
 * Activity that gives the shared web-login flow the Facebook login URL from configuration and a
 * FacebookWebViewClient with this activity as its host. The host callbacks toggle the progress
 * view and close on dismissal. handleLogin shows a logged-in toast and finishes with
 * FACEBOOK_LOGIN_SUCCESS.
 */
package com.zalralor.app_1588.user;

import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.constants.ResultCodes;
import com.zalralor.framework.AbstractWebLogin;
import com.zalralor.helpers.MoroToast;

public class FacebookLogin extends AbstractWebLogin implements FacebookWebViewHost {
	public static final String TAG = FacebookLogin.class.getName();


	@Override
	protected void login() {
	}

	@Override
	protected void handleLoginResult () {

		MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
		// Returns the launching intent, so the caller gets its own extras back with the result.
		setResult(ResultCodes.FACEBOOK_LOGIN_SUCCESS, getIntent());
		finish();
	}
	
	@Override
	protected WebViewClient getWebClient() {
		return new FacebookWebViewClient(this);
	}

	@Override
	protected String getLoginUrl() {
		return confMan.getFacebookLoginUrl();
	}

	@Override
	public void hideProgress() {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleLogin() {
		handleLoginResult();
	}

	@Override
	public void dissmissLogin() {
		finish();
	}
	
}
