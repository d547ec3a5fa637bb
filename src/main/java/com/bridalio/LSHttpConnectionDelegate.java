/*
 * Callback for LSHttpConnection: one method receives the response body stream, the other receives
 * the exception.
 */
package com.bridalio;

import java.io.InputStream;

public interface LSHttpConnectionDelegate 
{
	public void connectionReceivedData(LSHttpConnection connection, InputStream data, Object additionalInfo);
	public void connectionDataReceivingFailed(LSHttpConnection connection, Exception ex);
}
