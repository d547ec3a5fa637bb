/*
 * Captures the AdSystem element: start puts a new AdSystem, with its version attribute if given,
 * into the context, and end stores the element's text as its value; AdContentHandler later moves
 * it onto the InLine or Wrapper.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.AdSystem;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class AdSystemHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public AdSystemHandler(VastResponseContext context) {
        super("AdSystem");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        AdSystem adSystem = new AdSystem();
        this.context.setTemporaryAdSystem(adSystem);
        if (this.attributes != null) {
            String version = this.attributes.getValue("version");
            if (version != null) {
                this.context.getTemporaryAdSystem().setVersion(version);
            }
        }
    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        // The buffer is not trimmed, so whitespace around the element text is kept.
        this.context.getTemporaryAdSystem().setAdSystem(workBuffer);
    }
}
