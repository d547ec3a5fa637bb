/*
 * Turns a complete-purchase response into an Order stamped with the current time and the username
 * supplied beforehand. When the response has no "cart" object, an "error" object, if present,
 * supplies the ParseException message instead.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Order;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for the complete purchase call
 *
 */
public class CompletePurchaseParser extends DefaultJSONParser<Order> {
    private static Logger logger = LoggerFactory.getLogger(CompletePurchaseParser.class);
    /**
     * Must be set before parse, or the order's user id is null.
     */
    private String username = null;

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    protected Order parse(JSONObject json) throws ParseException {
        try {
            JSONObject cartJSON = json.getJSONObject("cart");
            Order order = new Order();
            // The date is the time of parsing in milliseconds, not a value from the response.
            order.setDate(System.currentTimeMillis());
            order.setUserId(username);
            // optString gives an empty id when the cart has no order number.
            String orderNumber = cartJSON.optString("order_number");
            order.setId(orderNumber);
            return order;
        } catch (JSONException e) {
            // parse for error
            JSONObject errorJSON = json.optJSONObject("error");
            if (errorJSON == null) {
                throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
            } else {
                String code = errorJSON.optString("code");
                String msg = errorJSON.optString("message");
                String generalMsg = errorJSON.optString("general_message");
                StringBuilder sb = new StringBuilder();
                // For code 401, message "Denied" and general message "Retry", the text is
                // "Code:401, Denied Retry".
                sb.append("Code:").append(code).append(", ").append(msg).append(" ").append(generalMsg);
                throw new ParseException(sb.toString());
            }
        }

    }
}
