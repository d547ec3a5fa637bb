/*
 * Reads a Jackson token stream whose root object holds an "events" array and returns the events
 * built by EventParserHelper.parseEventsList. A market id, which may be null, is passed through to
 * that helper unchanged. "pagination" is skipped through a helper; other unknown fields are logged
 * and skipped. Jackson and I/O errors become ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Event;
import com.obrenor.services.parsers.EventParserHelper;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonParserHelper;
import com.obrenor.services.parsers.ParseException;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class EventListParser extends JacksonByteParser<List<Event>>
{

	@Override
	public List<Event> parse(JsonParser jp) throws ParseException
	{
		// The plain parse entry point passes a null market id.
		return (parse(jp,null));
	}

	public List<Event> parse(JsonParser jp, String marketId) throws ParseException
	{
		try
		{
			List<Event> eventList = null;

			// Moves onto the root START_OBJECT so that the loop reads field names.
			jp.nextToken();
			while (jp.nextToken() != JsonToken.END_OBJECT)
			{
				String fieldname = jp.getCurrentName();
				jp.nextToken(); // move to value, or
								// START_OBJECT/START_ARRAY
				if ((fieldname == null) && (jp.getText() == null))
				{
					JacksonParserHelper.printUnknownTag("EventListParser ", fieldname, jp.getText());
					break;
				}
				else if ("pagination".equals(fieldname))
				{
					JacksonParserHelper.skipChild("pagination", jp);
				}
				else if ("events".equals(fieldname))
				{
					// The parser is on the array's start token, and the helper consumes the whole
					// array.
					eventList = EventParserHelper.parseEventsList(jp,marketId);
				}
				else
				{
					JacksonParserHelper.printUnknownTag("EventListParser", fieldname, jp.getText());
					jp.skipChildren();
				}
			}
			// Null when the root object has no "events" field.
			return (eventList);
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
