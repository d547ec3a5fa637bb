package com.zalralor.constants;

/**
 * 
 * Constants for the different states of media playback.
 * 
 */
public enum MediaPlayerStates {
    /**
     * ordinal() and compareTo follow declaration order, so reordering these constants changes
     * both.
     */
    PLAYING, 
    PAUSED, 
    COMPLETED, 
    REFRESH_TITLE, 
    LOADING,
    IDLE, 
    DESTROYED, 
    PLAY_NEXT, 
    SHOW_NEXT, 
    HIDE_NEXT 
}
