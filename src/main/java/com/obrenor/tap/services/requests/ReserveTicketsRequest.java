/*
 * Builds the PUT request that reserves tickets in the cart and parses the reply into a Cart with
 * CartParser. validateParameters requires an event id and a ticket list, and each ticket must have
 * a non-empty id. buildPostData turns the event, each ticket (with an optional price and promo
 * password) and optional areas into one JSON body. Every quoted value goes through escapeJson.
 * buildHeaderMap adds a force-polling header when the FORCE_POLLING parameter is true.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.ReserveTicketsParams;
import com.obrenor.app.model.TicketPromo;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CartParser;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReserveTicketsRequest extends AbstractTAPRequest<Cart>{
	
	private static Logger logger = LoggerFactory.getLogger(ReserveTicketsRequest.class);

	/**
	 * Constructor
	 * @param parameters - map containing necessary parameters
	 * @param cb - callback to receive the response
	 * @throws DataOperationException - if there is an error while setting up the request.
	 */
	public ReserveTicketsRequest(Map parameters, DataCallback<Cart> cb) throws DataOperationException {
		super(parameters, cb);
	}

	/**
	 * Validate parameters
	 * @param parameters
	 * @throws DataOperationException
	 */
	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		ParameterKey[] keysToValidate = { ParameterKey.EVENT_ID,
										  ParameterKey.TICKETS 
		};
		
		// The inherited check covers only the listed keys. The loop below then rejects any ticket
		// whose id is null or empty, throwing IllegalArgumentException rather than
		// DataOperationException.
		validateParameters(parameters, keysToValidate);
		
		// verify ticket objects
		@SuppressWarnings("unchecked")
		List<ReserveTicketsParams.TicketSelection> tickets = (List<ReserveTicketsParams.TicketSelection>) parameters.get(ParameterKey.TICKETS);
		for (ReserveTicketsParams.TicketSelection ticket : tickets) {
			if (ticket.getTicketId() == null || ticket.getTicketId().length() == 0) {
				throw new IllegalArgumentException(getClass().getSimpleName() + " .validateParameters(): missing ticket id in the parameter map.");
			}
		}
	}
	
	/**
	 * There is no GET or query string for this request.
	 */
	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "cart/tickets";
	}

	/**
	 * Select the PUT method.
	 */
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.PUT;
	}
	
	/**
	 * Example: event "E1" with one ticket of quantity 2 and id "T1", with no price, promo or
	 * areas, gives {"event":{"id":"E1","tickets":[{"quantity":2,"id":"T1"}]}}. The tickets and
	 * areas arrays sit inside the event object, which the final "}}" closes.
	 */
	@Override
	protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {
		
		StringBuilder sb = new StringBuilder();
		sb.append("{\"event\":{\"id\":\"").append(escapeJson(parameters.get(ParameterKey.EVENT_ID))).append("\"");
		sb.append(",\"tickets\":[");
		 
		@SuppressWarnings("unchecked")
		List<ReserveTicketsParams.TicketSelection> tickets = (List<ReserveTicketsParams.TicketSelection>) parameters.get(ParameterKey.TICKETS);
		for (ReserveTicketsParams.TicketSelection ticket : tickets) {
			// Quantity is appended raw, without quotes or escaping.
			sb.append("{").append("\"quantity\":").append(ticket.getQuantity());
			sb.append(",\"id\":\"").append(escapeJson(ticket.getTicketId())).append("\"");
			
			String priceId = ticket.getPriceId();
			// The price object is written only when a price id is set. Otherwise the ticket
			// carries just quantity and id.
			if (priceId != null) {
				sb.append(",\"price\":{\"id\":\"").append(escapeJson(priceId)).append("\"}");
			}
			
			TicketPromo p = ticket.getPromo();
			// A promo adds a passwords array holding one entry, whose prompts array holds one
			// prompt with the user's password as text and the numeric prompt id. For example:
			// ,"passwords":[{"id":"P","prompts":[{"text":"pw","id":3}]}].
			if (p != null) {
				sb	.append(",\"passwords\":[")
					.append("{\"id\":\"").append(escapeJson(p.getPromoId())).append("\",")
					.append("\"prompts\":[")
						.append(
								"{\"text\":\"")
						.append(escapeJson(p.getUserPassword()))
						.append("\",\"id\":")
						.append(p.getPromoPromptId())
						.append("},")
					;
				
				// Strips the comma after the single prompt before closing the prompts array. The
				// same strip-then-close step follows for the passwords array.
				if (sb.charAt(sb.length() - 1) == ',') {
					sb.deleteCharAt(sb.length() - 1);
				}
				sb.append("]");
				sb.append("},");
				if (sb.charAt(sb.length() - 1) == ',') {
					sb.deleteCharAt(sb.length() - 1);
				}
				sb.append("]");
			}
			// Each ticket ends with "}," and the comma after the last ticket is removed below.
			// With an empty list the last character is '[', so nothing is removed and the output
			// is "tickets":[].
			sb.append("},");
		}
		// remove the trailing comma and close the tickets array
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		
		// adds areas
		@SuppressWarnings("unchecked")
		Set<String> areas = (Set<String>) parameters.get(ParameterKey.AREAS);
		// The areas array is written only for a non-empty set. Commas go between entries by
		// checking hasNext, and entry order follows the set's iteration order.
		if (areas != null && areas.size() > 0) {
			sb.append(",\"areas\":[");
			String id;
			for (Iterator<String> iter = areas.iterator(); iter.hasNext();) {
				id = iter.next();
				sb.append("{\"id\":\"").append(escapeJson(id)).append("\"}");
				if (iter.hasNext()) {
					sb.append(",");
				}
			}
			sb.append("]");
		}
		sb.append("}}");
		return sb.toString();
	}

	/**
	 * Escapes a value for use inside a JSON string literal.
	 */
	private static String escapeJson(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	protected Class getParserClass() {
		return CartParser.class;
	}
	
	/**
	 * Adds the force polling header when requested in the parameters.
	 */
	@Override
	protected Map<String, String> buildHeaderMap(Map<ParameterKey, Object> parameters) throws DataOperationException {
		// Forcing needs the key to be present and its value to be true. A missing key or false
		// keeps the inherited headers as they are.
		boolean forcePolling = parameters.containsKey(ParameterKey.FORCE_POLLING) &&
			   (Boolean) parameters.get(ParameterKey.FORCE_POLLING);
		
		Map<String, String> headers;
		if (!forcePolling) {
			 headers = super.buildHeaderMap(parameters);
		} else {
			headers = super.buildHeaderMap(parameters);
			// Sets the header on the map the inherited method returned.
			headers.put("X-TM-Force-Polling", "true");
		}
		return headers;
	}
}
