/*
 * Reads ticket prices from a streaming Jackson parser. parseTicketPrices walks an array and hands
 * each object to parsePrice, which fills a TicketPrice field by field and passes a nested areas
 * value to AreaParserHelper.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.TicketPrice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceParserHelper {
	
	private static Logger logger = LoggerFactory.getLogger(PriceParserHelper.class);
	
	/**
	 * Parse List of Ticket Prices or call within parser
	 * @param parser
	 * @return List<TicketPrice>
	 * @throws ParseException
	 * @throws JsonParseException
	 * @throws IOException
	 */
	public static List<TicketPrice> parseTicketPrices(JsonParser parser) throws ParseException, JsonParseException, IOException{
		List<TicketPrice> list = new ArrayList<TicketPrice>();
		
		// Expects to sit on the array's start. This step lands on the first element, or on
		// END_ARRAY for an empty array, so an empty list comes back.
		parser.nextToken();
		
		while(parser.getCurrentToken() != JsonToken.END_ARRAY){
			
			TicketPrice price = parsePrice(parser);
			list.add(price);
			
			// parsePrice stops on the object's END_OBJECT, so this advances to the next element or
			// the closing bracket.
			parser.nextToken();
		}
		return list;
	}
	
	public static TicketPrice parsePrice(JsonParser parser) throws ParseException, JsonParseException, IOException{
		TicketPrice price = new TicketPrice();
		
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = parser.getCurrentName();
			parser.nextToken();

			if ("id".equals(fieldname)) {
				price.setId(parser.getText());
			} else if ("amount".equals(fieldname)) {
				price.setAmount(parser.getDoubleValue());
			} else if ("areas".equals(fieldname)){
				logger.info("Price calling Area");
				price.setAreas(AreaParserHelper.parseAreasList(parser));
			} else {
				JacksonParserHelper.printUnknownTag("Price List", fieldname, parser.getText());
				// Unknown fields are logged and their value, nested parts included, is skipped, so
				// the loop resumes at the next field name.
				parser.skipChildren();
			}
		}
		
		return price;
	}
}
