/*
 * The single-method callback through which ad views report VPAIDEvents.
 */
package com.misavo.library.events;

public interface VPAIDEventListener {
	void onEvent(VPAIDEvent event);
}
