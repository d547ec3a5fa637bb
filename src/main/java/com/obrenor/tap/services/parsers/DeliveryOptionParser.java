/*
 * Reads a streaming Jackson token sequence for a JSON object and builds a list of DeliveryOption
 * from its "deliveries" array. parse walks the outer object and hands the array to
 * parseDeliveryOptionsList. That method calls parseDeliveryOption once per element.
 * parseDeliveryOption fills the fields itself, sends the "description" object to
 * parseDeliveryDescription and "totals" to TotalParserHelper, and reads the two region objects
 * inline. Each helper returns with the parser on the closing token of what it read, so the
 * caller's loop can go on. Unknown fields are logged and skipped, and Jackson or I/O failures are
 * rethrown as ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.DeliveryOption;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonParserHelper;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.TotalParserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class DeliveryOptionParser extends JacksonByteParser<List<DeliveryOption>> {

	@Override
	public List<DeliveryOption> parse(JsonParser jp) throws ParseException
	{
		try
		{
			List<DeliveryOption> deliveryOptions=null;
			// The first nextToken moves onto the root START_OBJECT, so the loop's nextToken lands
			// on field names.
			jp.nextToken();
			while (jp.nextToken() != JsonToken.END_OBJECT)
			{
				String fieldname = jp.getCurrentName();
				jp.nextToken(); // move to value, or
				// START_OBJECT/START_ARRAY
				if ((fieldname == null) && (jp.getText() == null))
				{
					// Logs, then stops reading the outer object early, keeping whatever list was
					// already parsed.
					JacksonParserHelper.printUnknownTag("deliveryOptions", fieldname, jp.getText());
					break;
				}
				else if (fieldname.equals("deliveries"))
				{
					// The parser sits on START_ARRAY here, and the helper reads up to the matching
					// END_ARRAY. A second "deliveries" field would replace the first list.
					deliveryOptions = parseDeliveryOptionsList(jp);
				}
				else
				{
					JacksonParserHelper.printUnknownTag("parseDeliveryOptionList", fieldname, jp.getText());
					// For a nested object or array, skipChildren jumps to its closing token; for a
					// scalar it leaves the parser where it is.
					jp.skipChildren();
				}
			}
			// Returns null when the object has no "deliveries" field.
			return (deliveryOptions);
		}
		catch (JsonParseException e)
		{
			// Only the message text of the Jackson exception is carried into the ParseException.
			throw new ParseException("JsonParseException:"+e.getMessage());
		}
		catch (IOException e)
		{
			throw new ParseException("IOException:"+e.getMessage());
		}

	}

	/**
	 * Expects the parser on START_ARRAY. Each nextToken moves to an element's START_OBJECT, and an
	 * empty array gives an empty list.
	 */
	private List<DeliveryOption> parseDeliveryOptionsList(JsonParser jp) throws JsonParseException, IOException
	{
		List<DeliveryOption> deliveryOptions = new ArrayList<>();

		while (jp.nextToken() != JsonToken.END_ARRAY)
		{
			DeliveryOption deliveryOption = parseDeliveryOption(jp);
			deliveryOptions.add(deliveryOption);
		}
		return (deliveryOptions);
	}
	
	/**
	 * Expects the parser on an option's START_OBJECT and returns on its END_OBJECT; fields not
	 * present keep DeliveryOption's defaults.
	 */
	private DeliveryOption parseDeliveryOption(JsonParser jp) throws JsonParseException, IOException
	{
		DeliveryOption delivOption=new DeliveryOption();
		while (jp.nextToken() != JsonToken.END_OBJECT)
		{
			String fieldname = jp.getCurrentName();
			jp.nextToken(); // move to value, or
							// START_OBJECT/START_ARRAY
			if ((fieldname == null) && (jp.getText() == null))
			{
				break;
			}
			else if (fieldname.equals("id"))
			{
				delivOption.setId(jp.getText());
			}
			else if (fieldname.equals("description"))
			{
				// "description" is an object whose "short" and "long" entries set the title and
				// the description.
				parseDeliveryDescription(delivOption,jp);
			}
			
			else if (fieldname.equals("carrier"))
			{
				delivOption.setCarrier(jp.getText());
			}
			
			else if(fieldname.equals("totals")){				
				// The helper must leave the parser at the end of the totals value so this loop
				// stays in step.
				delivOption.setTotals(TotalParserHelper.parseTotals(jp));
			}
			else if(fieldname.equals("source_region")){	
				
				// Defaults used when the region object lacks a field: {"id":3} gives
				// setSourceRegion("", 3), and {} gives ("", -1).
				String desc="";
				int id=-1;
				
				while (jp.nextToken() != JsonToken.END_OBJECT)
				{
					String name = jp.getCurrentName();
					jp.nextToken();
					// move to value, or
					// START_OBJECT/START_ARRAY

					if ((name == null) && (jp.getText() == null))
					{
						break;
					}

					if (name.equals("id"))
					{
						// getIntValue needs a numeric token, so the region id must be a JSON
						// number.
						id=jp.getIntValue();
					}
					else if (name.equals("description"))
					{						
						desc=jp.getText();
					}
					else
					{
						JacksonParserHelper.printUnknownTag("parseDeliveryOption", fieldname, jp.getText());
						jp.skipChildren();
					}						
				}
				
				delivOption.setSourceRegion(desc,id);
			}

			else if(fieldname.equals("destination_region")){	
				
				// Same defaults as the source region: an empty description and id -1.
				String desc="";
				int id=-1;
					
				while (jp.nextToken() != JsonToken.END_OBJECT)
				{
					String name = jp.getCurrentName();
					jp.nextToken();
					// move to value, or
					// START_OBJECT/START_ARRAY

					if ((name == null) && (jp.getText() == null))
					{
						break;
					}

					if (name.equals("id"))
					{
						id=jp.getIntValue();
					}
					else if (name.equals("description"))
					{						
						desc=jp.getText();
					}
					else
					{
						JacksonParserHelper.printUnknownTag("parseDeliveryOption", fieldname, jp.getText());
						jp.skipChildren();
					}						
				}
					
				// Called once per destination_region object, after its END_OBJECT has been read.
				delivOption.setDestinationRegion(desc,id);
			}
			else
			{
				JacksonParserHelper.printUnknownTag("parseDeliveryOption", fieldname, jp.getText());
				jp.skipChildren();
			}
		}

		return (delivOption);
	}

	/**
	 * Maps the "short" field to the title and "long" to the description, and returns on the
	 * description object's END_OBJECT.
	 */
	private void parseDeliveryDescription(DeliveryOption delivOption, JsonParser jp) throws JsonParseException, IOException
	{
		while (jp.nextToken() != JsonToken.END_OBJECT)
		{
			String fieldname = jp.getCurrentName();
			jp.nextToken(); // move to value, or
			// START_OBJECT/START_ARRAY
			if ((fieldname == null) && (jp.getText() == null))
			{
				break;
			}
			else if (fieldname.equals("short"))
			{
				delivOption.setTitle(jp.getText());
			}
			else if (fieldname.equals("long"))
			{
				delivOption.setDescription(jp.getText());
			}
			else
			{
				JacksonParserHelper.printUnknownTag("parseDeliveryOption", fieldname, jp.getText());
				jp.skipChildren();
			}
		}
		
	}
}
