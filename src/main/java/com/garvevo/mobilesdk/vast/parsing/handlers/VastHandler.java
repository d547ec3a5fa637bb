/*
 * Finishes the VAST root element once every nested ad has been collected. It copies the root's
 * version attribute, when present, onto the response and attaches the context's accumulated ad
 * list.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class VastHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public VastHandler(VastResponseContext context) {
        super("VAST");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        // nothing here
    }

    @Override
    public void endElement(ElementHandler parent, String currentContent) throws Exception {
        // set all data in the vast response
        if (this.attributes != null) {
            String version = this.attributes.getValue("version");
            if (version != null) {
                context.getVastResponse().setVersion(version);
            }
        }
        // This runs at the root's end, after all Ad elements have closed, so the list holds every
        // parsed ad; with no Ad elements it stays the empty list the context starts with.
        context.getVastResponse().setAds(context.getTemporaryAds());
    }

}
