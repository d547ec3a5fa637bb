/*
 * Fills the NonLinear currently open in the context from three child elements: StaticResource,
 * AdParameters and NonLinearClickThrough. One instance serves all three names and branches on
 * currentWorkingTag against the names it registers. A StaticResource is built across both
 * callbacks: its creativeType attribute is read at start and its content is stored at end.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class NonLinearContentHandler extends AbstractParsingHandler {

    private VastResponseContext context;
    private static final String TAG_NON_LINEAR_CLICK_THROUGH = "NonLinearClickThrough";
    private static final String TAG_AD_PARAMETERS = "AdParameters";
    private static final String TAG_STATIC_RESOURCE = "StaticResource";
    /**
     * Holds the resource between the start and end of a StaticResource element; each new
     * StaticResource start replaces it.
     */
    private StaticResource staticResource;

    public NonLinearContentHandler(VastResponseContext context) {
        super(TAG_NON_LINEAR_CLICK_THROUGH, TAG_AD_PARAMETERS, TAG_STATIC_RESOURCE);
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        // Only StaticResource needs setup at start; the other two tags carry just text content,
        // which is read at end.
        if (currentWorkingTag.equals(TAG_STATIC_RESOURCE)) {
            staticResource = new StaticResource();
            if (this.attributes != null) {
                staticResource.setCreativeType(this.attributes.getValue("creativeType"));
            }
        }
    }

    @Override
    public void endElement(ElementHandler parent, String currentContent) throws Exception {
        // Writes happen only when the enclosing handler passed in is a NonLinearHandler, so the
        // same tag names under other elements are left alone here.
        if (currentWorkingTag.equals(TAG_STATIC_RESOURCE) && parent instanceof NonLinearHandler) {

            // The content is stored as received, without trimming, as are the other two values
            // below.
            staticResource.setUri(currentContent);
            context.getTemporaryNonLinear().setResource(staticResource);
        }

        if (currentWorkingTag.equals(TAG_AD_PARAMETERS) && parent instanceof NonLinearHandler) {
            context.getTemporaryNonLinear().setAdParameters(currentContent);
        }

        if (currentWorkingTag.equals(TAG_NON_LINEAR_CLICK_THROUGH) && parent instanceof NonLinearHandler) {
            context.getTemporaryNonLinear().setNonLinearClickThrough(currentContent);
        }
    }

}
