// Stand-in for Brightcove's Android player SDK (not served by any registry): the player's event bus, as far as
// ProgressUpdateTask uses it.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
	void emit(String eventType, Map<String, Object> properties);
}
