/*
 * Builds a Linear creative: start places a new Linear in the context, nested handlers fill it, and
 * end copies the enclosing Creative's id, ad id and sequence onto it, moves in the collected
 * tracking events, media files and video clicks, and appends it to the temporary creative list.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

public class LinearHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public LinearHandler(VastResponseContext context) {
        super("Linear");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        final Linear linear = new Linear();
        this.context.setTemporaryLinearCreative(linear);
    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        final Linear linear = this.context.getTemporaryLinearCreative();
        // This relies on CreativeHandler having stored the enclosing Creative, which it clears
        // only at the Creative end tag, after this one.
        final Creative creative = this.context.getTemporaryCreative();

        linear.setAdId(creative.getAdId());
        linear.setId(creative.getId());
        linear.setSequence(creative.getSequence());

        this.context.getTemporaryLinearCreative().setTrackingEvents(this.context.getTemporaryTrackingEvents());
        // Fresh lists replace the collected ones so the next Linear starts empty; video clicks are
        // reset to null instead.
        this.context.setTemporaryTrackingEvents(new ArrayList<>());

        this.context.getTemporaryLinearCreative().setMediaFiles(this.context.getTemporaryMediaFiles());
        this.context.setTemporaryMediaFiles(new ArrayList<>());

        this.context.getTemporaryLinearCreative().setVideoClicks(this.context.getTemporaryVideoClicks());
        this.context.setTemporaryVideoClicks(null);

        this.context.getTemporaryCreatives().add(this.context.getTemporaryLinearCreative());
        this.context.setTemporaryLinearCreative(null);
    }
}
