package com.garvevo.mobilesdk.view.internal;

import android.view.View;

import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.mraid.MRAIDController;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

/**
 * Callback interface used to notify an Ad class that a particular mraid action has been executed.
 * 
 *
 */
public interface MRAIDViewCallback {
	
	/**
	 * Opens a specific URL link through the system.
	 * 
	 * @param mraidURL the URL link to be opened.
	 */
	public void open(String mraidURL);
	
	/**
	 * Closes the current processing MRAID ad.
	 */
	public void close();
	
	/**
	 * Hides the current processing MRAID inline ad.
	 */
	public void hide();
	
	/**
	 * Shows the current processing MRAID ad.
	 */
	public void show();
	
	/**
	 * Expands the mraid view.
	 * 
	 * @param properties the dimensions to be applied when executing the expand method.
	 * @param intent the mraid expanded intent to be executed.
	 * @param expandProperties the expand properties as defined in the mraid specification.
	 */
	public void expand(MRAIDController.Dimensions properties, final String intent, ExpandProperties expandProperties);
	
	/**
	 * Resizes the mraidview according to the parameters received.
	 * 
	 * @param width the width to resize to.
	 * @param height the height to resize to.
	 */
	public void resize(final int width, final int height);
	
	/**
	 * Announces the desired use of a custom close view.
	 * 
	 * @param useCustomClose a boolean either enabling or removing custom close handling.
	 */
	public void onUseCustomCloseFired(boolean useCustomClose);
	
	/**
	 * Plays the video from the given source.
	 * 
	 * @param intent the URL to be set as the source for the video to be played.
	 * @param properties the intial properties to be applied to the video playback.
	 */
	public void playVideo(final String intent, MRAIDVideoPlayer.VideoPlaybackProperties properties);
	
	/**
	 * Used to call and execute a specific javascript from executing it from inside the web view.
	 * 
	 * @param javascript the javascript to be executed.
	 */
	public void injectJavaScript(final String javascript);
	
	/**
	 * Called by the mraid controller if an error has occured during executing a MRAID ad
	 * 
	 * @param message
	 */
	public void onError(String message);
	
	/**
	 * Returns the size of the mraid view.
	 * 
	 * @return a string containing the values for width and height of the mraid view.
	 */
	public String getSize();
	
	/**
	 * Add a javascript interface to the mraidview.
	 * 
	 * @param object
	 * @param url
	 */
	public void addJavascriptInterface(final Object object, final String url);
	
	/**
	 * Returns the current state that the mraidview is in.
	 * 
	 * @return the current state
	 */
	public String getViewState();
	
	/**
	 * Returns the root view that will be displayed.
	 * 
	 * @return the root {@link View} that will be displayed. 
	 */
	public View getView();
	
	/**
	 * Returns whether the mraid view is visible.
	 * 
	 * @return {@code true} if the mraid view is visible, otherwise {@code false}.
	 */
	public boolean isMRAIDViewVisible();
}
