/*
 * Fetches one channel's page by name and turns it into a Channel for the caller.
 * channelInfoRequest starts an HTTP request tagged "channelinfo". connectionReceivedData hands the
 * stream to LSXmlParser, and parsingDone copies the parsed LSChannelInfo into a new Channel and
 * passes it to the delegate. Network and parse failures both reach the delegate's
 * channelInformationOnError, so setDelegate must be called before any request.
 */
package com.bridalio;

import android.app.Activity;

import java.io.InputStream;

public class ChannelLauncher implements LSHttpConnectionDelegate, LSXmlParserDelegate {

	ChannelLauncherDelegate delegate;
	Channel selectedChannel;
	LSXmlParser xmlParser;
	
	/**
	 * Must run before anything that uses resources or images: it creates the ResourseParser helper
	 * and the static image loader shared through LSImageManager.
	 */
	public ChannelLauncher(Activity controller)
	{
		ResourseParser.createParcelHelper(controller);
		xmlParser = new LSXmlParser();
		LSImageManager.imageLoader = new ImageLoader(controller.getApplicationContext());
	}
	

	public void channelInfoRequest(String channelName)
	{  		    	
		// The name is wrapped in an x on each side and placed in the host name, so "abc" gives the
		// host label "xabcx".
		String url = "http://x"+channelName+"x.api.channel.bridalio.com/2.0/channelpage";
		LSHttpConnection channelInfo = new LSHttpConnection();
		channelInfo.delegate =  this;
		channelInfo.url = url;
		// The tag comes back as the info argument of connectionReceivedData, which acts only on
		// "channelinfo".
		channelInfo.setAdditionalInfo("channelinfo");
		channelInfo.requestData(true);
	}
		
	
	public void setDelegate(ChannelLauncherDelegate in_delegate)
	{
		delegate = in_delegate;
	}


	//Xml parser delegate methods
	@Override
	public void parsingDone(Object array, Object additionalInfo) {
        if(((String)additionalInfo).equals("channelinfo"))
        {
            LSChannelInfo in_channelInfo = (LSChannelInfo) array;
            
            // The flag is cleared after copying, so the same LSChannelInfo object arriving again
            // is not delivered twice.
            if (in_channelInfo.parse == true)
            {
                
                Channel  c_channel= new Channel();
                
                c_channel.fullName = in_channelInfo.fullName;
                c_channel.shortName = in_channelInfo.shortName;
                c_channel.category = in_channelInfo.category;
                c_channel.description = in_channelInfo.description;
                c_channel.language = in_channelInfo.language;
                // Stored as "true" or "false" to fit Channel's String fields.
                c_channel.live = String.valueOf(in_channelInfo.isLive);
                
                in_channelInfo.parse = false;
                
                selectedChannel = c_channel;
                delegate.channelInformationReceived((Object) selectedChannel);
            }
        }
	}

	@Override
	public void parsingFailed(Exception exception) {
		delegate.channelInformationOnError(exception);
	}

	
	// Http connection delegate methods
	@Override
	public void connectionReceivedData(LSHttpConnection connection, InputStream stream, Object info) {
		if (((String)info).equals("channelinfo")){
			xmlParser.setDelegate(this);
			xmlParser.getChannelInfo(stream);
    	}
	}
	
	@Override
	public void connectionDataReceivingFailed(LSHttpConnection connection, Exception ex) {
		delegate.channelInformationOnError(ex);
	}
	

}
