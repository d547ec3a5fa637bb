/*
 * Builds a NonLinearAds creative from a NonLinearAds element using the shared VastResponseContext.
 * The start callback parks an empty object in the context. Meanwhile, nested handlers fill the
 * context's tracking-event and non-linear lists. The end callback copies the enclosing creative's
 * ids onto the object, moves both lists into it, appends it to the creatives list and clears the
 * slot.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

public class NonLinearAdsHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public NonLinearAdsHandler(VastResponseContext context) {
        super("NonLinearAds");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        NonLinearAds nonLinearAds = new NonLinearAds();
        // Kept in the context rather than in a field, so the end callback and nested handlers all
        // reach the same instance.
        context.setTemporaryNonLinearAds(nonLinearAds);
    }

    @Override
    public void endElement(ElementHandler parent, String currentContent) throws Exception {

        NonLinearAds nonLinearAds = context.getTemporaryNonLinearAds();
        // The current creative must be non-null by the time this element closes, or the getter
        // calls below throw NullPointerException.
        Creative creative = context.getTemporaryCreative();

        nonLinearAds.setAdId(creative.getAdId());
        nonLinearAds.setId(creative.getId());
        nonLinearAds.setSequence(creative.getSequence());

        context.getTemporaryNonLinearAds().setTrackingEvents(context.getTemporaryTrackingEvents());
        // Swapping in a fresh list hands the filled one to this object; otherwise a later
        // element's tracking events would be added into this creative's list.
        context.setTemporaryTrackingEvents(new ArrayList<>());

        context.getTemporaryNonLinearAds().setNonLinears(context.getTemporaryNonLinears());
        // The same handoff applies to non-linears, so the next NonLinearAds starts with an empty
        // list.
        context.setTemporaryNonLinears(new ArrayList<>());

        context.getTemporaryCreatives().add(context.getTemporaryNonLinearAds());

        // Cleared so the slot only holds an object while its element is open.
        context.setTemporaryNonLinearAds(null);

    }

}
