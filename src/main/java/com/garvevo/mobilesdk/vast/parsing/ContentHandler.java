package com.garvevo.mobilesdk.vast.parsing;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX callback adapter that routes elements to handlers by local name and tracks nesting with a
 * stack of handlers.
 */
public class ContentHandler extends DefaultHandler {

    /**
     * This maps all tag handlers
     */
    private Map<String, ElementHandler> registeredHandlers;

    /**
     * This keeps a reference of the current handlers
     */
    private Stack<ElementHandler> handlersStack;

    /**
     * this builder keeps all characters between the startElement and endElement tags
     */
    private StringBuilder builder;

    @SuppressWarnings("WeakerAccess")
    public ContentHandler() {
        this.registeredHandlers = new HashMap<String, ElementHandler>();
        this.handlersStack = new Stack<ElementHandler>();
        this.builder = new StringBuilder();
    }

    /**
     * In order to register a new tag handler use this method
     *
     * @param handler implementation of the {@link ElementHandler}
     */
    @SuppressWarnings("WeakerAccess")
    public void registerHandler(ElementHandler handler) {
        for (String tag : handler.getTags()) {
            // A later handler claiming the same tag replaces the earlier one. One handler instance
            // serves all of its tags.
            this.registeredHandlers.put(tag, handler);
        }
    }

    /**
     * In order to unregister a tag handler use this method
     *
     * @param handler implementation of the {@link ElementHandler}
     */
    @SuppressWarnings("unused")
    public void unRegisterHandler(ElementHandler handler) {
        // Once the handler is mapped to any tag, every one of its tags is removed, even a tag now
        // mapped to another handler.
        if (this.registeredHandlers.containsValue(handler)) {
            for (String key : handler.getTags()) {
                this.registeredHandlers.remove(key);
            }
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // SAX may split one text node over several calls, so text is appended rather than
        // replaced.
        this.builder.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // The pop pairs with the single push in startElement, so both must test the same map
            // with the same key.
            if (this.registeredHandlers.containsKey(localName)) {
                /* save the handler for the current tag */
                ElementHandler handler = this.handlersStack.pop();
                /* save a reference to what we think is the parent for the current tag */
                ElementHandler parent = null;
                // The parent is the handler of the nearest enclosing registered tag, or null for
                // the outermost one.
                if (!this.handlersStack.isEmpty()) {
                    parent = this.handlersStack.peek();
                }
                /* execute the method for handling the ending tag */
                handler.endElement(parent, this.builder.toString());
                /* reset builder */
                this.builder.setLength(0);
            }
        } catch (Exception e) {
            // Handlers may throw any Exception, but this callback may only throw SAXException, so
            // it is wrapped with the cause kept.
            SAXException exc = new SAXException("There was an error while parsing the XML!", e);
            throw exc;
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Text is cleared at every start tag, so a buffer holds only text since the latest start
        // tag or registered end tag, not text before nested children.
        this.builder.setLength(0);
        if (this.registeredHandlers.containsKey(localName)) {
            /* save the handler for the current tag */
            ElementHandler handler = this.registeredHandlers.get(localName);
            TagAttributes attribs = new TagAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                // If a local name repeats, for example from two namespaces, only the last value is
                // kept.
                attribs.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
            }
            handler.setAttributes(attribs);
            handler.setCurrentWorkingTag(localName);

            /* save a reference to what we think is the parent for the current tag */
            ElementHandler parent = null;
            if (!this.handlersStack.isEmpty()) {
                // Peek happens before the push, so the parent is the enclosing handler and not
                // this one.
                parent = this.handlersStack.peek();
            }
            this.handlersStack.push(handler);

            // The outermost registered tag has no parent, so its handler never receives
            // startElement.
            if (parent != null) {
                try {
                    handler.startElement(parent);
                } catch (Exception e) {
                    SAXException exc = new SAXException("There was an error while parsing the XML!", e);
                    throw exc;
                }
            }
        }
    }
}
