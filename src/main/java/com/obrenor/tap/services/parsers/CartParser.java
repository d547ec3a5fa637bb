/*
 * Streams a cart response with Jackson into a Cart. parse walks the top-level object and hands the
 * "cart" value to parseCart, which fills the hold time, the item map and the totals through shared
 * helpers. If the totals carry no currency code, parseCart copies one from the cart items via
 * extractCurrencyCode. parse returns null when no "cart" key is present, and Jackson or I/O errors
 * become a ParseException with the message text.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.CartItem;
import com.obrenor.app.model.CartItemMap;
import com.obrenor.app.model.Totals;
import com.obrenor.services.parsers.CartItemParserHelper;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonParserHelper;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.TotalParserHelper;

import java.io.IOException;
import java.util.Set;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CartParser extends JacksonByteParser<Cart> {
    private static Logger logger = LoggerFactory.getLogger(CartParser.class);

    @Override
    public Cart parse(JsonParser json) throws ParseException {
        Cart cart = null;
        try {
            json.nextToken(); // move to the first token
            while (json.nextToken() != JsonToken.END_OBJECT) { // continue till
                // end
                String fieldname = json.getCurrentName();
                json.nextToken(); // go to value
                // A null name with null text means the stream is exhausted, so the loop stops
                // instead of reading past the end.
                if ((fieldname == null) && (json.getText() == null)) {
                    JacksonParserHelper.printUnknownTag("Cart ", fieldname, json.getText());
                    break;
                }
                if ("cart".equals(fieldname)) {
                    cart = parseCart(json);
                } else {
                    JacksonParserHelper.printUnknownTag("Cart", fieldname, json.getText());
                    // Skipping the unknown value's children keeps the parser aligned on the next
                    // key when that value is an object or array.
                    json.skipChildren();
                }
            }// end outer while loop
            return cart;
        } catch (JsonParseException e) {
            throw new ParseException("JsonParseException:" + e.getMessage());
        } catch (IOException e) {
            throw new ParseException("IOException:" + e.getMessage());
        }
    }// end parse
    /**
     * Expects the parser on the START_OBJECT of the cart value and returns with it on the matching
     * END_OBJECT.
     */
    public Cart parseCart (JsonParser jp) throws JsonParseException , IOException, ParseException {
        Cart cart = new Cart();
        // Holds a non-empty currency code taken from the totals, so the fallback below runs only
        // when the totals lacked one.
        String nonNullCurrencyCode = null;

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();
            jp.nextToken(); // move to value
            if ("hold_time".equals(fieldname)) {
                cart.setHoldTime(jp.getValueAsInt());
            } else if ("items".equals(fieldname)) {
                cart.setCartItemMap(CartItemParserHelper.parseCartItemsMap(jp));
            } else if ("totals".equals(fieldname)) {
                Totals t = TotalParserHelper.parseTotals(jp);
                if(!Utils.isEmpty(t.getCurrencyCode())) {
                    nonNullCurrencyCode = t.getCurrencyCode();
                }
                cart.setCartTotal(t);
            } else {
                JacksonParserHelper.printUnknownTag("parseCart", fieldname, jp.getText());
                jp.skipChildren();
            }
        } // end inner while loop

        logger.debug("CartParser,nonNullCurrencyCode:" + nonNullCurrencyCode);
        // See if the currency code is present in the cart or resort to extracting it from the cart items
        if(nonNullCurrencyCode == null) {
            // see if the currency code is available, if not set it
            Totals total = cart.getCartTotal();
            // The code taken from the items, which may still be null, is written into the existing
            // Totals object.
            if(Utils.isEmpty(total.getCurrencyCode())) {
                total.setCurrencyCode(extractCurrencyCode(cart));
                cart.setCartTotal(total);
            }
        }
        logger.debug("CartParser,nonNullCurrencyCode after extraction:" + nonNullCurrencyCode);
        return cart;
    }

    /**
     * Scans every item in the map and returns the currency code of the last item, in key-set
     * order, whose total has a non-empty code. It returns null if the map is missing or if no item
     * has a code; for two items both coded USD the result is USD.
     */
    private String extractCurrencyCode(Cart cart) {
        // find the currency
        String nonNullCurrencyCode = null;
        CartItemMap map = cart.getCartItemMap();
        if(map == null) {
            return nonNullCurrencyCode;
        }
        Set<String> keys = map.getCartItemKeySet();
        for(String key: keys) {
            CartItem item = map.getCartItemById(key);
            if(item != null && item.getTotal() != null) {
                if(!Utils.isEmpty(item.getTotal().getCurrencyCode())) {
                    nonNullCurrencyCode = item.getTotal().getCurrencyCode();
                }
            }
        }
        return nonNullCurrencyCode;
    }
}
