/*
 * Streams a payment-card list with Jackson. parse finds the "cards" array, parseCreditCardList
 * walks its elements, and parseCreditCard fills one CreditCard per object from its name, code and
 * CVC image URL. parse returns null when no "cards" key is present, unknown keys are logged and
 * skipped, and Jackson or I/O errors become a ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.CreditCard;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonParserHelper;
import com.obrenor.services.parsers.ParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CreditCardInfoParser extends JacksonByteParser<List<CreditCard>> {

    @Override
    public List<CreditCard> parse(JsonParser json) throws ParseException {
        List<CreditCard> creditcardinfos = null;
        try {
            json.nextToken(); // move to the first token
            while (json.nextToken() != JsonToken.END_OBJECT) { // continue till end
                String fieldname = json.getCurrentName();
                json.nextToken(); // go to value
                if ((fieldname == null) && (json.getText() == null)) {
                    JacksonParserHelper.printUnknownTag("CreditCardInfoParser ", fieldname, json.getText());
                    break;
                }

                if ("cards".equals(fieldname)) {
                    creditcardinfos = parseCreditCardList(json);
                } else {
                    JacksonParserHelper.printUnknownTag("CreditCardInfoParser ", fieldname, json.getText());
                    json.skipChildren();
                }
            }// end outer while loop
        } catch (JsonParseException e) {
            throw new ParseException("JsonParseException:" + e.getMessage());
        } catch (IOException e) {
            throw new ParseException("IOException:" + e.getMessage());
        }

        return creditcardinfos;
    }// end parse

    private List<CreditCard> parseCreditCardList(JsonParser jp) throws JsonParseException,  IOException {
        List<CreditCard> list = new ArrayList<CreditCard>();
        // Moves from START_ARRAY to the first element, or to END_ARRAY when the array is empty, in
        // which case an empty list is returned.
        jp.nextToken(); //should be first card object

        while (jp.getCurrentToken() != JsonToken.END_ARRAY) {

            CreditCard event = parseCreditCard(jp);
            // Advances past the END_OBJECT left by parseCreditCard to the next card or to
            // END_ARRAY.
            jp.nextToken();

            list.add(event);
            // Stops if the input ends before the array closes, since a null token would never
            // equal END_ARRAY.
            if ((jp.getCurrentToken() == null) && (jp.getText() == null)) {
                break;
            }
        }
        return list;
    } // parseCreditCardList

    /**
     * Expects the parser on a card's START_OBJECT and returns with it on the matching END_OBJECT;
     * a missing key leaves that CreditCard field unset.
     */
    private CreditCard parseCreditCard(JsonParser jp) throws IOException {
        CreditCard cCInfo = new CreditCard();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();
            jp.nextToken(); // move to value
            if ((fieldname == null) && (jp.getText() == null)) {
                break;
            }

            if ("name".equals(fieldname)) {
                // The JSON "name" is stored as the card type.
                cCInfo.setCardType(jp.getText());
            } else if ("code".equals(fieldname)) {
                cCInfo.setCode(jp.getText());
            } else if ("cvc_image_url".equals(fieldname)) {
                cCInfo.setImageUrl(jp.getText());
            } else {
                JacksonParserHelper.printUnknownTag("parseCreditCard", fieldname, jp.getText());
                jp.skipChildren();
            }

        } // end inner while loop
        return cCInfo;

    } // parseCreditCard



}
