/*
 * Builds a list of Event from an order history, grouping orders under the events they contain.
 * parse feeds each entry of "orders" to parseOrder with a map shared across all orders.
 * parseOrderEvent uses that map keyed by event id, so an event that appears in several orders is
 * built once and collects every one of those orders. The result follows HashMap iteration order,
 * not the order of the input. Any missing required key aborts the whole parse with ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Event;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.Venue;
import com.obrenor.services.parsers.DateParserHelper;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderHistoryParser extends DefaultJSONParser<List<Event>> {
	
	private static Logger logger = LoggerFactory.getLogger(OrderHistoryParser.class);
	
	@Override
	protected List<Event> parse(JSONObject json) throws ParseException
	{		
		List<Event> events = new ArrayList<Event>();
		// Shared by all parseOrder calls so that repeated event ids resolve to the same Event.
		Map<String, Event> eventMap = new HashMap<String, Event>();
		try
		{
			JSONArray jsonArray = json.getJSONArray("orders");
			for (int i = 0; i < jsonArray.length(); i++) {
				parseOrder(jsonArray.getJSONObject(i), eventMap);
			}
			
			// HashMap iteration order is unspecified, so events come out in no fixed order.
			for (Map.Entry<String, Event> entry : eventMap.entrySet()) {
				Event event = entry.getValue();
				events.add(event);
			}
			
		}
		catch (JSONException e)
		{
			throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
		}

		return events;
	}
	
	private static void parseOrder(JSONObject orderJSON, Map<String, Event> eventMap) throws JSONException, ParseException {
		// The date is parsed as GMT ISO 8601 and stored as epoch milliseconds.
		Date orderDate = DateParserHelper.parseGMTISO8601Date(orderJSON.getString("date"));
		Order order = new Order();
		order.setId(orderJSON.getString("id"));
		order.setDate(orderDate.getTime());
		JSONArray jsonArray = orderJSON.getJSONArray("events");
		for (int i = 0; i < jsonArray.length(); i++) {
			Event event = parseOrderEvent(jsonArray.getJSONObject(i), eventMap);
			// The same Order instance is attached to every event listed in this order.
			event.addOrder(order);
		}
		
		
		
	}
	
	/**
	 * The first occurrence of an id builds the Event and its Venue. Later occurrences return the
	 * cached instance and do not read their own JSON details.
	 */
	private static Event parseOrderEvent(JSONObject eventJSON, Map<String, Event> eventMap) throws JSONException, ParseException {
		String tapId = eventJSON.getString("id");
		Event event = eventMap.get(tapId);
		if (event == null) {
			event = new Event();
			event.setTapId(tapId);
			event.setShortTitle(eventJSON.getString("name"));
			// The full title is set to the short name because only "name" is available here.
			event.setTitle(event.getShortTitle());
			
			DateParserHelper.parseEventDate(eventJSON.getJSONObject("eventdate"), event);
				
			JSONObject venueJSON = eventJSON.getJSONObject("venue");
			Venue venue = new Venue();
			// The numeric venue id is stored as a string, for example 7 becomes "7".
			venue.setId(Integer.toString(venueJSON.getInt("id")));
			venue.setVenueName(venueJSON.getString("name"));
			// The address sits two levels down, under location.address.
			JSONObject addressJSON = venueJSON.getJSONObject("location").getJSONObject("address");
			venue.setCity(addressJSON.getString("city"));
			JSONObject regionJSON = addressJSON.getJSONObject("region");
			if (regionJSON != null) {
				venue.setRegion(regionJSON.optString("abbrev"));
			}
			venue.setPostCode(addressJSON.getString("postal_code"));
			event.setVenue(venue);
			// Cached only after the event is fully built, so a failure partway leaves no partial
			// entry.
			eventMap.put(tapId, event);
		}
		
		return event;
	}
}
