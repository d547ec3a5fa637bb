/*
 * Reads a charges array from a Jackson streaming parser into one Charge per object, setting each
 * known field with its typed reader.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Charge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Parses a ticket's <code>charges</code>: <code>[{"type": "Facility", "amount": 2.5, "quantity": 2, "tax": 0.2}, ...]</code>.
 */
public class ChargesParserHelper {

	public static List<Charge> parseCharge(JsonParser jParser) throws JsonParseException, IOException {
		List<Charge> charges = new ArrayList<Charge>();
		// Expects the parser on START_ARRAY; an empty array lands on END_ARRAY and returns an
		// empty list.
		jParser.nextToken();
		while (jParser.getCurrentToken() != JsonToken.END_ARRAY) {
			Charge charge = new Charge();
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = jParser.getCurrentName();
				jParser.nextToken();
				if ("type".equals(fieldname)) {
					charge.setType(jParser.getText());
				} else if ("amount".equals(fieldname)) {
					charge.setPrice(jParser.getDoubleValue());
				} else if ("quantity".equals(fieldname)) {
					charge.setQuantity(jParser.getIntValue());
				} else if ("tax".equals(fieldname)) {
					charge.setTax(jParser.getDoubleValue());
				} else {
					JacksonParserHelper.printUnknownTag("Charges", fieldname, jParser.getText());
					// Skips an unknown field's nested object or array so its tokens aren't read as
					// charge fields.
					jParser.skipChildren();
				}
			}
			charges.add(charge);
			// Steps past END_OBJECT to the next object or to the closing END_ARRAY.
			jParser.nextToken();
		}
		return charges;
	}
}
