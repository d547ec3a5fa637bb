package com.garvevo.mobilesdk.view.internal;

import android.view.View;

/**
 * Callback interface for the different ad states that happen inside the display of an ad.
 * 
 *
 */
public interface AdViewCallback {
	/**
	 * Called when a new view has been loaded within the current banner implementation.
	 * 
	 * @param adView the {@link AdView} for the current banner implementation.
	 */
	public void adViewDidLoad(AdView adView);
	
	/**
	 * Called when loading a view within the current banner implementation has failed for some reason.
	 * 
	 * @param adView the {@link View} for the current banner implementation.
	 * @param e the {@link Exception} thrown notifying for this error.
	 */
	public void adViewDidFailLoading(View adView, Exception e);
	
	/**
	 * Called when the {@link AdView} leaves the application.
	 *
	 */
	public void onLeave();
	
	/**
	 * Called when a view from the current banner implementation has been shown to the user.
	 * 
	 * @param adView the {@link View} for the current banner implementation.
	 */
	public void adViewDidShow(View adView);
	
	/**
	 * Called when a view from the current banner implementation has been closed.
	 * 
	 * @param adView the {@link View} for the current banner implementation.
	 */
	public void adViewDidClose(View adView);
	
	/**
	 * Called when a view from the current banner implementation has been hidden.
	 * 
	 * @param adView the {@link View} for the current banner implementation.
	 */
	public void adViewDidHide(View adView);
	
	/**
	 * Called when a full sized interstitial has been dismissed.
	 * 
	 * @param adView the {@link View} for the current banner implementation.
	 */
	public void onInterstitialDismiss(View adView);
	
	/**
	 * Called to notify that the view has been resized to the supplied parameters.
	 * 
	 * @param adView the {@link View} for the current banner implementation.
	 * @param width the resized width.
	 * @param height the resized height.
	 */
	public void adViewDidResize(View adView, int width, int height);
	
	/**
	 * Notifies when the current view of the banner implementation expands.
	 * 
	 * @param adView the {@link View} for the current banner implementation.
	 */
	public void adViewDidExpand(View adView);
	
	/**
	 * Adds the given view to the dummy layout.
	 * 
	 * @param adView the {@link View} to add.
	 */
	public void addViewToDummyLayout(View adView);
	/**
	 * Removes the given view from the dummy layout.
	 * 
	 * @param adView the {@link View} to remove.
	 */
	public void removeViewFromDummyLayout(View adView);
	
	/**
	 * Notifies when the playback has begun in the current banner implementation.
	 * 
	 * @param adView the {@link View} for the current banner implementation.
	 */
	public void adViewStartedVideoPlayback(View adView);
	
	/**
	 * Notifies when the playback has finished in the current banner implementation.
	 * 
	 * @param adView the {@link View} for the current banner implementation.
	 */
	public void adViewFinishedVideoPlayback(View adView);
}
