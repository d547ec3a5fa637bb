package com.zalralor.app_1588.gcm;

/**
 * 
 * Configuration for Google C2DM
 * 
 * 
 *
 */
public final class Config {

	/**
	 * Handed to GCMBaseIntentService by the GCMIntentService constructor. The constants below are
	 * the keys under which onMessage reads its extras.
	 */
	public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	* Intent's extra that contains the message to be displayed.
	*/
	public final static String C2DM_MESSAGE_EXTRA = "message";

	/**
	* Intent's extra that contains the title of the message.
	*/
	public final static String C2DM_TITLE_EXTRA = "title";
	
	/**
	* Intent's extra that contains the action of the message.
	*/
	public final static String C2DM_ACTION_EXTRA = "action";
			
	/**
	* Intent's extra that contains the queue id of the message.
	*/
	public final static String C2DM_QUEUE_ID = "queue_id";

	/**
	* Intent's extra that contains the account name.
	*/
	public final static String C2DM_ACCOUNT_EXTRA = "account_name";
}
