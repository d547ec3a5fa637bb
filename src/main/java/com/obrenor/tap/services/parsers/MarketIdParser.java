/*
 * Reads a Jackson token stream whose root object holds a "market" object and returns a MarketId
 * with its name and id. parse walks the root and hands the nested object to parseMarketId. Unknown
 * fields are logged and skipped, and a missing "market" gives null.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.MarketId;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonParserHelper;
import com.obrenor.services.parsers.ParseException;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MarketIdParser extends JacksonByteParser<MarketId>
{

	@Override
	public MarketId parse(JsonParser jp) throws ParseException
	{
		try
		{
			MarketId marketid = null;
			// Steps onto the root START_OBJECT before the field loop.
			jp.nextToken();
			while (jp.nextToken() != JsonToken.END_OBJECT)
			{
				String fieldname = jp.getCurrentName();
				jp.nextToken(); // move to value, or
								// START_OBJECT/START_ARRAY
				if ((fieldname == null) && (jp.getText() == null))
				{
					JacksonParserHelper.printUnknownTag("MarketIdParser ", fieldname, jp.getText());
					break;
				}
				else if ("market".equals(fieldname))
				{
					// The parser is on the market object's START_OBJECT; parseMarketId returns at
					// its END_OBJECT.
					marketid = parseMarketId(jp);
				}
				else
				{
					JacksonParserHelper.printUnknownTag("MarketIdParser ", fieldname, jp.getText());
					jp.skipChildren();
				}
			}
			// Null if no "market" field appeared.
			return (marketid);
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

	/**
	 * Fills a new MarketId from "name" and "id"; absent fields stay at their defaults.
	 */
	private MarketId parseMarketId(JsonParser jp) throws JsonParseException, IOException
	{
		MarketId marketid = new MarketId();

		while (jp.nextToken() != JsonToken.END_OBJECT)
		{
			String fieldname = jp.getCurrentName();
			jp.nextToken(); // move to value, or
			// START_OBJECT/START_ARRAY
			if ((fieldname == null) && (jp.getText() == null))
			{
				break;
			}
			else if ("name".equals(fieldname))
			{
				marketid.setMarketName(jp.getText());
			}
			else if ("id".equals(fieldname))
			{
				// The id is read with getText, so a numeric id is stored as its text, for example
				// 12 becomes "12".
				marketid.setId(jp.getText());
			}
			else
			{
				JacksonParserHelper.printUnknownTag("parseMarketId", fieldname, jp.getText());
				jp.skipChildren();
			}
		}

		return (marketid);
	}

}
