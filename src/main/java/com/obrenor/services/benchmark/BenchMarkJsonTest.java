/*
 * Times one parse of the classpath resource market.json into a Market. It opens the resource, then
 * measures wall-clock milliseconds around creating a Jackson streaming parser and running the
 * registered MarketParser over it.
 */
package com.obrenor.services.benchmark;

import com.obrenor.app.model.Market;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonFactory;
import com.obrenor.services.parsers.MarketParser;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.Parsers;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class BenchMarkJsonTest {

	public long doTest()
		throws JsonParseException, IOException, ParseException {

		// The resource is opened before the start time is taken, so looking it up is not counted
		// in the result.
		InputStream stream = getClass().getClassLoader().getResourceAsStream("market.json");
		
		long startTime = System.currentTimeMillis();
		JsonParser jsonParser = JacksonFactory.getInstance().createJsonParser(stream);
		// The cast is checked only against JacksonByteParser at run time, so the registry must
		// hand back that kind of parser for MarketParser.
		JacksonByteParser<Market> parser = (JacksonByteParser<Market>) Parsers.getDataParser(MarketParser.class);
		Market market = parser.parse(jsonParser);

		long endTime = System.currentTimeMillis();
		
		return endTime - startTime;
		
	}

}
