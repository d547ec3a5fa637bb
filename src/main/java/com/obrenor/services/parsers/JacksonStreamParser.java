/*
 * Base class for parsers that read JSON from an InputStream with Jackson streaming. Both stream
 * overloads build a JsonParser through Parsers and pass it to the subclass's parse(JsonParser).
 */
package com.obrenor.services.parsers;

import com.obrenor.services.requests.AbstractHttpRequest;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.JsonParser;

public abstract class JacksonStreamParser<T> implements DataParser<InputStream, T> {

    @Override
    public T parse(InputStream in) throws ParseException {
        JsonParser jp;
        try {
            jp = Parsers.createJsonParser(in);
        } catch (IOException e) {
            throw new ParseException("Unable to create Jackson parser", e);
        }
        return parse(jp);
    }

    @Override
    public T parse(InputStream in, int cached, String toURL, int responseCode, String message)
            throws ParseException {

        // Logs the response code, message and URL, then parses exactly as the plain stream
        // overload does.
        AbstractHttpRequest.logResponse(null, responseCode, message, toURL);
        return parse(in);
    }

    public abstract T parse( JsonParser jp ) throws ParseException;

}
