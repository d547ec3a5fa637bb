/*
 * Reads a flat JSON object of polling settings into PollingParameters, accepting only the
 * polling_url and wait fields.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.PollingParameters;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PollingParser extends JacksonByteParser<PollingParameters>{
	
	@Override
	public PollingParameters parse(JsonParser json) throws ParseException {
		try{
			// Moves onto the opening brace. Each loop pass then reads a field name and steps to
			// its value; for example {"wait":5} sets a wait time of 5.
			json.nextToken();
			PollingParameters pollingParams = new PollingParameters();
			
			while(json.nextToken()!=JsonToken.END_OBJECT){
				
				String fieldname = json.getCurrentName();
				json.nextToken();
				
				if("polling_url".equals(fieldname)){
					pollingParams.setUrl(json.getText());
				} else if("wait".equals(fieldname)){
					pollingParams.setWaitTime(json.getIntValue());
				} else {
					// Any other field aborts the whole parse rather than being skipped.
					throw new ParseException(getClass().getSimpleName() + " Json Parse(Unknown tag:"+fieldname+")");
				}
			}
						
			return pollingParams;
		} catch(IOException e){
			throw new ParseException(getClass().getSimpleName() + " is unable to parse pollingParams.",e);
		}
	}
}
