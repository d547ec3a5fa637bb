package com.misavo.library.timer;

/**
 * The listener interface for receiving RepeatTimer complete events.
 * The class that is interested in processing a complete event
 * should implement this interface.
 */
public interface TickCompleteListener {
   	
   	/**
	 * Called when RepeatTimer is complete.
	 */
	void onComplete();
}
