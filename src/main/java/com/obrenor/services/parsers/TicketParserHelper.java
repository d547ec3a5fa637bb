/*
 * Builds Ticket objects from a streaming Jackson parser, one object or an array of them, sending
 * each field either to a setter or to the price, area and charge helpers. Each method reads a
 * field name, advances to its value, and returns with the parser on the closing token of what it
 * consumed, so the caller steps past that token itself. Promotions come from the "passwords" array
 * and are kept only when they carry both an id and a prompt id.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Ticket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TicketParserHelper {
	
	private static Logger logger = LoggerFactory.getLogger(TicketParserHelper.class);
	
	/**
	 * Expects the parser on START_ARRAY; for an empty array the first nextToken lands on END_ARRAY
	 * and the loop never runs.
	 */
	public static List<Ticket> parseTickets(JsonParser jParser) throws ParseException, JsonParseException, IOException {
		List<Ticket> ticketList = new ArrayList<Ticket>();
		jParser.nextToken();
		while (jParser.getCurrentToken() != JsonToken.END_ARRAY) {
			Ticket ticket = TicketParserHelper.parseTicket(jParser);
			ticketList.add(ticket);
			// parseTicket stops on the ticket's END_OBJECT, so this moves to the next START_OBJECT
			// or to the closing END_ARRAY.
			jParser.nextToken();
		}
		return ticketList;
	}
	
	/**
	 * Expects the parser on the ticket's START_OBJECT and returns with it on the matching
	 * END_OBJECT.
	 */
	public static Ticket parseTicket(JsonParser jParser) throws ParseException, JsonParseException, IOException {
		String fieldname;
		Ticket ticket = new Ticket();
		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			fieldname = jParser.getCurrentName();
			jParser.nextToken();
			if ("id".equals(fieldname)) {
				ticket.setId(jParser.getText());
				logger.debug("Ticket ID=" + ticket.getId());
			} else if ("description".equals(fieldname)) {
				// The top-level description fills the title, while the description nested under
				// quantities fills the description field.
				ticket.setTitle(jParser.getText());
			} else if ("quantity".equals(fieldname)) {
				ticket.setQuantity(jParser.getIntValue());
			} else if ("quantities".equals(fieldname)) {
				while (jParser.nextToken() != JsonToken.END_OBJECT) {
					fieldname = jParser.getCurrentName();
					jParser.nextToken();
					if ("limit".equals(fieldname)) {
						// getValueAsInt converts leniently and gives 0 for a value it cannot read
						// as an int, whereas getIntValue, used for quantity and exact, throws
						// unless the token is numeric.
						ticket.setMaxQuantity(jParser.getValueAsInt());
					} else if ("exact".equals(fieldname)) {
						ticket.setExactQuantity(jParser.getIntValue());
					} else if ("description".equals(fieldname)) {
						ticket.setDescription(jParser.getText());
					} else if ("multiple".equals(fieldname)) {
						ticket.setMultipleQuantity(jParser.getValueAsInt());
					} else if ("minimum".equals(fieldname)) {
						ticket.setMinQuantity(jParser.getValueAsInt());
					} else {
						JacksonParserHelper.printUnknownTag("TICKET_QUANTITIES", fieldname, jParser.getText());
						// skipChildren passes over a nested object or array and does nothing for a
						// scalar, which keeps the loop aligned on the next field name.
						jParser.skipChildren();
					}
				}
			} else if ("prices".equals(fieldname)) {
				ticket.setPrices(PriceParserHelper.parseTicketPrices(jParser));
			} else if ("areas".equals(fieldname)) {
				ticket.setAreas(AreaParserHelper.parseAreasList(jParser));
			} else if ("charges".equals(fieldname)) {
				ticket.setCharges(ChargesParserHelper.parseCharge(jParser));
			} else if ("passwords".equals(fieldname)) {
				parsePromotions(ticket, jParser);
			} else {
				JacksonParserHelper.printUnknownTag("Ticket", fieldname, jParser.getText());
				jParser.skipChildren();
			}
		}
		return ticket;
	}
	
	private static void parsePromotions(Ticket ticket, JsonParser jParser) throws IOException {
		jParser.nextToken();
		String fieldname;
		String promoId;
		String promoName;
		int promoPromptId;
		while(jParser.getCurrentToken() != JsonToken.END_ARRAY) {
			// Reset for each promotion so values from one object never carry into the next; -1
			// marks a missing prompt id.
			promoId = null;
			promoName = null;
			promoPromptId = -1;
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				fieldname = jParser.getCurrentName();
				jParser.nextToken();
				if ("id".equals(fieldname)) {
					promoId = jParser.getText();
				} else if ("name".equals(fieldname)) {
					promoName = jParser.getText();
				} else if ("prompts".equals(fieldname)) {
					promoPromptId = parsePrompt(jParser);
				} else {
					JacksonParserHelper.printUnknownTag("parsePromotions", fieldname, jParser.getText());
					jParser.skipChildren();
				}
			}
			logger.debug("ticket id=" + ticket.getId() + ", promoId=" + promoId + ", promoName=" + promoName + ", promoPromptId=" + promoPromptId);
			
			// Example: {"id":"P1","name":"Fans","prompts":[{"id":"7"}]} adds P1 with prompt 7,
			// while the same object without prompts is dropped.
			if (!Utils.isEmpty(promoId) && promoPromptId != -1) {
				ticket.addPromo(promoId, promoName, promoPromptId);
			}
			jParser.nextToken();
		}
	}
	
	private static int parsePrompt(JsonParser jParser) throws IOException {
		jParser.nextToken();
		String fieldname;
		int promoPromptId = -1;
		while(jParser.getCurrentToken() != JsonToken.END_ARRAY) {
			// Objects are parsed only until one yields an id; after that the remaining tokens are
			// stepped over one at a time until END_ARRAY.
			if (promoPromptId == -1) {
				while (jParser.nextToken() != JsonToken.END_OBJECT) {
					fieldname = jParser.getCurrentName();
					jParser.nextToken();
					if ("id".equals(fieldname)) {
						String id = jParser.getText();
						if (!Utils.isEmpty(id)) {
							// A non-numeric id throws NumberFormatException, and an empty array or
							// only empty ids returns -1.
							promoPromptId = Integer.parseInt(id);
						}
					} else {
						JacksonParserHelper.printUnknownTag("parsePromotions", fieldname, jParser.getText());
						jParser.skipChildren();
					}
				}
			}
			jParser.nextToken();
		}
		return promoPromptId;
	}
}
