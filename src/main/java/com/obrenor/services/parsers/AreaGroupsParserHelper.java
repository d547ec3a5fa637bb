/*
 * Streams area groups out of a Jackson parser. parseAreaGroups walks an array of group objects
 * into a map keyed by label. parseAreaGroup fills one group and hands its areas array to
 * AreaParserHelper.parseAreasMap.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Area;
import com.obrenor.app.model.AreaGroup;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AreaGroupsParserHelper {

	/**
	 * The parser must sit on the group array's START_ARRAY. Each nextToken lands on a group's
	 * START_OBJECT, and parseAreaGroup consumes through its END_OBJECT. A repeated label replaces
	 * the earlier group in the map.
	 */
	public static Map<String, AreaGroup> parseAreaGroups(JsonParser jParser) 
			throws JsonParseException, IOException, ParseException {

		Map<String, AreaGroup> list = new HashMap<String, AreaGroup>();

		while (jParser.nextToken() != JsonToken.END_ARRAY) {
			AreaGroup ag = parseAreaGroup(jParser);		
			list.put(ag.getLabel(), ag);
		}	

		return list;
	}

	public static AreaGroup parseAreaGroup(JsonParser jParser) throws ParseException,
			JsonParseException, IOException {

		AreaGroup ag = new AreaGroup();

		while (jParser.nextToken() != JsonToken.END_OBJECT) {

			String fieldname = jParser.getCurrentName();
			// Moves from the field name onto its value, so getText and the nested parsers start at
			// the value.
			jParser.nextToken();

			if ("label".equals(fieldname)) {
				ag.setLabel(jParser.getText());
			} else if ("areas".equals(fieldname)) {
				Map<String, Area> areas = AreaParserHelper.parseAreasMap(jParser);
				ag.setAreas(areas);
			} else {
				JacksonParserHelper.printUnknownTag("Area Group", fieldname, jParser.getText() );
				// skipChildren jumps past a nested object or array, so an unknown structured field
				// does not desynchronise the field loop. It does nothing for a scalar.
				jParser.skipChildren();
			}

		}

		return ag;
	}
}
