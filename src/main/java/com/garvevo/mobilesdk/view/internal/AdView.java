package com.garvevo.mobilesdk.view.internal;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;

/**
 * This interface has to be implemented by every custom banner integration to enable banner visibility tracking.
 * 
 *
 */
public interface AdView {
	/**
	 * Notifies the current banner content implementation whether it is viewable.
	 * 
	 * @param isViewable {@code true} if the banner content should be viewable, otherwise {@code false}.
	 */
	public void setViewable(boolean isViewable);
	
	/**
	 * Callback to register the {@link AdViewCallback}.
	 * 
	 * @param ACallback
	 */
	public void setAdViewCallback(AdViewCallback ACallback);

	/**
	 * Returns whether the internal banner implementation is viewable.
	 * 
	 * @return {@code true} if the current banner implementation is viewable, otherwise {@code false}.
	 */
	public boolean isViewable();
	
	/**
	 * Loads the content of the banner for the given type.
	 * 
	 * @param type
	 */
	public void loadContent(int type);
	
	/**
	 * Refreshes the current banner implementation with the given configuration.
	 * 
	 * @param newConfiguration
	 */
	public void refresh(Ad newConfiguration);
	
	/**
	 * 
	 * @return an internal {@link Integer} containing the refresh interval for the current banner implementation.
	 */
	public Integer getRefreshInterval();
	
	/**
	 * Called when the internal banner implementation is removed from it's parent ad container.
	 */
	public void onRemovedFromAdContainer();	
	
	/**
	 * Returns the current {@link AdViewCallback} set on the internal banner implementation.
	 * 
	 * @return The current {@link AdViewCallback} registered.
	 */
	public AdViewCallback getAdViewCallback();

	/**
	 * 
	 * @return the current {@link AdStatus} for the internal banner implementation.
	 */
	public AdStatus getAdStatus();
	
	/**
	 * Enables or disables clicking.
	 * 
	 * @param enable {@code true} if the banner should be clickable, otherwise {@code false}.
	 */
	public void setClickingEnabled(boolean enable);

	/**
	 * Returns the {@link Ad} for the current mediation.
	 * 
	 * @return a {@link Ad} current configuration.
	 */
	public Ad getMediationConfig();
	
	/**
	 * Returns whether the current banner implementation can be stopped.
	 * 
	 * @return {@code true} if the current banner implementation can be stopped, otherwise {@code false}.
	 */
	public boolean canStop();

	/**
	 * Callback method that gets called if the current banner implementation has been added to it's parent {@link ViewGroup}.
	 * 
	 * @param viewGroup the parent {@link ViewGroup} receiving the ad view.
	 */
	public void onAddedToParent(ViewGroup viewGroup);

	/**
	 * Adjusts the current banner implementation to expandable mode or opposite. 
	 * 
	 * @param enabled If {@code true} the current banner implementation becomes expandable otherwise it returns to normal mode.
	 */
	public void setExpandingEnabled(boolean enabled);

	/**
	 * Returns the animation to be applied to the current banner implementation view.
	 * 
	 * @return a type of {@link AdAnimation} for the current transition.
	 */
	public AdAnimation getAdAnimation();

}
