/*
 * Process-wide entry point that forwards settings and update checks to the FFTEngine for its
 * context. It also routes unrecognized script commands to listeners registered by name. The single
 * instance is built from the first context passed to getInstance and starts an update check when
 * constructed.
 */
package com.sellelor.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhamController {

	private static WhamController instance = null;

    private Map<String, WhamListener> listeners;
    private Context context;

    private WhamController(Context context) {
    	listeners = new HashMap<String, WhamListener>();
        this.context = context;
        checkForLightshowUpdates();
	}

    /**
     * Later calls return the existing instance and ignore their context.
     */
    public static synchronized WhamController getInstance(Context context) {
    	if (instance == null) {
    		instance = new WhamController(context);
    	}

    	return instance;
    }

    public void setUseHttps(boolean useHttps) {
    	FFTEngine fftEngine = FFTEngine.getInstance(context);
    	fftEngine.setUseHttps(useHttps);
    }

    public void setDisableAnalyticsUpload(boolean disableUpload) {
    	FFTEngine fftEngine = FFTEngine.getInstance(context);
    	fftEngine.setDisableAnalyticsUpload(disableUpload);
    }

    public void checkForLightshowUpdates() {
    	FFTEngine fftEngine = FFTEngine.getInstance(context);
    	fftEngine.checkForUpdates();
    }

    public void setLightshowProperty(String prop, String jsString) {
    	FFTEngine fftEngine = FFTEngine.getInstance(context);
    	ShowController showController = fftEngine.getShowController();
    	showController.putJsUserProperty(prop, jsString);
    }

    /**
     * Holds one listener per command; registering the same command again replaces the previous
     * listener.
     */
    public void listenForCommand(String command, WhamListener listener) {
        listeners.put(command, listener);
    }

    public void stopListeningForCommand(String command) {
        listeners.remove(command);
    }

    /**
     * The first element names the command and the rest are copied as its arguments. For example,
     * [flash, red, 2] calls the flash listener with args [red, 2]. An empty list or an
     * unregistered command is ignored.
     */
    public void handleUnknownJsCommand(List<String> cmdAndArgs) {
        if (cmdAndArgs.size() >= 1) {
            String cmd = cmdAndArgs.get(0);
            WhamListener listener = listeners.get(cmd);
            if (listener != null) {
                List<String> args = new ArrayList<String>(cmdAndArgs.subList(1, cmdAndArgs.size()));
                listener.handleCommand(cmd, args);
            }
        }
    }

}
