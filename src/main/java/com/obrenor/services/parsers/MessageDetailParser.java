/*
 * Builds a Message from a JSON object with required keys message_id, subject, detail and link; a
 * missing key raises JSONException, which is rethrown as ParseException. The event id is cut from
 * the link by parseMessageEventId and the date comes from InboxParser.parseMessageDate, each set
 * only when non-null.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.ResourceFetcher;
import com.obrenor.app.model.Message;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailParser extends DefaultJSONParser<Message> {

    /**
     * Read once, when the class is initialised.
     */
    private static final String EVENT_URL_FORMAT = ResourceFetcher.getEventUrlFormat();
    
    @Override
    protected Message parse(JSONObject json) throws ParseException {
        
        Message msg = new Message();
        
        try {
            msg.setServerId(json.getString("message_id"));
            msg.setSubject(json.getString("subject"));
            msg.setContent(json.getString("detail"));
            
            String link = json.getString("link"); 
            msg.setGoURL(link);
            String eventId = parseMessageEventId(link);
            if (eventId != null) {
                msg.setEventId(eventId);
            }
            Date date = InboxParser.parseMessageDate(json);
            if (date != null) {
                msg.setDate(date.getTime());
            }                      
            
            return msg;
        }
        catch (JSONException e) {
            throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
        }
    }

    /**
     * Returns the part of the url after the event url format, or null if the url does not contain it.
     */
    public static String parseMessageEventId(String url) {
        // split treats the format as a regular expression and drops trailing empty strings. The
        // result is therefore the text after the last match, or the text before it when the url
        // ends with the format. For example, "pfx" + FORMAT + "123" yields "123".
        String s = null;

        if (url.contains(EVENT_URL_FORMAT)) {
            String[] resultArray = url.split(EVENT_URL_FORMAT);
            if (resultArray != null) {
                s = resultArray[resultArray.length - 1];
            }
        }
        return s;

    }

    
    
}
