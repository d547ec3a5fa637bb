/*
 * Turns a Jackson token stream of area objects into a List or into a Map keyed by id. Both
 * collection methods share parseArea, which reads one object up to its END_OBJECT. The outer loop
 * then steps past that brace to the next element.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Area;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AreaParserHelper {

	/**
	 * The parser must sit on START_ARRAY. The first nextToken moves to the first { or, for an
	 * empty array, straight to ], which returns an empty list.
	 */
	public static List<Area> parseAreasList(JsonParser jParser) 
			throws ParseException, JsonParseException, IOException {

		List<Area> list = new ArrayList<Area>();

		// Get past [ token
		jParser.nextToken();
		// The loop tests the current token, not a fresh one, because the nextToken after parseArea
		// has already advanced to the next { or the closing ].
		while(jParser.getCurrentToken() != JsonToken.END_ARRAY) {

			// Get past { token
			Area area = parseArea(jParser);

			// Get past } token
			jParser.nextToken();

			list.add(area);
		}	

		return list;
	}

	public static Map<String, Area> parseAreasMap(JsonParser jParser) 
			throws ParseException, JsonParseException, IOException {

		Map<String, Area> list = new HashMap<String, Area>();

		// Get past [ token
		jParser.nextToken();
		// The same cursor pattern as parseAreasList. A duplicate id overwrites the earlier area in
		// the map.
		while(jParser.getCurrentToken() != JsonToken.END_ARRAY) {

			// Get past { token
			Area area = parseArea(jParser);

			// Get past } token
			jParser.nextToken();

			list.put(area.getId(), area);
		}	

		return list;
	}
	
	/**
	 * The call starts on the object's START_OBJECT and returns with the parser on its END_OBJECT.
	 * Only id and description are kept; other fields are logged and skipped.
	 */
	public static Area parseArea(JsonParser jParser) throws ParseException,
			JsonParseException, IOException {

		Area area = new Area();

		while (jParser.nextToken() != JsonToken.END_OBJECT) {

			String fieldname = jParser.getCurrentName();
			jParser.nextToken();

			if ("id".equals(fieldname)) {
				area.setId(jParser.getText());
			} else if ("description".equals(fieldname)) {
				area.setDescription(jParser.getText());
			} else {
				JacksonParserHelper.printUnknownTag("Areas", fieldname, jParser.getText() );
				jParser.skipChildren();
			}

		}

		return area;
	}
}
