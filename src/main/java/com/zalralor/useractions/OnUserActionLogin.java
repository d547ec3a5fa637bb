package com.zalralor.useractions;

/**
 * Declares callbacks for login and logout that receive a user identifier.
 */
public interface OnUserActionLogin extends MoroActionCallback {

	void onUserLoginSuccessfully(String userId);
	void onUserLogoutSuccessfully(String userId);
}
