package com.zalralor.mediaplayer;

/**
 * Made to easy out declaring only a publicly accessible status for audio layouts
 */
public interface IMediaPlayerLayout {
    
    /**
     * Layouts report, and through setWasPlaying store, whether audio was playing.
     */
    boolean wasPlaying();
    
    void setWasPlaying(boolean wasPlaying);
    
    void updateMusicSettings();
    
    void setLayoutVisibility(int visibility);
    
    void cleanup();
    
    void loadSettings();
    
    void attach();

    void getUpdates();
}
