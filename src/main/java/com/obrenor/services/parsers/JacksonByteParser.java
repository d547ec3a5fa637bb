package com.obrenor.services.parsers;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * A parser that uses Jackson to parse byte data.
 *
 * @param <T> class that we are parsing into
 */
public abstract class JacksonByteParser<T> extends AbstractByteParser<T> {
    /**
     * Only a failure to create the parser is wrapped here. Errors while reading come from the
     * subclass's parse(JsonParser).
     */
    @Override
    public T parse(byte[] bytes) throws ParseException {
        JsonParser json;
        try {
            json = Parsers.createJsonParser(bytes);
        } catch (IOException e) {
            throw new ParseException("Unable to create Jackson parser", e);
        }

        return parse(json);
    }

    public abstract T parse(JsonParser json) throws ParseException;
}
