/*
 * A callback that receives the LoginEvent produced when a login dialog finishes.
 */
package com.zalralor.events;

public interface ILoginDialogListener {

	public void loginDialogFinished(LoginEvent event);
}
