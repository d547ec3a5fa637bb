/*
 * Stores the untrimmed text of Duration and AdParameters elements on the Linear that LinearHandler
 * keeps in the context while its element is open.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class LinearContentHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public LinearContentHandler(VastResponseContext context) {
        super("Duration", "AdParameters");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {

    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        // The tag name set at this element's start selects the field; the duration text is stored
        // as a string, not parsed.
        if (this.currentWorkingTag.equals("Duration")) {
            this.context.getTemporaryLinearCreative().setDuration(workBuffer);
        } else if (this.currentWorkingTag.equals("AdParameters")) {
            this.context.getTemporaryLinearCreative().setAdParamaters(workBuffer);
        }
    }
}
