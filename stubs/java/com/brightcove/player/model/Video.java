// Stand-in for Brightcove's Android player SDK (not served by any registry): the video being played. Nothing of
// it is read here; ProgressUpdateTask hands it on in its progress events.
package com.brightcove.player.model;

public class Video {
}
