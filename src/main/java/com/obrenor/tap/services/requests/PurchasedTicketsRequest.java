package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.PurchasedTicket;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.requests.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PurchasedTicketsRequest
 */
public class PurchasedTicketsRequest extends HttpRequest<List<PurchasedTicket>> {

	private Map<ParameterKey, Object> params;
	private List<Order> orders;
	private DataCallback<List<PurchasedTicket>> cb;
	private List<PurchasedTicket> tickets;

	public PurchasedTicketsRequest(Map<ParameterKey, Object> params, DataCallback<List<PurchasedTicket>> cb){
		this.cb = cb;
		this.params = params;

		// The cast is unchecked, so elements of the wrong type fail only when the loop reaches
		// them.
		this.orders = (List<Order>) params.get(ParameterKey.ORDERS);
		if(this.orders == null){
			new IllegalArgumentException("ORDERS parameter is missing.");
		}
	}

	@Override
	public List<PurchasedTicket> call() throws Exception {
		// get the tap id for the event
		String eventTAPId = (String) this.params.get(ParameterKey.EVENT_ID);
		List<PurchasedTicket> orderTickets = null;

		// iterate over orders and get order detail for each
		for(Order order : orders){
			// Writes ORDER_ID into the caller's map on every pass. After call() the map holds the
			// last order's id.
			params.put(ParameterKey.ORDER_ID, order.getId());

			// get the order detail for this order
			OrderDetailRequest request = new OrderDetailRequest(this.params, null);
			request.setHttpClient(this.getHttpClient());
			orderTickets = request.call();

			// filter out the tickets that actually match
			// the event we are interested in, and add them to our list
			if(!Utils.isEmpty(orderTickets)){
				// tickets stays null when no order returns tickets, so callers get null rather
				// than an empty list. It is a field, so a second call() appends to the same list.
				if(tickets == null){
					tickets = new ArrayList<>();
				}

				for(PurchasedTicket t : orderTickets){
					// Only tickets whose event TAP id equals EVENT_ID are kept. If EVENT_ID is
					// absent, nothing matches.
					if(t.getEventTapId() != null && t.getEventTapId().equals(eventTAPId)){
						tickets.add(t);
					}
				}
			}
		}

		return tickets;
	}
}
