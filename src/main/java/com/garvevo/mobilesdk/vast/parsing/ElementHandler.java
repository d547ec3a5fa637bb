package com.garvevo.mobilesdk.vast.parsing;

import java.util.List;

/**
 * Contract for a handler serving one or more tag local names. One instance is reused for every
 * occurrence, so its fields carry over across nested and repeated tags.
 */
public interface ElementHandler {

    /**
     * Provides the tags that will be handled by this handler
     *
     * @return list of tags that this handler will be responsible of
     */
    List<String> getTags();

    /**
     * This will be called by the {@link ContentHandler} class when it finds the start of a tag that is handled by this handler
     * and that has a registered parent handler.
     * Any logic that needs to be calculated for the starting tag should be applied here. Example: An H1 tag handler would need
     * to handle any process and logic needed to parse and use H1 tag content and produce a result according to such
     *
     * @param parent a reference to the parent tag handler for this tag.
     * @throws Exception any exception from invalid XML files, default handlers implementation, etc.
     */
    @SuppressWarnings("RedundantThrows")
    void startElement(ElementHandler parent) throws Exception;

    /**
     * This will be called by the {@link ContentHandler} class when it finds the end of any tag that is handled by this handler
     *
     * @param parent     a reference to the parent tag handler for this tag, may be null.
     * @param workBuffer the content of the tag that is being handled at the moment
     * @throws Exception any exception produced by an invalid xml file
     */
    @SuppressWarnings("RedundantThrows")
    void endElement(ElementHandler parent, String workBuffer) throws Exception;

    /**
     * ContentHandler passes a new, non-null set for each occurrence, before startElement.
     */
    void setAttributes(TagAttributes attributes);

    /**
     * Set to the local name just started and not reset at its end, so a nested tag of the same
     * handler overwrites it.
     */
    void setCurrentWorkingTag(String currentTag);

    String getCurrentWorkingTag();
}
