/*
 * Lists the player states; VideoPlayerFSM starts in INIT and moves between them by its rules.
 */
package com.garvevo.mobilesdk.vast.player;

public enum VideoState {
    INIT,
    PLAYING,
    PAUSED,
    FINISHED,
    PLAYING_FULLSCREEN,
    PAUSED_FULLSCREEN,
    GOING_TO_FULLSCREEN,
    CLOSING_FULLSCREEN;
}
