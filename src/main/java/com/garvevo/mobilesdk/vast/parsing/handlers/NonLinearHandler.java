/*
 * Turns each NonLinear element into a NonLinear object. The start callback creates the object and
 * registers it in the context as the current non-linear, so NonLinearContentHandler can fill in
 * its children. It also copies the typed attributes. The end callback appends the object to the
 * context's non-linear list, which NonLinearAdsHandler later collects.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class NonLinearHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public NonLinearHandler(VastResponseContext context) {
        super("NonLinear");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {

        NonLinear nonLinear = new NonLinear();
        // The object is registered before its attributes are read; since the context holds the
        // same reference, the values set below still reach it.
        context.setTemporaryNonLinear(nonLinear);

        if (this.attributes != null) {
            nonLinear.setId(this.attributes.getValue("id"));
            nonLinear.setApiFramework(this.attributes.getValue("apiFramework"));

            // Kept as the raw attribute string; no duration parsing happens here.
            String minSuggestedDuration = this.attributes.getValue("minSuggestedDuration");
            nonLinear.setMinSuggestedDuration(minSuggestedDuration);

            String widthStr = this.attributes.getValue("width");
            if (widthStr != null) {
                // Integer.parseInt throws NumberFormatException for anything other than a plain
                // integer, for example "300px", and that exception propagates out of this
                // callback. A missing attribute is simply skipped.
                nonLinear.setWidth(Integer.parseInt(widthStr));
            }

            String heightStr = this.attributes.getValue("height");
            if (heightStr != null) {
                nonLinear.setHeight(Integer.parseInt(heightStr));
            }

            String expandedWidth = this.attributes.getValue("expandedWidth");
            if (expandedWidth != null) {
                nonLinear.setExpandedWidth(Integer.parseInt(expandedWidth));
            }

            String expandedHeight = this.attributes.getValue("expandedHeight");
            if (expandedHeight != null) {
                nonLinear.setExpandedHeight(Integer.parseInt(expandedHeight));
            }

            String scalable = this.attributes.getValue("scalable");
            if (scalable != null) {
                // Boolean.parseBoolean returns true only for "true", ignoring case, so values such
                // as "1" or "yes" give false.
                nonLinear.setScalable(Boolean.parseBoolean(scalable));
            }

            String maintainAspectRatio = this.attributes.getValue("maintainAspectRatio");
            if (maintainAspectRatio != null) {
                nonLinear.setMaintainAspectRatio(Boolean.parseBoolean(maintainAspectRatio));
            }

        }
    }

    @Override
    public void endElement(ElementHandler parent, String currentContent) throws Exception {

        // The temporary slot is not cleared, so it keeps pointing at this object until the next
        // NonLinear starts.
        context.getTemporaryNonLinears().add(context.getTemporaryNonLinear());

    }
}
