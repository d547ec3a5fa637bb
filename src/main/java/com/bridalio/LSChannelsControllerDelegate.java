/*
 * Callbacks from LSChannelsController: "channels" after a list is replaced, or the exception from
 * a failed request.
 */
package com.bridalio;

public interface LSChannelsControllerDelegate {
 
	public void dataTransferDone(Object data);
    public void dataTransferFailed(Exception ex);
    
}
