package com.zalralor.events;

/** The outcome of a login dialog: state is a message code, arg1 the account type. */
public class LoginEvent {

	public int state;
	public Object arg1;
}
