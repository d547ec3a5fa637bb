package com.misavo.library.timer;

/**
 * The listener interface for receiving RepeatTimer tick events.
 * The class that is interested in processing a tick event
 * should implement this interface.
 */
public interface TickListener {
   	
   	/**
	 * Called each time RepeatTimer ticks.
	 */
	void onTick();
	
}
