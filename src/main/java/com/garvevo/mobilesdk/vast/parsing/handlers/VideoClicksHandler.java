/*
 * Brackets a VideoClicks element. The start puts a fresh VideoClicks object in the context so
 * nested click-throughs can be added to it. The end moves the collected click-tracking and
 * custom-click lists into it, then resets both lists, while the finished object stays in the
 * context's temporary slot.
 */
package com.garvevo.mobilesdk.vast.parsing.handlers;

import com.garvevo.mobilesdk.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseContext;

import java.util.ArrayList;

public class VideoClicksHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public VideoClicksHandler(VastResponseContext context) {
        super("VideoClicks");
        this.context = context;
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        context.setTemporaryVideoClicks(new VideoClicks());
    }

    @Override
    public void endElement(ElementHandler parent, String currentContent) throws Exception {
        context.getTemporaryVideoClicks().setClickTrackings(context.getTemporaryClickTrackings());
        // Fresh lists keep the next VideoClicks block from adding into lists now owned by this
        // object.
        context.setTemporaryClickTrackings(new ArrayList<VideoClicks.VideoClick>());
        context.getTemporaryVideoClicks().setCustomClicks(context.getTemporaryCustomClicks());
        context.setTemporaryCustomClicks(new ArrayList<VideoClicks.VideoClick>());
    }

}
