package com.zalralor.events;

/**
 * Receives the result of a data request (DataAccess): the model, or the error that stopped it.
 * The tag is the feed type; the last argument is the caller's own object handed back.
 */
public interface OnDataReadyListener {

	public void onDataReady(Object data);

	public void onDataReady(Object data, String tag);

	public void onDataReady(Object data, String tag, Object arg);

	public void onDataError(Exception e);

	public void onDataError(Exception e, String tag);

	public void onDataError(Exception e, String tag, Object arg);
}
