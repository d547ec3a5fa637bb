package com.garvevo.mobilesdk.vast.player;

/**
 * This enum represents the status of the video play. Useful for knowing when the video starts, ends or for quartile tracking.
 */
public enum VideoProgress {
    /**
     * Declaration order is not playback order, so ordinal() cannot be used to compare progress.
     */
    START,
    MIDPOINT,
    END,
    FIRSTQUARTILE,
    THIRDQUARTILE
}
