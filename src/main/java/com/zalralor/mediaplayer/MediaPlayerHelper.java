/*
 * Wraps the shared MediaPlayerService so player layouts can control playback without holding the
 * service themselves. The service is fetched lazily from MediaPlayerTask and cached once found.
 * Every wrapper first calls updateMediaPlayerService(), and while no service exists it does
 * nothing or returns a neutral value such as null, 0, "", false or IDLE. Observer registration
 * goes straight to the service's static methods, so it does not depend on the cached instance.
 */
package com.zalralor.mediaplayer;

import android.util.Log;
import android.widget.SeekBar;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.models.DataRow;

import java.util.List;

public class MediaPlayerHelper{

    public static final String TAG = MediaPlayerHelper.class.getName();

    private MediaPlayerService mediaPlayerService;

    public MediaPlayerHelper(){

        updateMediaPlayerService();
    }

    void registerObserver(IMediaPlayerObserver observer){

        MediaPlayerService.registerObserver(observer);
    }

    void unRegisterObserver(IMediaPlayerObserver observer){

        MediaPlayerService.unRegisterObserver(observer);
    }

    /**
     * Repeats the lookup on each call until a service is found, then keeps that instance. Returns
     * whether one is available.
     */
    private boolean updateMediaPlayerService(){
        
        if(mediaPlayerService == null){
            mediaPlayerService = MediaPlayerTask.getMediaStreamer();
        }
        
        return mediaPlayerService != null;
    }

    void clearPlaylist(){

        if(updateMediaPlayerService()){
            mediaPlayerService.clearPlayList();
        }
    }

    void addPlaylist(List<DataRow> items){

        if(updateMediaPlayerService()){
            mediaPlayerService.addPlaylist(items);
        }
    }

    void startStreaming(){

        if(updateMediaPlayerService()){
            mediaPlayerService.startStreaming();
        }
    }

    void startStreaming(DataRow item){

        if(updateMediaPlayerService()){
            mediaPlayerService.startStreaming(item);
        }
    }

    void stopStreaming(){

        // Stopping is routed through destroy with kill set, not through a separate stop call on
        // the service.
        destroy(true);
    }

    void pause(){

        if(updateMediaPlayerService()){
            mediaPlayerService.pause();
        }
    }

    void destroy(boolean kill){

        if(updateMediaPlayerService()){
            mediaPlayerService.destroy(kill);
        }
    }

    void next(){
        // Behaves the same as playNextItem() below, with added logging before and after the
        // service check.
        Log.i(TAG, "--play next");
        if(updateMediaPlayerService()){
            Log.i(TAG,"--play next - playNextItem");
            mediaPlayerService.playNextItem();
        }
    }

    DataRow getCurrentPlayingItem(){

        return updateMediaPlayerService() ? mediaPlayerService.getCurrentPlayingItem() : null;
    }

    public int getPlaylistCount(){

        // Returns 0 both when no service exists and when the service has no playlist.
        if(updateMediaPlayerService()){
            List<DataRow> playlist = mediaPlayerService.getCurrentPlaylist();
            if(playlist != null){
                return playlist.size();
            }
        }

        return 0;
    }

    // ///////////////////////////////////////
    // MEDIASTREAMER WRAPPER METHODS
    // ///////////////////////////////////////

    String getCurrentTitle(){

        // On an MPEG stream a non-empty ShoutCast title is used; otherwise the current item's
        // K_TITLE is used. If no item is playing, calling getValue on null throws, the exception
        // is logged, and "" is returned, the same result as when the service is missing.
        try{
            if(updateMediaPlayerService()){
                return (mediaPlayerService.getMpegStream() && !mediaPlayerService.getShoutCastSongTitle().isEmpty())
                        ? mediaPlayerService.getShoutCastSongTitle()
                        : mediaPlayerService.getCurrentPlayingItem().getValue(R.string.K_TITLE);
            }
        } catch(Exception e){
            Log.w(TAG, "", e);
        }

        return "";
    }

    int getProgress(int progressState){
        // MPEG streams always report 0. Otherwise the given value passes through unchanged, for
        // example 40 stays 40, and the same happens when no service exists.
        return updateMediaPlayerService() && mediaPlayerService.getMpegStream() ? 0 : progressState;
    }

    boolean isPlaying(){
        
        return updateMediaPlayerService() ? mediaPlayerService.isPlaying() : false;
    }

    void playNextItem(){

        if(updateMediaPlayerService()){
            mediaPlayerService.playNextItem();
        }
    }

    void seek(int progress){
        
        if(updateMediaPlayerService()){
            mediaPlayerService.seekTo(progress);
        }
    }

    public void seek(SeekBar seekBar){

        // Seeks only while playing and only to positions above 0, so moving the bar to 0 has no
        // effect.
        if(updateMediaPlayerService() && mediaPlayerService.isPlaying()){
            int newPos = seekBar.getProgress();
            if(newPos > 0){
                mediaPlayerService.seekTo(newPos);
            }
        }
    }

    MediaPlayerStates getPlayerState(){

        return updateMediaPlayerService() ? mediaPlayerService.getPlayerState() : MediaPlayerStates.IDLE;
    }

    void togglePlay(){
        
        if(updateMediaPlayerService()){
            // Paused resumes, idle starts streaming and playing pauses. Any other state that is
            // not playing is left unchanged.
            if(!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED){
                mediaPlayerService.resume();
            } else if(!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.IDLE){
                mediaPlayerService.startStreaming();
            }else if(mediaPlayerService.isPlaying()){
                mediaPlayerService.pause();
            }
        } 
    }

    String getElapsedTime(){

        return updateMediaPlayerService() ? mediaPlayerService.getElapsedTime() : "";
    }

    int getProgress(){

        return updateMediaPlayerService() ? mediaPlayerService.getProgress() : 0;
    }
}
