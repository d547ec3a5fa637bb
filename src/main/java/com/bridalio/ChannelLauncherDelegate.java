/*
 * Callbacks ChannelLauncher uses to deliver a parsed Channel, or the exception from a failed
 * request or parse.
 */
package com.bridalio;

public interface ChannelLauncherDelegate {
	public void channelInformationReceived(Object channelInfo);
	public void channelInformationOnError(Exception exception);
}
