/*
 * Reads a Jackson token stream of event objects into Event models, one object at a time, and pulls
 * nested parts such as artists, dates, venue, prices, tickets, area groups, presales and notes
 * through the other parser helpers. parseEventsList walks an array and hands each object to
 * parseEvent. parseEvent fills the Event while streaming and keeps a few values (currency code, on
 * and off sale times, area groups) in locals until the object closes. Only after the closing brace
 * does it build the on-sale range, drop events with no id, fill the short title, copy area
 * descriptions and the currency onto prices, and replace the image URL. Each method expects the
 * parser on the opening token of its structure and leaves it on the matching closing token.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Area;
import com.obrenor.app.model.AreaGroup;
import com.obrenor.app.model.DateRange;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Presale;
import com.obrenor.app.model.Ticket;
import com.obrenor.app.model.TicketPrice;
import com.obrenor.app.model.Venue;
import com.obrenor.app.model.category.CategoryImageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventParserHelper {
	private static Logger logger = LoggerFactory.getLogger(EventParserHelper.class);
	
	/**
	 * The parser must sit on the array's START_ARRAY token. The first nextToken moves onto the
	 * first event's START_OBJECT, or straight onto END_ARRAY for an empty array, which returns an
	 * empty list. After each parseEvent the parser rests on that event's END_OBJECT, so one
	 * nextToken lands on the next object or on the array end. A null returned for an event without
	 * an id is still added to the list.
	 */
	public static List<Event> parseEventsList(JsonParser parser, String marketId) throws ParseException, JsonParseException, IOException{
		List<Event> elist = new ArrayList<Event>();
		Event e;
		//Go to the next token
		parser.nextToken();
		while(parser.getCurrentToken()!=JsonToken.END_ARRAY){
			e = parseEvent(parser, marketId);
			//Get the next token
			parser.nextToken();
			elist.add(e);
			// When the stream runs out before the array closes, there is no current token and no
			// text, and this break ends the loop.
			if( parser.getCurrentToken() == null && parser.getText() == null ) break;
		}
		return elist;
	}
	
	/** Parse the event information from parser into Event object */
	public static Event parseEvent(JsonParser parser, String marketId) throws ParseException, JsonParseException, IOException{
		String currencyCode = null;
		List<Ticket> tickets;
		List<TicketPrice> prices;
		Event event = new Event(marketId);
		// Area groups are kept only in this local map. Their descriptions are copied onto ticket
		// areas after the object closes, so tickets and area_groups may appear in either order.
		Map<String, AreaGroup> tmpAreaGroups= null;
		// -1 marks a time that was not seen; only values above zero count when the range is built
		// below.
		long onSaleStart = -1;
		long onSaleEnd = -1;

		//Now loop through the values and match to fields of an event
		while(parser.nextToken()!=JsonToken.END_OBJECT){
			String currentKey = parser.getCurrentName();
			parser.nextToken();
			// If input ends in the middle of an object, with no name and no text, the loop stops
			// and the partly filled event still goes through the steps after it.
			if( currentKey == null && parser.getText() == null ) break;
			
			
			if("id".equals(currentKey)){
				event.setTapId(parser.getText());
			}
			else if("event_list_name".equals(currentKey) ){
				event.setShortTitle(parser.getText());
			}
			else if ("name".equals(currentKey)){
				event.setTitle(parser.getText());
			}
			else if ("artists".equals(currentKey)){
				event.setArtists(ArtistParser.parseArtists(parser));
			}
			else if("eventdate".equals(currentKey)){
				// The event date may come as an object, an array or a plain string. An object or
				// string that fails date parsing keeps the raw text as the event date text, and an
				// array is logged and skipped.
				if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
	        		try{
	        			DateParserHelper.parseEventDate(parser,event);
	        		}
	        		catch(ParseException e) {
	        			// getText returns the text of whatever token the failed parse stopped on,
	        			// not the whole object. skipChildren then moves to the matching end only
	        			// if that token is a start token.
	        			String dateString = parser.getText();
	        			event.setEventDateText(dateString);
	        			logger.debug("Problem parsing date for event:" + event.getId() + "/" + event.getTitle() +
	        					"/" + dateString);
	        			
	        			//Advance through the attributes
	    				parser.skipChildren();
	        		}

	        	}
	        	else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					JacksonParserHelper.printUnknownTag("Event", currentKey, parser.getText()); 
					parser.skipChildren();
	        	}
	        	else{
	        		String dateString = parser.getText();
	        		try{
	        			DateParserHelper.parseEventDate(dateString,event);
	        		}
	        		catch(ParseException e) {
	        			event.setEventDateText(dateString);
	        			logger.debug("Problem parsing date for event:" + event.getId() + "/" + event.getTitle() +
	        					"/" + dateString);
	        			
	        			//Advance through the attributes
	    				parser.skipChildren();
	        		}
	        	}
				
			}
			else if ("offsale".equals(currentKey)){
				//final result is in UTC in millis
				Date d = parseOnOffSaleDate(parser);
				// An offsale object with format "datetime" becomes the end time in epoch millis.
				// Any other shape leaves onSaleEnd at -1.
				if (d != null)
					onSaleEnd = d.getTime();
			}
			else if ("onsale".equals(currentKey)){
				//final result is in UTC in millis
				Date d = parseOnOffSaleDate(parser);
				if (d != null)
					onSaleStart = d.getTime();
			}
			else if ("event_image".equals(currentKey)){
				// An object is read through ImageParserHelper for its location, an array is
				// skipped, and a scalar is used as the URL text directly.
				if( parser.getCurrentToken() == JsonToken.START_OBJECT){
					event.setImageURL(ImageParserHelper.parseImage(parser));
				}
				else if( parser.getCurrentToken() == JsonToken.START_ARRAY){
					JacksonParserHelper.printUnknownTag("Event", currentKey, parser.getText()); 
					parser.skipChildren();
				}
				else{
					event.setImageURL(parser.getText());
				}
			}
			else if ("venue".equals(currentKey)){
				Venue venue = VenueParserHelper.parseVenue(parser, marketId);
				event.setVenue(venue);
			}

			else if ("venue_name".equals(currentKey)){
				// venue_name and venue_id reuse any Venue already set, from "venue" or from the
				// other key, so both keys fill one object in either order. A later "venue" object
				// replaces it whole.
				Venue v = event.getVenue();
				if(v == null)
					v = new Venue();
				
				v.setVenueName(parser.getText());
				//Set the new venue object again
				event.setVenue(v);
			}

			else if ("venue_id".equals(currentKey)){
				Venue v = event.getVenue();
				if(v == null)
					v = new Venue();
				
				v.setId(parser.getText());
				//Set the new venue object again
				event.setVenue(v);
			}
			
			else if ("location".equals(currentKey)){
				JacksonParserHelper.skipChild("location", parser);
			}
			//We have seen offsale sent as a Date object or a string
			else if ("offsale".equals(currentKey)) {
				if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
	    			try{
	    				DateParserHelper.parseDateAsMillis(parser);
		    		}
		    		catch(ParseException e) {
		    			String dateString = parser.getText();
	        			logger.debug("Problem parsing offsale date for event:" + event.getId() + "/" + event.getTitle() +
	        					"/" + dateString);
	        			
	        			//Advance through the attributes
	    				parser.skipChildren();
		    		}
	        	}
	        	else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
	        		JacksonParserHelper.printUnknownTag("Event", currentKey, parser.getText());
					parser.skipChildren();
	        	}
	        	else {
	        		String dateString = parser.getText();
	        		try{
	        			Date d = DateParserHelper.parseDate(dateString);
	        			if(d != null)
	        				d.getTime();
	        		}
	        		catch(ParseException e) {
	        			logger.debug("Problem parsing offsale date for event:" + event.getId() + "/" + event.getTitle() +
	        					"/" + dateString);
	        			
	        			//Advance through the attributes
	    				parser.skipChildren();
	        		}
	        	}
			}
			
			else if ("statuses".equals(currentKey)){
				JacksonParserHelper.skipChild("statuses", parser);
			}
			
			else if ("onsale".equals(currentKey)){
				JacksonParserHelper.skipChild("onsale", parser);
			}
			
			else if ("publication".equals(currentKey)){
				JacksonParserHelper.skipChild("publication", parser);
			}
			else if ("presales".equals(currentKey)){
				List<Presale> presales = parsePreSale(parser);
				event.setPresales(presales);
			}
			else if("uri".equals(currentKey)){
				// Whichever of event_image and uri comes later in the object wins. Both are then
				// replaced by the converted URL at the end of the method.
				event.setImageURL(parser.getText());
			}
			else if ("prices".equals(currentKey)){
				prices = PriceParserHelper.parseTicketPrices(parser);
				event.setPrices(prices);
			}
			else if ("tickets".equals(currentKey)){
				tickets = TicketParserHelper.parseTickets(parser);
				event.setTickets(tickets);
			}
			else if ("area_groups".equals(currentKey)){
				tmpAreaGroups = AreaGroupsParserHelper.parseAreaGroups(parser);
			}
			else if("notes".equals(currentKey)){
				parseNotes(parser, event);
			}
			else if ("currency_code".equals(currentKey)){
				// An empty currency_code is ignored, so an earlier non-empty value is kept. If
				// none is seen, currencyCode stays null and null is written onto every price
				// below.
				String text = parser.getText();
				if (!Utils.isEmpty(text)) {
					currencyCode = text;
				}
				
			}
			else if ("grey_text".equals(currentKey)){
				// grey_text must be a JSON boolean token; Jackson's getBooleanValue throws for
				// other token types.
				event.setGreyText(parser.getBooleanValue());
				
			}
			else if ("phone".equals(currentKey)){
				event.setPartnerPhone(parser.getText());
				
			}
			
			else{
				// skipChildren moves over a whole nested object or array, so the loop stays at the
				// event's own level after an unknown key.
				JacksonParserHelper.printUnknownTag("Event", currentKey, parser.getText()); 
				parser.skipChildren();
			}
		}//end of while for event
		
		DateRange onSaleRange = null;
		// For example, start 1000 and end 5000 give DateRange(1000, 5000), and end 5000 alone
		// gives DateRange(5000). A start with no end leaves the range null.
		if (onSaleStart > 0 && onSaleEnd > 0) {
			onSaleRange = new DateRange(onSaleStart, onSaleEnd);
		}
		else if (onSaleEnd > 0) {
			onSaleRange = new DateRange(onSaleEnd);
		}
		
		event.setOnSaleRange(onSaleRange);
		
		//Return no event when the tap_id is empty
		if(Utils.isEmpty(event.getTapId())){
			event = null;
			return event;
		}
	
		//set the short event title to the full title if it is null
		String shortTitle = event.getShortTitle();
		// The fallback is the full title, which is itself null if no name key was seen.
		if (shortTitle == null || Utils.isEmpty(shortTitle)) {
			shortTitle = event.getTitle();
			event.setShortTitle(shortTitle);
		}
		
		//for each ticket, get the seating map
		tickets = event.getTickets();
		// Descriptions are copied only when tickets and a non-empty area-group map were both read.
		if (tickets != null && tmpAreaGroups != null && tmpAreaGroups.size() > 0) {
			for (Ticket ticket : tickets) {
				setSeatingAreaDescriptions(ticket, tmpAreaGroups);
			}
		}
		logger.debug("EventParserHelper,currencyCode:" + currencyCode);
		//set the currency_code (top-level in JSON) on each TicketPrice in a ticket
		if(tickets != null){
			// The currency is applied here, after the loop, because currency_code can appear after
			// tickets and prices in the object. Each ticket's price list is dereferenced without a
			// null check, so every parsed ticket must carry one. The set calls write back the same
			// objects, so the change that matters is the in-place setCurrency.
			ListIterator<Ticket> iter1 = tickets.listIterator();
			while(iter1.hasNext()){
				Ticket t = iter1.next();
				List<TicketPrice> ticketPrices = t.getPrices();
				ListIterator<TicketPrice> iter2 = ticketPrices.listIterator();
				while(iter2.hasNext()){
					TicketPrice tpi = iter2.next();
					tpi.setCurrency(currencyCode);
					iter2.set(tpi);
				}
				t.setPrices(ticketPrices);
				iter1.set(t);
			}
			event.setTickets(tickets);
		}
		
		//set the currency_code (top-level in JSON) on each event price in a list of prices
		prices = event.getPrices();
		if(prices != null){
			ListIterator<TicketPrice> iter = prices.listIterator();
			while(iter.hasNext()){
				TicketPrice ti = iter.next();
				ti.setCurrency(currencyCode);
				iter.set(ti);
			}
			event.setPrices(prices);
		}
		
		
		//Replace the event image url with our app image
		String convertedImageURL = CategoryImageHelper.getConvertedImageURL(event.getImageURL(), event.getCategories());
		event.setImageURL(convertedImageURL);
	    
		return event;
	}

	/**
	 * The parser starts on the presales START_ARRAY. Each element is an object whose "value" is
	 * passed as a date-range string to DateParserHelper.parseDateRange and whose "label" is
	 * copied. One Presale is added per object even if both keys are missing, and an empty array
	 * yields an empty list.
	 */
	private static List<Presale> parsePreSale(JsonParser parser)throws JsonParseException,IOException, ParseException{
		List<Presale> presales = new ArrayList<Presale>();
		while (parser.nextToken() != JsonToken.END_ARRAY) {
			Presale ps = new Presale();
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				String currentKey = parser.getCurrentName();
				parser.nextToken();
				if ("value".equals(currentKey)) {
					ps.setDate(DateParserHelper.parseDateRange(parser.getText()));
				} else if ("label".equals(currentKey)) {
					ps.setLabel(parser.getText());
				} else {
					JacksonParserHelper.printUnknownTag("parsePreSale", currentKey, parser.getText()); 
					parser.skipChildren();
				}
			}
			if (presales == null)
				presales = new ArrayList<Presale>();
			presales.add(ps);
		}
		return presales;
	}

        /**
         * Each note object pairs a "type" with a "text". The text is stored only if its type was
         * read earlier in the same object and is one of the three known types; otherwise it is
         * dropped. type resets to null for each note, and a later note of the same type overwrites
         * the earlier one.
         */
        private static void parseNotes(JsonParser parser, Event event)throws JsonParseException,IOException{
                // the current token is the start of array
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                        String type = null;
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                                String currentKey = parser.getCurrentName();
                                parser.nextToken();
                                if("type".equals(currentKey)) {
                                        type = parser.getText();
                                }
                                else if("text".equals(currentKey)) {
                                        // store the note text depending on its type
                                        if("webinfo".equals(type)) {
                                                event.setWebInfoNote(parser.getText());
                                        } else if("ticketlimittext".equals(type)) {
                                                event.setTicketLimitNote(parser.getText());
                                        } else if("eventgeneralinfo".equals((type))) {
                                                event.setGeneralInfoNote(parser.getText());
                                        }
                                }
                                else {
                                        JacksonParserHelper.printUnknownTag("Notes", currentKey, parser.getText());
                                        parser.skipChildren();
                                }
                        }
                }
        }

	/**Parses on and off sale dates*/
	private static Date parseOnOffSaleDate(JsonParser parser) throws ParseException, JsonParseException, IOException{
		Date d = null;
		String format =null;
		// A value that is not an object is skipped and yields null.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return d;
		}
		
		//Now loop through the values and match to fields of event date
		while(parser.nextToken()!=JsonToken.END_OBJECT){
			String currentKey = parser.getCurrentName();
			parser.nextToken();
			if ("format".equals(currentKey)){
				format = parser.getText();
			}
			else if ( "value".equals(currentKey) ){
				String text = parser.getText();
				// {"format":"datetime","value":X} parses X. {"value":X,"format":"datetime"}
				// returns null because format is still null when value is read. Any format other
				// than "datetime" also returns null.
				if (!Utils.isEmpty(format) && "datetime".equals(format) && !Utils.isEmpty(text)) {
					d = DateParserHelper.parseDate(text);
				}
			}
			else{
				JacksonParserHelper.printUnknownTag("Event Date", currentKey, parser.getText()); 
				parser.skipChildren();
			}
		}
		return d;
	}

	/**
	 * For each ticket area, searches every area group for an area with the same id and copies the
	 * first match's description. Areas with no match keep their own description. If the same id
	 * occurs in several groups, the map's iteration order decides which one wins.
	 */
	private static void setSeatingAreaDescriptions(Ticket ticket, Map<String, AreaGroup> areaGroups) {

		if (ticket == null || areaGroups == null) {
			return;
		}
		
		List<Area> areaList = ticket.getAreas();
		if (areaList == null) {
			return;
		}

		//for each area, find the corresponding area from the full set of area groups, and copy the description
		Iterator<Area> it = areaList.iterator();
		while (it.hasNext()) {
			Area currentArea = it.next();
			String areaId = currentArea.getId();
			Area destArea = null;

			for (AreaGroup areaGroup : areaGroups.values()) {
				if (areaGroup == null) {
					continue;
				}

				Map<String, Area> areas = areaGroup.getAreas();
				if (Utils.isEmpty(areas)) {
					continue;
				}

				destArea = areas.get(areaId);

				if (destArea != null) {
					break;
				}
			}

			// only set description in ticket area object if we found the matching area
			if (destArea != null) {
				currentArea.setDescription(destArea.getDescription());
			}
		}
	}
}
