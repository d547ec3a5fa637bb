/*
 * Downloads and filters two kinds of channel list, all live and featured, and keeps the latest
 * list of each. reloadChannelsOfType starts an HTTP request tagged with the type number, and the
 * stream goes to LSSaxXmlParser. parsingDone filters the parsed channels by type, replaces the
 * stored list and tells the delegate with "channels". Callers then read the results through
 * getChannelsOfType, channelAtIndexOfType and channelsCountOfType. The delegate must be set before
 * reloading, because network failures and finished parses both call it.
 */
package com.bridalio;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

public class LSChannelsController implements LSHttpConnectionDelegate, LSXmlParserDelegate{
	
	
	/**
	 * Requests up to 10000 channels of every type in one page, with an isMobileReady filter in the
	 * query; parsingDone then keeps only the live ones.
	 */
	private static final String ALL_CHANNELS = "http://channelguide.api.bridalio.com/programguide?" +
			"method=getChannels&affiliateId=YOUR_AFFILIATE_ID&applicationKey=" +
			"YOUR_APPLICATION_KEY&pageNumber=1&resultsPerPage=10000&channelType=ALL&filters=isMobileReady=true";
	
	private static final String FEATURED_CHANNELS = "http://channelguide.api.bridalio.com/programguide?method" +
			"=getChannels&affiliateId=YOUR_AFFILIATE_ID&applicationKey=YOUR_APPLICATION_KEY" +
			"&pageNumber=1&resultsPerPage=10000&channelType=FEATURED";

	/**
	 * Type codes. Any other value gives a null list from getChannelsOfType and zero from
	 * channelsCountOfType.
	 */
	public static int CT_ALL_LIVE = 1;
	public static int CT_FEATURED = 2;
	
	
	LSChannelsControllerDelegate delegate;
	
	private ArrayList<Channel> m_channelsAllLive;
	private ArrayList<Channel> m_channelsFeatured;
	
	long startTime, endTime;
	
	
	

	public LSChannelsController()
	{
		m_channelsAllLive = new ArrayList<Channel>();
		m_channelsFeatured = new ArrayList<Channel>();
	}
	
	public void reloadChannelsOfType(int type)
	{	
		LSHttpConnection httpConnection = new LSHttpConnection();
		httpConnection.delegate = this;
		if (type == CT_ALL_LIVE)
			httpConnection.url = ALL_CHANNELS;
		if (type == CT_FEATURED)
			httpConnection.url = FEATURED_CHANNELS;
		// The type travels as decimal text, for example "2", and connectionReceivedData parses it
		// back.
		httpConnection.setAdditionalInfo(""+type);
		httpConnection.requestData(true);
	}
	
	/**
	 * Returns the stored list itself. Callers see later clearChannelsOfType calls, but after a
	 * reload the field points to a new list and earlier references keep the old one.
	 */
	public ArrayList<Channel> getChannelsOfType(int type)
	{
		if (type == CT_ALL_LIVE)
			return m_channelsAllLive;
		if (type == CT_FEATURED)
			return m_channelsFeatured;
		return null;	
	}
	
	public void clearChannelsOfType(int type)
	{
		if (type == CT_ALL_LIVE)
			m_channelsAllLive.clear();
		if (type == CT_FEATURED)
			m_channelsFeatured.clear();
	}
	
	
	public void setDelegate (LSChannelsControllerDelegate in_delegate)
	{
		delegate = in_delegate;
	}
	
	/**
	 * Gives null for an out-of-range index or an unknown type instead of throwing.
	 */
	public Channel channelAtIndexOfType(int index, int type)
	{
		Channel returnChannel = null;
		if (type == CT_ALL_LIVE)
			if (index >= 0 && index < m_channelsAllLive.size())
				returnChannel = m_channelsAllLive.get(index);
		if (type == CT_FEATURED)
			if (index >= 0 && index < m_channelsFeatured.size())
				returnChannel = m_channelsFeatured.get(index);
		
		return returnChannel; 
	}
	
	public int channelsCountOfType(int type)
	{
		int count = 0; 
		
		if (type == CT_ALL_LIVE)
			count = m_channelsAllLive.size();
		if (type == CT_FEATURED)
			count = m_channelsFeatured.size();
		
		return count; 
	}
	
	//http connection delegate methods
	@Override
	public void connectionReceivedData(LSHttpConnection connection, InputStream stream, Object info) {
		// A null stream is ignored and the delegate is not called.
		if (stream != null) {
    		int type = Integer.parseInt((String)info);
    		applyReceivedDataForChannelsType(stream, type);
    	}
	}
	
	private void applyReceivedDataForChannelsType(InputStream stream, int type)
	{
		try
		{ 	
			// Start time for the parsing-duration log written in parsingDone.
			startTime = System.currentTimeMillis();
			
			LSSaxXmlParser xmlParser = new LSSaxXmlParser();
			xmlParser.setDelegate(this);
			// Passes the type on so that parsingDone can tell which list to replace.
			xmlParser.setAdditionalInfo(""+type);
			xmlParser.getChannels(stream);
		
		}catch (Exception ex){
			// Exceptions here are only logged; the delegate is not told.
			Log.e(getClass().getName(), ex.getMessage());
		}
	}
	
	@Override
	public void connectionDataReceivingFailed(LSHttpConnection connection, Exception ex) {
		// Network failures reach the delegate, while parse failures in parsingFailed are only
		// logged.
		delegate.dataTransferFailed(ex);
		
		Log.e(getClass().getName(), ex.getMessage());
			
	}
	

	//xml parser delegate method
	
	@Override
	public void parsingFailed(Exception exception) {
		Log.e("channels controller error", exception.getMessage());
	}
	

	@Override
	public void parsingDone(Object array, Object additionalInfo) {
		// additionalInfo is expected as space-separated words, "channels" and then the type. For
		// example, "channels 2" gives type 2, the featured list. Any other first word skips
		// straight to the timing log.
		String info[] = (((String) additionalInfo).split(" "));
		
		if (info[0].equals("channels"))
        {
            int type = Integer.parseInt(info[1]);
            
            ArrayList <Channel> arrayWithChannels = (ArrayList <Channel>) array;
           
            ArrayList<Channel> channelsInner = new ArrayList<Channel>();
            
            for (int i = 0; i < arrayWithChannels.size(); i++)
            {
               Channel c_channel = arrayWithChannels.get(i);
                
                boolean verification = false;
               
                // All-live keeps only channels whose live is exactly "true".
                if (type == CT_ALL_LIVE)
                {
                    if (c_channel.live.equals("true")) 
                        verification = true;
                }
                else if (type == CT_FEATURED)
                {
                    // Featured keeps live mobile-ready channels and non-live channels marked
                    // isFeaturedVOD. A channel with live "false" and isFeaturedVOD "true" is kept;
                    // one with live "true" and isMobileReady "false" is dropped.
                    if (c_channel.live.equals("true") && c_channel.isMobileReady.equals("true"))
                        verification = true;
                   
                 
                    if(c_channel.live.equals("false") && c_channel.isFeaturedVOD.equals("true")) 
                        verification = true;
                }
               
                
                if (verification == true) 
                    channelsInner.add(c_channel);
            }
            
           
            // The stored list is replaced, not appended to, so each reload holds only its own
            // result.
            if (type == CT_ALL_LIVE)
                m_channelsAllLive = channelsInner;
            if (type == CT_FEATURED)
                m_channelsFeatured = channelsInner;
            
            delegate.dataTransferDone("channels");
        }
		
		// Logs the time from applyReceivedDataForChannelsType to here at error level, whether or
		// not a list was replaced.
		endTime = System.currentTimeMillis();
		Log.e("Parsing speed", ""+ (endTime - startTime));
		
	}
	
	
}
