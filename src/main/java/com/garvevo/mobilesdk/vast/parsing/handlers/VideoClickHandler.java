/*
 * Turns each ClickTracking, ClickThrough or CustomClick element into a VideoClick, with its
 * trimmed text as the URI plus an optional id, and files it by tag name. Click-throughs go
 * straight into the VideoClicks object open in the context. The other two kinds go into context
 * lists that VideoClicksHandler moves in when its element closes.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

public class VideoClickHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public VideoClickHandler(VastResponseContext context) {
        super("ClickTracking", "ClickThrough", "CustomClick");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        //nothing
    }

    @Override
    public void endElement(ElementHandler parent, String currentContent) throws Exception {
        VideoClicks.VideoClick videoClick = new VideoClicks.VideoClick();
        videoClick.setUri(currentContent.trim());
        if (this.attributes != null) {
            String id = this.attributes.getValue("id");
            videoClick.setId(id);
        }
        if (currentWorkingTag.equals("ClickTracking")) {
            context.getTemporaryClickTrackings().add(videoClick);
        } else if (currentWorkingTag.equals("ClickThrough")) {
            // This needs a VideoClicks started by VideoClicksHandler; at the start of a parse that
            // slot is null.
            context.getTemporaryVideoClicks().getClickThroughs().add(videoClick);
        } else if (currentWorkingTag.equals("CustomClick")) {
            context.getTemporaryCustomClicks().add(videoClick);
        }
    }
}
