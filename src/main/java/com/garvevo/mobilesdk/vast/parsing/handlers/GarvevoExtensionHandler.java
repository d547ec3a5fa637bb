/*
 * Reads Extension elements and, only for those whose type attribute is midRollStartTime, stores
 * the element text in a new GarvevoExtension on the current InLine or Wrapper; other types are
 * ignored.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class GarvevoExtensionHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public GarvevoExtensionHandler(VastResponseContext context) {
        super("Extension");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {

    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        if (this.attributes != null) {
            String type = this.attributes.getValue("type");
            // Comparing from the constant side avoids a NullPointerException when the type
            // attribute is missing.
            if ("midRollStartTime".equals(type)) {
                GarvevoExtension extension = new GarvevoExtension();
                // The text is stored untrimmed, exactly as collected since the last start tag.
                extension.setMidRollStartTime(workBuffer);
                this.context.getTemporaryInlineOrWrapper().setGarvevoExtension(extension);
            }
        }
    }
}
