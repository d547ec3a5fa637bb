/*
 * Copies the text of the simple child elements of InLine and Wrapper onto the object currently
 * held by the context, choosing the field from the tag name ContentHandler set at the start of the
 * element. Only Error and VASTAdTagURI text is trimmed; Errors accumulate in a list, while the
 * other tags overwrite a single value.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.Wrapper;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

/**
 * Context handler for In-Line and Wrapper child elements
 */
public class InLineAndWrapperHandler extends AbstractParsingHandler {

    private static final String TAG_AD_TITLE = "AdTitle";
    private static final String TAG_DESCRIPTION = "Description";
    private static final String TAG_SURVEY = "Survey";
    private static final String TAG_ERROR = "Error";
    private static final String TAG_VASTA_AD_TAG_URI = "VASTAdTagURI";

    private VastResponseContext context;

    @SuppressWarnings("unused")
    public InLineAndWrapperHandler(VastResponseContext context) {
        // One instance serves all five tag names, so currentWorkingTag reflects whichever of them
        // started most recently.
        super(TAG_AD_TITLE, TAG_DESCRIPTION, TAG_SURVEY, TAG_ERROR, TAG_VASTA_AD_TAG_URI);
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {

    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        if (this.currentWorkingTag.equals(TAG_AD_TITLE)) {
            this.context.getTemporaryInlineOrWrapper().setAdTitle(workBuffer);
        } else if (this.currentWorkingTag.equals(TAG_DESCRIPTION)) {
            this.context.getTemporaryInlineOrWrapper().setDescription(workBuffer);
        } else if (this.currentWorkingTag.equals(TAG_SURVEY)) {
            this.context.getTemporaryInlineOrWrapper().setSurvey(workBuffer);
        } else if (this.currentWorkingTag.equals(TAG_ERROR)) {
            // Each Error element adds one entry, so two Error tags yield a two-item list.
            this.context.getTemporaryInlineOrWrapper().getErrors().add(workBuffer.trim());
        } else if (this.currentWorkingTag.equals(TAG_VASTA_AD_TAG_URI)) {
            ((Wrapper) this.context.getTemporaryInlineOrWrapper()).setVastAdTagURI(workBuffer.trim());
        }
    }
}
