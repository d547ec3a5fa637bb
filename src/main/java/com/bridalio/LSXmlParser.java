/*
 * Parses channel and video XML with DOM into values for an LSXmlParserDelegate. Each get method
 * parses its input stream on a new thread. It then reports through parsingDone, with a result and
 * a tag naming the request, or through parsingFailed. getChannelShort and getChannels instead log
 * errors and still call parsingDone. All threads share the single DocumentBuilder built in the
 * constructor. The delegate must be set before any call, because the callbacks use it unchecked.
 */
package com.bridalio;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LSXmlParser 
{
	LSTimeConverter timeConveter;
	DocumentBuilderFactory dbf;
	DocumentBuilder db;
	
	Object additionalInfo = "";
	LSXmlParserDelegate delegate;
	
	LSXmlParser()
	{
		// If the factory or builder cannot be built, the error is only logged. db or timeConveter
		// is then left null, and later parses throw on first use.
		try
		{
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			timeConveter = new LSTimeConverter();
		} 
		catch (Exception e) 
	    {
	    	Log.e(this.getClass().getName(), e.getMessage());
	    }
	}
	
	public void setAdditionalInfo(Object info)
	{
		additionalInfo = info;
	}
	
	public void setDelegate(LSXmlParserDelegate newDelegate)
	{
		delegate = newDelegate;
	}
	
	public void getChannelShort(final InputStream inputStream)
	{
		Thread getChannelShortThread = new Thread() 
		{
			public void run()
			{
				// The reply is "true <fullName>" when at least one channel element exists,
				// otherwise "false emptyname". An empty fullName attribute is also replaced by
				// emptyname, so something always follows the flag.
				String fullName = "emptyname";
				boolean parse = false;
				
				try
				{
					Document doc = db.parse(inputStream);
					Element docElement = doc.getDocumentElement();
					
					NodeList chanNodes = docElement.getElementsByTagName("channel");
					
					if (chanNodes.getLength() > 0)
				 	{
						// Set before the attribute is read. Once a channel element is found, the
						// reply starts with true even if closing the stream throws afterwards.
						parse = true;
				 		Element e = (Element)chanNodes.item(0);
				 		fullName = e.getAttribute("fullName");
				 		if (fullName.equals(""))
				 		{
				 			fullName = "emptyname";
				 		}
				 	}
					
					inputStream.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				if (parse)
				{
					delegate.parsingDone("true "+fullName, "channelshort");
				}
				else
				{
					delegate.parsingDone("false "+fullName, "channelshort");
				}
				
			}
		};
		
		getChannelShortThread.start();
	}
	
	public void getChannelInfo(final InputStream inputStream)
	{
		Thread getChannelInfoThread = new Thread() 
		{
			public void run()
			{
				try
				{
					LSChannelInfo info = new LSChannelInfo();
					// parse stays false, and the other fields stay unset, when the document has no
					// channel element. Only the first channel element is read.
					info.parse = false;
					
					Document doc = db.parse(inputStream);
					Element docElement = doc.getDocumentElement();
					
					NodeList chanNodes = docElement.getElementsByTagName("channel");
					
					if (chanNodes.getLength() > 0)
				 	{
				 		Element e = (Element)chanNodes.item(0);
				 		
				 		// Each optional child is read only when present, taking the text of its
				 		// first match. A present but empty element has no first child and throws,
				 		// which leads to parsingFailed.
				 		if (e.getElementsByTagName("title").getLength() != 0)
				 		{
				 			info.fullName  = e.getElementsByTagName("title").item(0).getFirstChild().getNodeValue();
				 		}
				 			
				 		if (e.getElementsByTagName("ls:shortName") .getLength() != 0)
				 		{
				 			info.shortName = e.getElementsByTagName("ls:shortName").item(0).getFirstChild().getNodeValue();
				 		}
				 			
				 		if (e.getElementsByTagName("link").getLength() != 0)
				 		{
				 			info.link = e.getElementsByTagName("link").item(0).getFirstChild().getNodeValue();
				 		}
				 		
				 		if (e.getElementsByTagName("category").getLength() != 0)
				 		{
				 			info.category = e.getElementsByTagName("category").item(0).getFirstChild().getNodeValue();
				 		}
				 		
				 		if (e.getElementsByTagName("language").getLength() != 0)
				 		{
				 			info.language = e.getElementsByTagName("language").item(0).getFirstChild().getNodeValue();
				 		}
				 		
				 		if (e.getElementsByTagName("description").getLength() > 0)
				 		{
				 			info.description = e.getElementsByTagName("description").item(0).getFirstChild().getNodeValue();
				 		}

				 		// ls:isLive is required: when it is missing, item(0) is null and the
				 		// exception goes to parsingFailed. Boolean.parseBoolean yields true only
				 		// for "true", ignoring case.
				 		info.isLive = Boolean.parseBoolean(e.getElementsByTagName("ls:isLive").item(0).getFirstChild().getNodeValue());
				 		info.parse = true;
				 	}
					
					delegate.parsingDone(info, "channelinfo");
					inputStream.close();
				}

			    catch (Exception e) 
			    {
			    	delegate.parsingFailed(e);
			    }
			}
		};
		
		getChannelInfoThread.start();
	}
	
	public void getChannelVideos(final InputStream inputStream)
	{
		Thread getChannelVideosThread = new Thread() 
		{
			public void run()
			{
				try
				{
					ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
					Document doc = db.parse(inputStream);
					Element docElement = doc.getDocumentElement();
					NodeList vidNodes = docElement.getElementsByTagName("item");
					// Every item must have title, media:content with a duration attribute, guid,
					// pubDate and ls:isMobileCompatible. Otherwise the whole request fails and no
					// list is reported.
					for(int i = 0; i < vidNodes.getLength(); i++)
			 		{
			 			VideoItem recordedVideo = new VideoItem();
			 			Element e = (Element)vidNodes.item(i);
			 			recordedVideo.name = e.getElementsByTagName("title").item(0).getFirstChild().getNodeValue();
			 			
			 			Element duration = (Element)e.getElementsByTagName("media:content").item(0);
			 			// duration is in seconds with a fraction, so "90.0" becomes "00:01:30". A
			 			// value with no "." throws and fails the request.
			 			recordedVideo.clipDuration = timeConveter.convertTime(duration.getAttribute("duration"));
			 				
			 			recordedVideo.guid = e.getElementsByTagName("guid").item(0).getFirstChild().getNodeValue();
			 			recordedVideo.recorded = e.getElementsByTagName("pubDate").item(0).getFirstChild().getNodeValue();
			 			recordedVideo.description = "Recorded on " + recordedVideo.recorded;
			 			
			 			// The thumbnail is optional; without it, thumbnailURL is left unset.
			 			if (e.getElementsByTagName("media:thumbnail").getLength() > 0)
			 			{
			 				Element containThumb = (Element)e.getElementsByTagName("media:thumbnail").item(0);
			 				recordedVideo.thumbnailURL = containThumb.getAttribute("url");
			 			}

			 			recordedVideo.mobileCompatible = e.getElementsByTagName("ls:isMobileCompatible").item(0).getFirstChild().getNodeValue();
			 				
		 				// Only items flagged exactly "true" are kept, in document order, so the
		 				// list may be shorter than the feed.
		 				if (recordedVideo.mobileCompatible.equals("true"))
		 					videos.add(recordedVideo);
			 		}
					
					delegate.parsingDone(videos, "channelVideos");
					inputStream.close();
				}

			    catch (Exception e) 
			    {
			    	delegate.parsingFailed(e);
			    }
			}
		};
		
		getChannelVideosThread.start();
	}
	
	public void getLiveVideoLink(final InputStream inputStream)
	{
		Thread getLiveVideoLinkThread = new Thread() 
		{
			public void run()
			{
				String videoLink = "";
				String isLive = "";
				
				try
				{
					Document doc = db.parse(inputStream);
					Element docElement = doc.getDocumentElement();
					
					NodeList chanNodes = docElement.getElementsByTagName("channel");
					
					if (chanNodes.getLength() > 0)
				 	{
				 		Element e = (Element)chanNodes.item(0);
				 		// Both ls:androidUrl and ls:isLive must be present in the first channel
				 		// element. With no channel element, the reply is just a single space.
				 		videoLink = e.getElementsByTagName("ls:androidUrl").item(0).getFirstChild().getNodeValue();
				 		isLive = e.getElementsByTagName("ls:isLive").item(0).getFirstChild().getNodeValue();
				 	}
					
					inputStream.close(); 

					// The link and the live flag travel as one space-separated string under the
					// tag livevideolink.
					delegate.parsingDone(videoLink + " " + isLive, "livevideolink");
				}

			    catch (Exception e) 
			    {
			    	delegate.parsingFailed(e);
			    }
			}
		};
		
		getLiveVideoLinkThread.start();
	}
	
	public void getRecordedVideoLink(final InputStream inputStream)
	{
		Thread getRecordedVideoLinkThread = new Thread() 
		{
			public void run()
			{
				String videoLink = "";
				
				try
				{
					Document doc = db.parse(inputStream);
					Element docElement = doc.getDocumentElement();
					
					NodeList chanNodes = docElement.getElementsByTagName("channel");
					
					if (chanNodes.getLength() > 0)
				 	{
				 		Element e = (Element)chanNodes.item(0);
				 		// Only the first channel's ls:androidUrl is used; with no channel element,
				 		// the reply is an empty string.
				 		videoLink = e.getElementsByTagName("ls:androidUrl").item(0).getFirstChild().getNodeValue();
				 	}
					
					delegate.parsingDone(videoLink, "recordedvideolink");
				} 
				
				catch (Exception e)
				{
					e.printStackTrace();
					delegate.parsingFailed(e);
				}
			}
		};
		
		getRecordedVideoLinkThread.start();
	}
	
	/**
	 * Copies twenty attributes of a channel element into a Channel. DOM getAttribute returns an
	 * empty string for a missing attribute, so no field is null and sorting by shortName never
	 * meets null.
	 */
	private Channel channelFromEntry(Element e)
	{
		Channel channel = new Channel();
		channel.category = e.getAttribute("category");
		channel.categoryid = e.getAttribute("categoryid");
		channel.currentViewers = e.getAttribute("currentViewers");
		channel.description = e.getAttribute("description");
		channel.fullName = e.getAttribute("fullName");
		channel.id = e.getAttribute("id");
		channel.isPro = e.getAttribute("isPro");
		channel.isFeatured = e.getAttribute("isfeatured");
		channel.language = e.getAttribute("language");
		channel.languageid = e.getAttribute("languageid");
		channel.live = e.getAttribute("live");
		channel.logoURL = e.getAttribute("logoURL");
		channel.shortName = e.getAttribute("shortName");
		channel.tags = e.getAttribute("tags");
		channel.totalVM = e.getAttribute("totalVM");
		channel.vmThisMonth = e.getAttribute("vmThisMonth");
		channel.vmThisWeek = e.getAttribute("vmThisWeek");
		channel.vmToday = e.getAttribute("vmToday");
		channel.isMobileReady = e.getAttribute("isMobileReady");
		channel.isFeaturedVOD = e.getAttribute("isFeaturedVOD");
		return channel;
	}
	
	public void getChannels(final InputStream inputStream)
	{
		Thread getChannelsThread = new Thread() 
		{
			public void run()
			{
				// Created before parsing, so a parse error still reports an empty list through
				// parsingDone rather than parsingFailed.
				ArrayList<Channel> channels = new ArrayList<Channel>(); 
				
				try
				{
					Document doc = db.parse(inputStream);
					Element docElement = doc.getDocumentElement();
					
					NodeList chanNodes = docElement.getElementsByTagName("channel");
					
					if (chanNodes.getLength() > 0)
					{
						for(int i = 0; i < chanNodes.getLength(); i++)
			 			{
			 				Element e = (Element)chanNodes.item(i);
			 				Channel newChannel = channelFromEntry(e);
			 				channels.add(newChannel);
			 			}
						
						sortChannels(channels);
					}
					
				   
					inputStream.close(); 
					
					
					
				}
			    catch (Exception e) 
			    {
			    	Log.e(this.getClass().getName(), e.getMessage());
			    }
				
				// The tag is "channels " plus additionalInfo, for example "channels 3" after
				// setAdditionalInfo(3).
				delegate.parsingDone(channels, "channels " + additionalInfo);
			}
		};
		
		getChannelsThread.start();
	}
	
	private Comparator<Channel> comparator = new Comparator<Channel>() {

        @Override
        public int compare(Channel object1, Channel object2) 
        {
                // Case-insensitive order, so "abc" sorts before "Abd" and "ABC" ties with "abc".
                // Collections.sort is stable, so ties keep document order.
                return object1.shortName.compareToIgnoreCase(object2.shortName);
        }

	};
	
	private void sortChannels(ArrayList<Channel> channels)
	{
		Collections.sort(channels, comparator);
	}
}
