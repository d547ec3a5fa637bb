/*
 * Turns each Impression element into an Impression with its optional id attribute and trimmed URL
 * text, appended to the context's temporary impression list that AdContentHandler later hands to
 * the InLine or Wrapper.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.Impression;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class ImpressionHandler extends AbstractParsingHandler {

    private VastResponseContext context;
    /**
     * Holds the impression between the start and end of one element; reset to null after each end.
     */
    private Impression impression;

    public ImpressionHandler(VastResponseContext context) {
        super("Impression");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        this.impression = new Impression();
        if (this.attributes != null) {
            String id = this.attributes.getValue("id");
            if (id != null) {
                this.impression.setId(id);
            }
        }
    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        this.impression.setUrl(workBuffer.trim());
        this.context.getTemporaryImpressions().add(this.impression);
        this.impression = null;
    }
}
