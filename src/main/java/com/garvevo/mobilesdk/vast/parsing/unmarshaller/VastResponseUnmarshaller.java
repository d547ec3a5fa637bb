/*
 * Turns a VAST XML stream into a VastResponse by wiring element handlers to one SAX-style parser.
 * Each call builds a fresh VastResponseContext, hands it to every handler and lets the parser
 * drive their start and end callbacks. It then returns the response the context accumulated. For
 * example, for a NonLinearAds holding one NonLinear and one Tracking child: the Tracking end adds
 * an event to the context list, and the NonLinear end adds to the non-linear list. The
 * NonLinearAds end then moves both lists into a new creative, and the VAST end attaches all ads.
 */
package com.garvevo.mobilesdk.vast.parsing.unmarshaller;

import com.garvevo.mobilesdk.vast.model.VastResponse;
import com.garvevo.mobilesdk.vast.parsing.XMLSAXParser;
import com.garvevo.mobilesdk.vast.parsing.XMLSAXParserException;
import com.garvevo.mobilesdk.vast.parsing.handlers.AdContentHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.AdHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.AdSystemHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.GarvevoExtensionHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.CreativeHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.ImpressionHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.InLineAndWrapperHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.LinearContentHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.LinearHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.MediaFileHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.NonLinearAdsHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.NonLinearContentHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.NonLinearHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.TrackingEventHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.VastHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.VideoClickHandler;
import com.garvevo.mobilesdk.vast.parsing.handlers.VideoClicksHandler;

import java.io.InputStream;

public class VastResponseUnmarshaller  {

    /**
     * used to create a vast response object from the xml stream
     */
    public VastResponse unmarshall(InputStream xmlInputStream) throws XMLSAXParserException {
        // A new context per call keeps one response's ads and lists out of the next, so the
        // unmarshaller holds no state between calls.
        VastResponseContext context = new VastResponseContext();

        // Every handler gets the same context instance; this sharing is how data built by inner
        // elements reaches the outer ones.
        XMLSAXParser parser = new XMLSAXParser();
        parser.registerHandler(new VastHandler(context));
        parser.registerHandler(new AdHandler(context));
        parser.registerHandler(new AdContentHandler(context));
        parser.registerHandler(new InLineAndWrapperHandler(context));
        parser.registerHandler(new AdSystemHandler(context));
        parser.registerHandler(new ImpressionHandler(context));
        parser.registerHandler(new CreativeHandler(context));
        parser.registerHandler(new LinearHandler(context));
        parser.registerHandler(new LinearContentHandler(context));
        parser.registerHandler(new TrackingEventHandler(context));
        parser.registerHandler(new VideoClicksHandler(context));
        parser.registerHandler(new VideoClickHandler(context));
        parser.registerHandler(new MediaFileHandler(context));
        parser.registerHandler(new GarvevoExtensionHandler(context));
        parser.registerHandler(new NonLinearAdsHandler(context));
        parser.registerHandler(new NonLinearHandler(context));
        parser.registerHandler(new NonLinearContentHandler(context));
        parser.parse(xmlInputStream);

        // By this point the VAST end callback has attached the ad list to this response.
        return context.getVastResponse();
    }
}
