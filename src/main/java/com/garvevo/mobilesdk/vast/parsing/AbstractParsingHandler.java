/*
 * Base for tag handlers: keeps the tag names a handler answers to, plus the attributes and tag
 * name of the element being handled, which ContentHandler sets before calling startElement and
 * later endElement. Subclasses implement startElement and endElement and read these fields, so an
 * instance serving several tag names only remembers the most recently started one.
 */
package com.garvevo.mobilesdk.vast.parsing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractParsingHandler implements ElementHandler {

    protected List<String> tags = new ArrayList<String>();
    protected TagAttributes attributes;
    protected String currentWorkingTag;

    @SuppressWarnings("unused")
    public AbstractParsingHandler(String... argTags) {
        Collections.addAll(tags, argTags);
    }

    @Override
    public List<String> getTags() {
        return this.tags;
    }

    @Override
    public void setAttributes(TagAttributes attributes) {
        this.attributes = attributes;
    }

    @Override
    public void setCurrentWorkingTag(String currentTag) {
        this.currentWorkingTag = currentTag;

    }

    @Override
    public String getCurrentWorkingTag() {
        return this.currentWorkingTag;
    }

    @Override
    abstract public void endElement(ElementHandler parent, String workBuffer) throws Exception;

}
