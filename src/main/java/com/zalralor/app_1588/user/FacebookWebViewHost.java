package com.zalralor.app_1588.user;

/**
 * A screen that shows the Facebook login pages driven by {@link FacebookWebViewClient}.
 */
public interface FacebookWebViewHost {

	public void hideProgress();

	public void showProgress();

	public void handleLogin();

	public void dissmissLogin();
}
