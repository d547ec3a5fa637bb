/*
 * Handles the InLine and Wrapper elements: on start it creates the matching object in the shared
 * VastResponseContext, and on end it moves the creatives, impressions and ad system collected by
 * nested handlers into that object. Resetting those temporary slots afterwards keeps one ad's
 * children from leaking into the next ad.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.InLine;
import com.garvevo.mobilesdk.vast.model.Wrapper;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

public class AdContentHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public AdContentHandler(VastResponseContext context) {
        super("InLine", "Wrapper");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        InLine inLine;

        // ContentHandler set the tag name just before this call; any tag other than InLine must be
        // Wrapper, the only other name this handler registers.
        if (this.currentWorkingTag.equals("InLine")) {
            inLine = new InLine();
        } else {
            inLine = new Wrapper();
        }
        this.context.setTemporaryInlineOrWrapper(inLine);
    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        this.context.getTemporaryInlineOrWrapper().setCreatives(this.context.getTemporaryCreatives());
        this.context.setTemporaryCreatives(new ArrayList<>());

        this.context.getTemporaryInlineOrWrapper().setImpressions(this.context.getTemporaryImpressions());
        this.context.setTemporaryImpressions(new ArrayList<>());

        this.context.getTemporaryInlineOrWrapper().setAdSystem(this.context.getTemporaryAdSystem());
        this.context.setTemporaryAdSystem(null);
    }
}
