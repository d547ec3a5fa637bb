package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Interface implemented by classes that are used to observe the {@link MediaPlayerService}.
 */
public interface IMediaPlayerObserver {
    
    public void handleProgressChanged(int progress, String time);
    void handleStateChanged(MediaPlayerStates state);
    /**
     * This overload announces a state change without passing the new state.
     */
    void handleStateChanged();
    public void handleNetworkStateChanged(boolean available);
}
