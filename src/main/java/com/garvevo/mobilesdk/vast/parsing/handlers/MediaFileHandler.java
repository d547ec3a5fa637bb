/*
 * Builds one MediaFile per MediaFile element at its end tag, taking the trimmed element text as
 * the URI and the optional attributes as properties, and appends it to the context's temporary
 * media file list that LinearHandler later moves onto the Linear.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

import java.util.Locale;

public class MediaFileHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public MediaFileHandler(VastResponseContext context) {
        super("MediaFile");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        // DO NOTHING
    }

    @Override
    public void endElement(ElementHandler parent, String workBuffer) throws Exception {
        final MediaFile mediaFile = new MediaFile();
        mediaFile.setUri(workBuffer.trim());
        if (this.attributes != null) {
            mediaFile.setId(this.attributes.getValue("id"));

            String deliveryStr = this.attributes.getValue("delivery");
            if (deliveryStr != null) {
                // Upper-casing with Locale.ROOT keeps a value such as "progressive" from turning
                // its i into a dotted capital under a Turkish locale; a value with no matching
                // constant makes valueOf throw IllegalArgumentException, which aborts the parse.
                mediaFile.setDelivery(MediaFile.Delivery.valueOf(deliveryStr.toUpperCase(Locale.ROOT)));
            }

            mediaFile.setMimeType(this.attributes.getValue("type"));

            String bitrateStr = this.attributes.getValue("bitrate");
            if (bitrateStr != null) {
                // Numeric attributes go through parseInt, so "1200" becomes 1200 but "1.2k" throws
                // and stops the parse.
                mediaFile.setBitrate(Integer.parseInt(bitrateStr));
            }

            String widthStr = this.attributes.getValue("width");
            if (widthStr != null) {
                mediaFile.setWidth(Integer.parseInt(widthStr));
            }

            String heightStr = this.attributes.getValue("height");
            if (heightStr != null) {
                mediaFile.setHeight(Integer.parseInt(heightStr));
            }

            String scalableStr = this.attributes.getValue("scalable");
            if (scalableStr != null) {
                // parseBoolean yields true only for "true" in any letter case, so "1" or "yes"
                // become false.
                mediaFile.setScalable(Boolean.parseBoolean(scalableStr));
            }

            String maintainAspectRatioStr = this.attributes.getValue("maintainAspectRatio");
            if (maintainAspectRatioStr != null) {
                mediaFile.setMaintainAspectRatio(Boolean.parseBoolean(maintainAspectRatioStr));
            }

            mediaFile.setApiFramework(this.attributes.getValue("apiFramework"));
        }
        this.context.getTemporaryMediaFiles().add(mediaFile);
    }
}
