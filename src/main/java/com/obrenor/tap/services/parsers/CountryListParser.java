/*
 * Streams a country list with Jackson. parse finds the "countries" array, parseCountryList walks
 * its elements, and parseCountry fills one Country per object from its name, id and abbreviation
 * strings. parse returns null when no "countries" key is present, unknown keys are logged and
 * skipped, and Jackson or I/O errors become a ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Country;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonParserHelper;
import com.obrenor.services.parsers.ParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CountryListParser extends JacksonByteParser<List<Country>> {

    @Override
    public List<Country> parse(JsonParser json) throws ParseException {
        List<Country> countries = null;
        try {
            json.nextToken(); // move to the first token
            while (json.nextToken() != JsonToken.END_OBJECT) { // continue till end
                String fieldname = json.getCurrentName();
                json.nextToken(); // go to value
                if ((fieldname == null) && (json.getText() == null)) {
                    JacksonParserHelper.printUnknownTag("CountryListParser ", fieldname, json.getText());
                    break;
                }

                if ("countries".equals(fieldname)) {
                    countries = parseCountryList(json);
                } else {
                    JacksonParserHelper.printUnknownTag("CountryListParser ", fieldname, json.getText());
                    json.skipChildren();
                }
            }// end outer while loop
        } catch (JsonParseException e) {
            throw new ParseException("JsonParseException:" + e.getMessage());
        } catch (IOException e) {
            throw new ParseException("IOException:" + e.getMessage());
        }

        return countries;
    }// end parse

    private List<Country> parseCountryList(JsonParser jp) throws JsonParseException,  IOException {
        List<Country> list = new ArrayList<Country>();
        // Steps from START_ARRAY to the first element; for an empty array this lands on END_ARRAY
        // and the list stays empty.
        jp.nextToken(); //should be first country object

        while (jp.getCurrentToken() != JsonToken.END_ARRAY) {

            Country country = parseCountry(jp);
            // parseCountry leaves the parser on the object's END_OBJECT, so this moves to the next
            // START_OBJECT or to the array's END_ARRAY.
            jp.nextToken();

            list.add(country);
            // A null token with null text means the input ended inside the array, so the loop
            // stops rather than running on forever.
            if ((jp.getCurrentToken() == null) && (jp.getText() == null)) {
                break;
            }
        }
        return list;
    } // parseCountryList

    private Country parseCountry(JsonParser jp) throws JsonParseException, IOException {
        Country country = new Country();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();
            jp.nextToken(); // move to value
            if ((fieldname == null) && (jp.getText() == null)) {
                break;
            }

            if ("name".equals(fieldname)) {
                country.setCountryName(jp.getText());
            } else if ("id".equals(fieldname)) {
                // The id is kept as text, so a numeric id such as 12 is stored as "12".
                country.setId(jp.getText());
            } else if ("abbrev".equals(fieldname)) {
                country.setAbbrev(jp.getText());
            } else {
                // Unknown keys are logged and their nested values skipped, so the loop stays on
                // field names.
                JacksonParserHelper.printUnknownTag("parseCountry", fieldname, jp.getText());
                jp.skipChildren();
            }

        } // end inner while loop
        return country;

    } // parseCountry



}
