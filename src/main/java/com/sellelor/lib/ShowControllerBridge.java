/*
 * Declares the operations a show controller calls on its host. These cover phone vibration,
 * JavaScript evaluation and unrecognized script commands, user properties, and view placement,
 * opacity, brightness and camera. They also cover song playback, reminders, reloading or leaving
 * the show, alerts, URLs and the status bar.
 */
package com.sellelor.lib;

public interface ShowControllerBridge {
	void vibratePhone();

	void handleUnknownJsCommand(String[] args);

	String evalJs(String js, boolean sync);

	void installJsUserProperties();
	void putJsUserProperty(String prop, byte[] jsonEncodedValue);

	void positionView(String view, int paddingLeft, int marginTop, int width, int height);
	void setOpacity(String view, double opacity);
	void setScreenBrightness(double brightness);
	void switchToCamera(String view);
	void takePhoto(String filename);

	void continuePlayingSong(String unescapedName, double songPosn);
	void stopSong();
	void pauseSong(boolean val);
	void setSongVolume(double vol);

	void scheduleReminderNotification();
	void reloadLightshowHtml();
	void quitShowMode();

	void showMultiAlert(String title, String label, String[] options);
	void openUrl(String url);
	void showStatusBar(boolean visible);
}
