package com.zalralor.events;

/** An OnDataReadyListener that ignores every callback; subclasses override what they need. */
public class OnDataReadyAdapter implements OnDataReadyListener {

	public void onDataReady(Object data) {
	}

	public void onDataReady(Object data, String tag) {
	}

	public void onDataReady(Object data, String tag, Object arg) {
	}

	public void onDataError(Exception e) {
	}

	public void onDataError(Exception e, String tag) {
	}

	public void onDataError(Exception e, String tag, Object arg) {
	}
}
