// Stand-in for Brightcove's Android player SDK (not served by any registry): a part of the player that emits
// or listens for events. Only what com.brightcove.player.display.tasks.ProgressUpdateTask uses.
package com.brightcove.player.event;

public interface Component {
}
