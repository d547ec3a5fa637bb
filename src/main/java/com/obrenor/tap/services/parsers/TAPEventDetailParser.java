/*
 * Reads a Jackson token stream whose root object holds one "event" object and returns it, built by
 * EventParserHelper.parseEvent. A market id, which may be null, is passed through to the helper.
 * Other fields are logged and skipped, and a missing "event" gives null. Jackson and I/O errors
 * are rethrown as ParseException carrying only the message.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Event;
import com.obrenor.services.parsers.EventParserHelper;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonParserHelper;
import com.obrenor.services.parsers.ParseException;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAPEventDetailParser extends JacksonByteParser<Event> {
	
	private static Logger logger = LoggerFactory.getLogger(TAPEventDetailParser.class);

	@Override
	public Event parse(JsonParser jp) throws ParseException
	{
		// The plain entry point parses without a market id.
		return (parse(jp, null));
	}
	
	public Event parse(JsonParser jp, String marketId) throws ParseException {
		try
		{
			Event event = null;
			// Moves onto the root START_OBJECT so that the loop's nextToken yields field names.
			jp.nextToken();
			while (jp.nextToken() != JsonToken.END_OBJECT)
			{
				String fieldname = jp.getCurrentName();
				jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
				if ((fieldname == null) && (jp.getText() == null))
				{
					JacksonParserHelper.printUnknownTag("EventListDetail ", fieldname, jp.getText());
					break;
				}
				else if ("event".equals(fieldname))
				{
					// The parser is on the event's START_OBJECT; the helper must leave it at the
					// matching END_OBJECT.
					event = EventParserHelper.parseEvent(jp, marketId);
				}
				else
				{
					JacksonParserHelper.printUnknownTag("EventListDetail", fieldname, jp.getText());
					jp.skipChildren();
				}
			}
			return (event);
		}
		catch (JsonParseException e)
		{
			throw new ParseException("JsonParseException:"+e.getMessage());
		}
		catch (IOException e)
		{
			throw new ParseException("IOException:"+e.getMessage());
		}
	}

}
