package com.sellelor.lib;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The engine's side of the light-show page: the user properties the app sets for the page, and the commands the
 * page sends, which it runs on the host screen (the ShowControllerBridge) while one is showing.
 */
public class ShowController {

	private final Map<String, String> jsUserProperties = new LinkedHashMap<String, String>();
	private ShowControllerBridge bridge;

	public synchronized void setBridge(ShowControllerBridge bridge) {
		this.bridge = bridge;
	}

	/** Sets a property of the page's user (a JavaScript value), now and on every later page load. */
	public synchronized void putJsUserProperty(String prop, String jsString) {
		jsUserProperties.put(prop, jsString);
		if (bridge != null) {
			bridge.putJsUserProperty(prop, jsString.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Hands every user property to the page (after it has loaded). */
	public synchronized void installJsUserProperties() {
		if (bridge != null) {
			for (Map.Entry<String, String> property : jsUserProperties.entrySet()) {
				bridge.putJsUserProperty(property.getKey(), property.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Runs one command of the page: a JSON array, the command's name (a ShowControllerBridge method) first, then
	 * its arguments. A command the bridge does not name goes to its handleUnknownJsCommand, name and arguments.
	 */
	public void processCommand(String commandInfo) {
		ShowControllerBridge bridge;
		synchronized (this) {
			bridge = this.bridge;
		}
		if (bridge == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray(commandInfo);
			String[] c = new String[array.length()];
			for (int i = 0; i < c.length; i++) {
				c[i] = array.getString(i);
			}
			if (c.length == 0) {
				return;
			}
			switch (c[0]) {
			case "vibratePhone": bridge.vibratePhone(); break;
			case "positionView": bridge.positionView(c[1], Integer.parseInt(c[2]), Integer.parseInt(c[3]), Integer.parseInt(c[4]), Integer.parseInt(c[5])); break;
			case "setOpacity": bridge.setOpacity(c[1], Double.parseDouble(c[2])); break;
			case "setScreenBrightness": bridge.setScreenBrightness(Double.parseDouble(c[1])); break;
			case "switchToCamera": bridge.switchToCamera(c[1]); break;
			case "takePhoto": bridge.takePhoto(c[1]); break;
			case "stopSong": bridge.stopSong(); break;
			case "pauseSong": bridge.pauseSong(Boolean.parseBoolean(c[1])); break;
			case "scheduleReminderNotification": bridge.scheduleReminderNotification(); break;
			case "reloadLightshowHtml": bridge.reloadLightshowHtml(); break;
			case "showMultiAlert": bridge.showMultiAlert(c[1], c[2], Arrays.copyOfRange(c, 3, c.length)); break;
			case "openUrl": bridge.openUrl(c[1]); break;
			case "showStatusBar": bridge.showStatusBar(Boolean.parseBoolean(c[1])); break;
			default: bridge.handleUnknownJsCommand(c);
			}
		} catch (JSONException e) {
			Log.e("ShowController", "Not a command: " + commandInfo, e);
		} catch (RuntimeException e) {
			Log.e("ShowController", "Bad arguments: " + commandInfo, e);
		}
	}
}
