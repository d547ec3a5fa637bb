/*
 * Builds one Ad per Ad element: start stores a new Ad, with its id attribute when present, as the
 * context's temporary ad; end attaches the InLine or Wrapper assembled by AdContentHandler and
 * appends the ad to the context's temporary ad list.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.InLine;
import com.garvevo.mobilesdk.vast.model.Wrapper;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class AdHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public AdHandler(VastResponseContext context) {
        super("Ad");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        final Ad ad = new Ad();
        this.context.setTemporaryAd(ad);
        if (this.attributes != null) {
            final String id = this.attributes.getValue("id");
            if (id != null) {
                this.context.getTemporaryAd().setId(id);
            }
        }
    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        final InLine inLine = this.context.getTemporaryInlineOrWrapper();
        // Clearing the slot here means a later Ad with no InLine or Wrapper child is added with
        // neither set, rather than reusing this one.
        this.context.setTemporaryInlineOrWrapper(null);
        if (inLine != null) {
            if (inLine instanceof Wrapper) {
                this.context.getTemporaryAd().setWrapper((Wrapper) inLine);
            } else {
                this.context.getTemporaryAd().setInLine(inLine);
            }
        }
        this.context.getTemporaryAds().add(this.context.getTemporaryAd());
        this.context.setTemporaryAd(null);
    }
}
