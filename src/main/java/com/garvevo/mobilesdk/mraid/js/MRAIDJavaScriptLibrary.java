package com.garvevo.mobilesdk.mraid.js;

/**
 * Builds the calls into the ad's script bridge (js/ormma_bridge.js) that notify the ad of changes and errors.
 */
public class MRAIDJavaScriptLibrary {

	/**
	 * @param properties a JavaScript object literal of the changed properties, e.g. "{ viewable: true }"
	 */
	public static String getFireChangeEventJS(String properties) {
		return "window.ormmaview.fireChangeEvent(" + properties + ");";
	}

	public static String getFireErrorEventJS(String message, String action) {
		return "window.ormmaview.fireErrorEvent('" + escape(message) + "', '" + escape(action) + "');";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'");
	}
}
