/*
 * Records one Tracking element as a TrackingEvent in the context's shared tracking list. All the
 * work happens when the element closes, so its text content is complete by then. The event
 * attribute is mapped onto the TrackingEventType enum by name, and the trimmed element text
 * becomes the URI.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.XMLSAXParserException;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class TrackingEventHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public TrackingEventHandler(VastResponseContext context) {
        super("Tracking");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {

    }

    @Override
    public void endElement(ElementHandler parent, String currentContent) throws Exception {
        TrackingEvent trackingEvent = new TrackingEvent();
        if (this.attributes != null) {
            // Enum.valueOf needs the exact constant name, case included, and throws
            // IllegalArgumentException for any other value.
            TrackingEventType eventType = TrackingEventType.valueOf(this.attributes.getValue("event"));
            if (eventType != null) {
                trackingEvent.setEventType(eventType);
            } else {
                throw new XMLSAXParserException("Invalid Tracking event type: " + this.attributes.getValue("event"));
            }
        }
        // Trimming removes the whitespace and line breaks that surround the URL when the XML is
        // indented.
        trackingEvent.setUri(currentContent.trim());
        // The list stays shared until an enclosing handler, such as NonLinearAdsHandler, moves it
        // out and replaces it.
        context.getTemporaryTrackingEvents().add(trackingEvent);
    }

}
