/*
 * Lifecycle and callback contract that every ad provider implements for its host activity.
 */
package com.zalralor.adnetwork;

public interface IAdNetwork {

    public void requestAd();
    public void pause();
	public void resume();
    public void adReceived();
    public void adFailed();
    public void destroy();
}
