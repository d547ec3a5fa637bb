/*
 * Walks a Jackson token stream by hand: the list method reads cart items until the array ends, the
 * item method reads fields into a CartItem and hands tickets, areas and totals to their own
 * helpers, while seats and the upsell are read here. Each method leaves the parser on the closing
 * token of what it read, which the caller's loop depends on.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.CartItem;
import com.obrenor.app.model.CartItemMap;
import com.obrenor.app.model.Upsell;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Parses a cart's <code>items</code>. Each item:
 * <pre>
 * {"id": "1", "type": "ticket" | "upsell" | "delivery" | "processing",
 *  "event": {"id": "E1"},
 *  "tickets": [ticket, ...], "areas": [area, ...], "totals": {totals},
 *  "section": "101", "row": "F", "seats": ["7", "8"],
 *  "upsell": {"id": "U1", "type": "parking", "quantity": 1}}
 * </pre>
 * An upsell item's upsell gets the item's id as its cart item id.
 */
public class CartItemParserHelper {

	public static CartItemMap parseCartItemsMap(JsonParser jParser) throws ParseException, JsonParseException, IOException {
		CartItemMap map = new CartItemMap();
		// Expects the parser on the START_ARRAY; this moves to the first item's START_OBJECT, or
		// to END_ARRAY for an empty list, which returns an empty map.
		jParser.nextToken();
		while (jParser.getCurrentToken() != JsonToken.END_ARRAY) {
			map.addCartItem(parseCartItem(jParser));
			// parseCartItem stops on the item's END_OBJECT, so this steps to the next item or to
			// the closing END_ARRAY.
			jParser.nextToken();
		}
		return map;
	}

	private static CartItem parseCartItem(JsonParser jParser) throws ParseException, JsonParseException, IOException {
		CartItem item = new CartItem();
		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jParser.getCurrentName();
			// The loop's nextToken lands on a field name and this one on its value, so every
			// branch starts on the value.
			jParser.nextToken();
			if ("id".equals(fieldname)) {
				item.setId(jParser.getText());
			} else if ("type".equals(fieldname)) {
				item.setType(CartItem.Type.valueOfRaw(jParser.getText()));
			} else if ("event".equals(fieldname)) {
				while (jParser.nextToken() != JsonToken.END_OBJECT) {
					String name = jParser.getCurrentName();
					jParser.nextToken();
					if ("id".equals(name)) {
						item.setEventId(jParser.getText());
					} else {
						// Only the event's id is kept; skipChildren passes over a nested object or
						// array and does nothing for a scalar.
						jParser.skipChildren();
					}
				}
			} else if ("tickets".equals(fieldname)) {
				item.setTickets(TicketParserHelper.parseTickets(jParser));
			} else if ("areas".equals(fieldname)) {
				item.setAreas(AreaParserHelper.parseAreasList(jParser));
			} else if ("totals".equals(fieldname)) {
				item.setTotal(TotalParserHelper.parseTotals(jParser));
			} else if ("section".equals(fieldname)) {
				item.setSection(jParser.getText());
			} else if ("row".equals(fieldname)) {
				item.setRow(jParser.getText());
			} else if ("seats".equals(fieldname)) {
				parseSeats(item, jParser);
			} else if ("upsell".equals(fieldname)) {
				item.setUpsell(parseUpsell(jParser));
			} else {
				JacksonParserHelper.printUnknownTag("CartItem", fieldname, jParser.getText());
				jParser.skipChildren();
			}
		}
		// Done after the loop because "upsell" may come before "id" in the object.
		if (item.getUpsell() != null) {
			item.getUpsell().setCartItemId(item.getId());
		}
		return item;
	}

	private static void parseSeats(CartItem item, JsonParser jParser) throws JsonParseException, IOException {
		int count = 0;
		while (jParser.nextToken() != JsonToken.END_ARRAY) {
			String seat = jParser.getText();
			if (count == 0) {
				item.setStartSeat(seat);
			}
			// Example: ["7", "8"] sets start "7", end "8" and total 2; ["7"] sets both to "7"; an
			// empty array gives total 0 and leaves start and end unset.
			item.setEndSeat(seat);
			count++;
		}
		item.setTotalSeat(count);
	}

	private static Upsell parseUpsell(JsonParser jParser) throws JsonParseException, IOException {
		Upsell upsell = new Upsell();
		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jParser.getCurrentName();
			jParser.nextToken();
			if ("id".equals(fieldname)) {
				upsell.setId(jParser.getText());
			} else if ("type".equals(fieldname)) {
				upsell.setType(Upsell.Type.valueOfRaw(jParser.getText()));
			} else if ("quantity".equals(fieldname)) {
				upsell.setQuantity(jParser.getIntValue());
			} else {
				JacksonParserHelper.printUnknownTag("CartItem upsell", fieldname, jParser.getText());
				jParser.skipChildren();
			}
		}
		return upsell;
	}
}
