/*
 * Records the attributes of a Creative element in a temporary Creative held by the context, so
 * LinearHandler can copy the id, sequence and ad id onto the Linear built inside it; the end tag
 * clears that slot.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class CreativeHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public CreativeHandler(VastResponseContext context) {
        super("Creative");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        final Creative creative = new Creative();
        if (this.attributes != null) {
            final String id = this.attributes.getValue("id");
            if (id != null) {
                creative.setId(id);
            }
            final String seqStr = this.attributes.getValue("sequence");
            if (seqStr != null) {
                // A non-numeric sequence such as "first" makes parseInt throw, which
                // ContentHandler wraps in a SAXException, stopping the parse.
                creative.setSequence(Integer.parseInt(seqStr));
            }
            // Attribute names are matched case-sensitively, so only "AdID" is read here.
            final String adID = this.attributes.getValue("AdID");
            if (adID != null) {
                creative.setAdId(adID);
            }
        }
        this.context.setTemporaryCreative(creative);
    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        this.context.setTemporaryCreative(null);
    }
}
