/*
 * Declares the operations that controller logic calls on its host to drive playback: starting,
 * pausing and stopping content and ads, switching between them, reporting preparation, errors and
 * completion, toggling fullscreen, registering player listeners and showing or hiding progress.
 */
package com.garvevo.mobilesdk.vast.controller;

import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.player.AdPlayer;
import com.garvevo.mobilesdk.vast.player.VideoPlayerListener;

import java.util.List;
import java.util.Map;

public interface GarvevoVideoControllerCallback {

	void setMidrollConfigs(boolean isFirstTimePlay, int contentPosition);

	void playAd();

	void setNonLinearAds(Map<Long, List<Ad>> nonLinearAds);

	void launchBrowser(String url);

	void stopAd();

	void playContent();

	void pauseContent();

	void stopContent();

	void switchToAd(Ad ad);

	void switchToContent(boolean waitForPrepare);

	void onPrepared();

	void onError();

	void onCompletion();

	void triggerFullscreen(boolean isFullscreen);

	void registerContentVideoListener(VideoPlayerListener videoListener);

	/**
	 * Takes the AdPlayer's own listener type rather than VideoPlayerListener, so ad and content
	 * players report through separate interfaces.
	 */
	void registerAdVideoListener(AdPlayer.AdPlayerListener videoListener);

	void onAdFullscreenStateChanged(boolean state);

	void showProgress();

	void hideProgress();
}
