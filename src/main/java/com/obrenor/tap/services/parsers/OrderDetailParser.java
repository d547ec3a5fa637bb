/*
 * Flattens an order response into one PurchasedTicket per seat, taken from every item of type
 * "ticket". parse walks "order.items" and calls parseTickets for each ticket item. Each ticket
 * carries the order number and customer email. A response without "order" gives an empty list,
 * while an order without "items" raises ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.PurchasedTicket;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailParser extends DefaultJSONParser<List<PurchasedTicket>> {
	
	
	@Override
	protected List<PurchasedTicket> parse(JSONObject json) throws ParseException
	{		
		List<PurchasedTicket> tickets = new ArrayList<PurchasedTicket>();

		// optJSONObject returns null instead of throwing, so a missing order yields an empty list.
		JSONObject orderJSON = json.optJSONObject("order");
		if (orderJSON != null) {
			String orderNumber = orderJSON.optString("order_number");
			String email = orderJSON.optString("customer_email");
			try {
				JSONArray jsonArray = orderJSON.getJSONArray("items");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemJSON = jsonArray.optJSONObject(i);
					if (itemJSON != null) {
						String type = itemJSON.optString("type");
						// Items of any other type, and entries that are not objects, are ignored.
						if ("ticket".equals(type)) {
							List<PurchasedTicket> itemTickets = parseTickets(itemJSON, orderNumber, email);
							if (!Utils.isEmpty(itemTickets)) {
								tickets.addAll(itemTickets);
							}
						}
					}
				}
			} catch (JSONException e) {
				throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
			}
		}
			
		return tickets;
	}	
	
	/**
	 * Returns null for voided items or when num_seats is missing or 0; the caller filters those
	 * out with Utils.isEmpty. The email is passed in as username.
	 */
	protected List<PurchasedTicket> parseTickets(JSONObject json, String orderNumber, String username) throws JSONException
	{
		List<PurchasedTicket> tickets = null;
		Boolean voided = json.optBoolean("voided");
		if (!voided) {
			String eventTAPId = json.optString("event_id");
			String section = json.optString("section");
			String row = json.optString("row");
			JSONArray seatsJSON = json.optJSONArray("seats");
			// optInt gives 0 when absent, so no tickets are made.
			Integer numSeats = json.optInt("num_seats");
			if (numSeats != null && numSeats > 0) {
				tickets = new ArrayList<PurchasedTicket>(numSeats);
				// num_seats sets the count, not the seats array. With num_seats 3 and two seats,
				// the third ticket has no seat name or barcode URL.
				for (int i = 0; i < numSeats; i++) {
					PurchasedTicket ticket = new PurchasedTicket();
					if (!Utils.isEmpty(eventTAPId)) {
						ticket.setEventTapId(eventTAPId);
					}
					ticket.setOrderNumber(orderNumber);
					ticket.setUsername(username);
					if (!Utils.isEmpty(section)) {
						ticket.setSection(section);
					}
					if (!Utils.isEmpty(row)) {
						ticket.setRow(row);
					}
					if (seatsJSON != null && i < seatsJSON.length()) {
						// Seat i gives ticket i its seat name and barcode URL.
						JSONObject seatJSON = seatsJSON.getJSONObject(i);
						if (seatJSON != null) {
							ticket.setSeat(seatJSON.optString("name"));
							ticket.setBarcodeURL(seatJSON.optString("barcode_url"));
						}
					}
					tickets.add(ticket);
				}
			}
		}

		return tickets;
	}
	
	
}
