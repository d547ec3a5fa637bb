/*
 * Parses a channel list with a streaming SAX parser on a background thread. ChannelHandler builds
 * one Channel per channel element from its attributes. getChannels then sorts the list by short
 * name ignoring case, closes the stream, and gives the list to the delegate tagged "channels "
 * plus additionalInfo. The delegate must be set first, because the callback runs on the new thread
 * with no null check.
 */
package com.bridalio;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LSSaxXmlParser 
{
	LSTimeConverter timeConveter;
	
	/**
	 * Appended to the callback tag, so setAdditionalInfo(2) produces the tag "channels 2".
	 */
	Object additionalInfo = "";
	LSXmlParserDelegate delegate;
	
	public void setAdditionalInfo(Object info)
	{
		additionalInfo = info;
	}
	
	public void setDelegate(LSXmlParserDelegate newDelegate)
	{
		delegate = newDelegate;
	}
	
	private Comparator<Channel> comparator = new Comparator<Channel>() {

        @Override
        public int compare(Channel object1, Channel object2) 
        {
                // When a channel lacks a shortName attribute, Attributes.getValue returns null and
                // this call throws. getChannels catches that and reports an empty list.
                return object1.shortName.compareToIgnoreCase(object2.shortName);
        }

	};
	
	private void sortChannels(ArrayList<Channel> channels)
	{
		Collections.sort(channels, comparator);
	}
	
	public void getChannels(final InputStream inputStream)
	{
		Thread thread = new Thread() 
		{
			public void run()
			{
				// Starts empty and is replaced only after parsing and sorting succeed, so a
				// failure still reaches the delegate as an empty list.
				ArrayList<Channel> result = new ArrayList<Channel>();
				try
			      {
			         //get SAX Parser Factory
			         SAXParserFactory spf = SAXParserFactory.newInstance();
			         // ChannelHandler matches on localName, which SAX fills in only for a
			         // namespace-aware parser.
			         spf.setNamespaceAware(true);
			         //get new SAXParser
			         SAXParser sp = spf.newSAXParser();
			         //get XMLReader from the SAXParser
			         XMLReader xr = sp.getXMLReader();
			         //create a new DefaultHandler and apply to the XMLReader
			         ChannelHandler channelHandler = new ChannelHandler();
			         xr.setContentHandler(channelHandler);
			         // parse the input stream
			         xr.parse(new InputSource(inputStream));
			         
			         sortChannels(channelHandler.channels);
			         inputStream.close();
			         result = channelHandler.channels;
			      }
			      catch (Exception e) 
			      {
			    	  System.out.println("XML Pasing Excpetion = " + e);
			      }
			      // Reached both after success and after any caught exception, and it runs on the
			      // parsing thread.
			      delegate.parsingDone(result, "channels " + additionalInfo);
				
			}
		};
		
		thread.start();
	}
	
	/**
	 * Collects Channel objects during a SAX parse. The list is created when a response element
	 * opens, so channel elements must come after one. A second response element starts a fresh
	 * list and drops the earlier channels.
	 */
	public class ChannelHandler extends DefaultHandler
	{
		// ===========================================================
	   // Fields
	   // ===========================================================
	   
	   Boolean currentElement = false;
	   String currentValue = null;
	   ArrayList<Channel> channels = null;
	   
	   // ===========================================================
	   // Methods
	   // ===========================================================
	   @Override
	   public void startElement(String uri, String localName, 
	      String qName, Attributes attributes) throws SAXException 
	   {
	      
	      // Tells characters that the next text chunk follows an opening tag. Only that first
	      // chunk is stored in currentValue.
	      currentElement = true;

	      if (localName.equals("response")) 
	      {
	         //create a new channel list
	         channels = new ArrayList<Channel>();
	      } 
	      else if (localName.equals("channel"))
	      {
	    	  Channel channel = new Channel();
	    	  
	    	  channel.category = attributes.getValue("category");
	    	  channel.categoryid = attributes.getValue("categoryid");
	    	  channel.currentViewers = attributes.getValue("currentViewers");
	    	  channel.description = attributes.getValue("description");
	    	  channel.fullName = attributes.getValue("fullName");
	    	  channel.id = attributes.getValue("id");
	    	  channel.isPro = attributes.getValue("isPro");
	    	  channel.isFeatured = attributes.getValue("isfeatured");
	    	  channel.language = attributes.getValue("language");
	    	  channel.languageid = attributes.getValue("languageid");
	    	  channel.live = attributes.getValue("live");
	    	  channel.logoURL = attributes.getValue("logoURL");
	    	  channel.shortName = attributes.getValue("shortName");
	    	  channel.tags = attributes.getValue("tags");
	    	  channel.totalVM = attributes.getValue("totalVM");
	    	  channel.vmThisMonth = attributes.getValue("vmThisMonth");
	    	  channel.vmThisWeek = attributes.getValue("vmThisWeek");
	    	  channel.vmToday = attributes.getValue("vmToday");
	    	  channel.isMobileReady = attributes.getValue("isMobileReady");
	    	  channel.isFeaturedVOD = attributes.getValue("isFeaturedVOD");
	         
	    	  // With no preceding response element, channels is still null and this throws, which
	    	  // ends the parse and yields an empty result.
	    	  channels.add(channel);
	      }
	   }
	   
	   @Override
	   public void endElement(String uri, String localName, String qName) 
	      throws SAXException {
	      
	      currentElement = false;
	      
	   }
	   
	   @Override
	   public void characters(char[] ch, int start, int length) 
	      throws SAXException 
	   {
	      
	      if (currentElement) 
	      {
	         currentValue = new String(ch, start, length);
	         currentElement = false;
	      }
	      
	   }
	}
}
