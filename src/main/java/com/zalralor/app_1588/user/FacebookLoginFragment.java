/*
 * Dialog-fragment form of the same web login: configuration supplies the URL and
 * FacebookWebViewClient calls back through the host methods. On success it optionally shows a
 * toast, dismisses itself and reports a facebook LoginEvent to the listener.
 */
package com.zalralor.app_1588.user;

import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.events.LoginEvent;
import com.zalralor.framework.AbstractLoginDialogFragment;
import com.zalralor.helpers.MoroToast;

public class FacebookLoginFragment extends AbstractLoginDialogFragment implements FacebookWebViewHost {
	public static final String TAG = FacebookLoginFragment.class.getName();


	@Override
	protected void login() {
	}

	@Override
	protected void handleLoginResult () {

		if (showLoginConfirmation) {
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
		}
		// Dismissed before the listener hears of it; with no listener set, the login still
		// completes but nothing is notified.
		dismiss();
        if (listener != null) {
			LoginEvent event = new LoginEvent();
			event.state = 106;
			event.arg1 = "facebook";
			listener.loginDialogFinished(event);
        }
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
		dismiss();
	}
	
}
