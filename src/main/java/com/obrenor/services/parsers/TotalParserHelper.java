/*
 * Reads a totals object field by field into a Totals instance, starting on its START_OBJECT and
 * returning on the matching END_OBJECT; unrecognised fields are logged and skipped.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Totals;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TotalParserHelper {
	
	private static Logger logger = LoggerFactory.getLogger(TotalParserHelper.class);
	
	
	public static Totals parseTotals(JsonParser jParser) throws JsonParseException, IOException {
		Totals	totals			= new Totals();
		String	fieldname 		= null;
		
		while(jParser.nextToken() != JsonToken.END_OBJECT){
			fieldname = jParser.getCurrentName();
			jParser.nextToken(); //move to value, or START_OBJECT/START_ARRAY
			
			if("delivery".equals(fieldname)){
				// getDoubleValue throws unless the value is a numeric token, so a quoted amount
				// such as "12.50" fails the whole parse.
				totals.setDeliveryCharges(jParser.getDoubleValue());
			} else if("fee".equals(fieldname)){
				totals.setFees(jParser.getDoubleValue());
			} else if("upsell".equals(fieldname)){
				totals.setUpsell(jParser.getDoubleValue());
			} else if("currency_code".equals(fieldname)){
				totals.setCurrencyCode(jParser.getText());
			} else if("grand".equals(fieldname)){
				totals.setGrandTotal(jParser.getDoubleValue());
			} else if("tax".equals(fieldname)){
				totals.setTaxes(jParser.getDoubleValue());
			} else if("unpaid".equals(fieldname)){
				totals.setUnpaid(jParser.getDoubleValue());
			} else {
				JacksonParserHelper.printUnknownTag("Totals", fieldname, jParser.getText());
				// skipChildren keeps the loop aligned when an unknown field holds an object or an
				// array.
				jParser.skipChildren();
			}
		}
		
		return totals;
	}
}
