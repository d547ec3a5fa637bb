/*
 * Reads an event type object from a Jackson parser, keeping only its id.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.EventType;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Parses Event Types.
 */
public class TypeParserHelper {
	
	/**
	 * Expects the parser on START_OBJECT and returns on its END_OBJECT; every other field is
	 * logged and skipped, so {} yields an EventType with no id set.
	 */
	public static EventType parseEventType(JsonParser jParser) throws ParseException, JsonParseException, IOException {
		String fieldname;
		EventType eventtype = new EventType();
		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			fieldname = jParser.getCurrentName();
			jParser.nextToken();
			if ("id".equals(fieldname)) {
				eventtype.setId(jParser.getText());
			} else {
				JacksonParserHelper.printUnknownTag("Event Type", fieldname, jParser.getText());
				jParser.skipChildren();
			}
		}
		return eventtype;
	}
	
}
