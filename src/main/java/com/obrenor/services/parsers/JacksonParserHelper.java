/*
 * Static helpers that move a streaming JsonParser past values a parser does not handle, and log
 * unrecognised tags. skipChild looks at the current token and hands off to skipArray or
 * skipObject. skipArray walks the elements and calls skipObject on each one.
 */
package com.obrenor.services.parsers;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonParserHelper {

    private static Logger logger = LoggerFactory.getLogger(JacksonParserHelper.class);

    public static void skipChild(String parserName, JsonParser jp) throws JsonParseException, IOException {
        // Need to skip any object/array of current token
        if ( jp.getCurrentToken() == JsonToken.START_ARRAY ) {
            skipArray(parserName, jp);
        }
        else if ( jp.getCurrentToken() == JsonToken.START_OBJECT ) {
            skipObject(parserName, jp);
        }
    }

    public static void skipObject(String parserName, JsonParser jp) throws JsonParseException, IOException {
        // Each pass reads a field name, steps to its value and skips that value whole if it is an
        // object or array. The loop ends on the object's closing brace.
        while( jp.nextToken() != JsonToken.END_OBJECT ) {
            // For JSON that has tag but no value/or not handled value
            jp.getCurrentName();
            jp.nextToken();
            jp.skipChildren();
        }
    }

    public static void skipArray(String parserName, JsonParser jp) throws JsonParseException, IOException {
        // Steps from START_ARRAY onto the first element. For [{"a":1},{}], each element's
        // START_OBJECT is consumed through its END_OBJECT, then the next token is read, ending on
        // END_ARRAY.
        jp.nextToken();
        while( jp.getCurrentToken() != JsonToken.END_ARRAY ) {
            JacksonParserHelper.skipObject(parserName, jp);
            jp.nextToken();
        }
    }

    public static void printUnknownTag(String parseName, String tag, String field) {
        // Logged at info level, so unknown tags do not interrupt parsing.
        logger.info("JSON Parsing " + parseName + " Parser (Unknown tag: " + tag + "): " + field);
    }

}
