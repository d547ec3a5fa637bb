/*
 * Fetches a URL with an HTTP GET and passes the response body stream to a delegate, or passes the
 * exception to the delegate's failure callback. requestData runs the fetch either on the caller's
 * thread or on a new thread. Delegate callbacks therefore arrive on whichever thread made the
 * request.
 */
package com.bridalio;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

public class LSHttpConnection 
{
	Object additionalInfo;
	LSHttpConnectionDelegate delegate;
    String url;
    byte [] data;
    
    public void setAdditionalInfo(Object info)
    {
    	additionalInfo = info;
    }
    
    /**
     * Every response, whatever its status code, goes to connectionReceivedData. Only thrown
     * exceptions reach connectionDataReceivingFailed. With no delegate set, both outcomes are
     * dropped.
     */
    public void requestDataInternal()
    {
    	try
    	{
    		DefaultHttpClient httpclient = new DefaultHttpClient();
    		// the system's HTTP proxy, as Android's DefaultHttpClient uses it
    		httpclient.setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
    		HttpGet httpget = new HttpGet(url);

    		HttpResponse response = httpclient.execute(httpget);
    		HttpEntity entity = response.getEntity();
    		if (delegate!=null)
    		{
    			// The delegate gets the open body stream and reads it itself. additionalInfo
    			// returns whatever the caller set. A response with no entity throws here and is
    			// reported as a failure.
    			delegate.connectionReceivedData(this, entity.getContent(), additionalInfo);
    		}
    	}
    	catch (IOException e)
    	{
    		if (delegate!=null)
    		{
    			delegate.connectionDataReceivingFailed(this, e);
    		}
    	}
    	catch (Exception e)
    	{
    		if (delegate!=null)
    		{
    			delegate.connectionDataReceivingFailed(this, e);
    		}
    	}
    }
    
    public void requestData(boolean async)
    {
    	if (!async)
    	{
    		requestDataInternal();
    	}
    	else
    	{
    		Thread getDataThread = new Thread() 
    		{
                @Override
                public void run() 
                {
                	requestDataInternal();
                }
            };
            
            getDataThread.start();
    	}
    }
    
}
