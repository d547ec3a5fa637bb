/*
 * Keeps one lazily created instance wrapping a single Jackson JsonFactory, and builds streaming
 * JsonParser objects over a file, input stream, reader or byte array by passing each call to that
 * shared factory.
 */
package com.obrenor.services.parsers;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class JacksonFactory {
    static JacksonFactory jacksonFactory = null;
    /**
     * Created once per wrapper instance; each createJsonParser overload reuses it rather than
     * building a new factory per parse.
     */
    JsonFactory factory = new JsonFactory();

    private JacksonFactory() {
    }

    /**
     * Builds the instance on the first call only; later calls return the same object.
     */
    public static JacksonFactory getInstance() {
        if (jacksonFactory == null) {
            jacksonFactory = new JacksonFactory();
        }

        return jacksonFactory;
    }

    public JsonParser createJsonParser( java.io.File f )
            throws JsonParseException, java.io.IOException {
        return factory.createJsonParser(f);
    }

    public JsonParser createJsonParser( java.io.InputStream in ) throws JsonParseException, java.io.IOException {
        return factory.createJsonParser(in);
    }
    public JsonParser createJsonParser( java.io.Reader r )
            throws JsonParseException, java.io.IOException
    {
        return factory.createJsonParser(r);
    }

    public JsonParser createJsonParser( byte[] data )
            throws JsonParseException, java.io.IOException
    {
        return factory.createJsonParser(data);
    }
}
