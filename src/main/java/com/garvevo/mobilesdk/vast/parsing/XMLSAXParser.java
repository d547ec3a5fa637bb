package com.garvevo.mobilesdk.vast.parsing;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * SAX XML Parser
 */
public class XMLSAXParser implements Parser {
    /**
     * One content handler is reused for all parses, so registrations persist across parse calls.
     */
    private ContentHandler saxParserContentHandler;

    /**
     * XML reader of the SAX parser
     */
    private XMLReader xmlReader;

    /**
     * SAX Parser object
     */
    private SAXParser saxParser;

    /**
     * Configuration for the parser
     */
    private SAXParserFactory saxParserFactory;

    /**
     * Constructor
     */
    public XMLSAXParser() {
        try {
            this.saxParserContentHandler = new ContentHandler();
            this.saxParserFactory = SAXParserFactory.newInstance();
            /* the handlers match local names, which only a namespace aware parser reports (Android's is by default) */
            this.saxParserFactory.setNamespaceAware(true);
            /* external entities are never needed for VAST responses */
            disableFeature("http://xml.org/sax/features/external-general-entities");
            disableFeature("http://xml.org/sax/features/external-parameter-entities");
            // This apache.org feature is known only to Xerces-based parsers. Others reject it, and
            // disableFeature ignores that.
            disableFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd");
            // Features are set before newSAXParser because the factory applies them only to
            // parsers it creates afterwards.
            this.saxParser = this.saxParserFactory.newSAXParser();
            this.xmlReader = this.saxParser.getXMLReader();
            this.xmlReader.setContentHandler(this.saxParserContentHandler);
        } catch (Exception e) {
            // Any setup failure becomes unchecked, so construction never returns a half-built
            // parser.
            throw new IllegalStateException("XMLSAXParser initialization error: ", e);
        }
    }

    /**
     * Turns off a parser feature, ignoring it if the platform parser does not know it
     */
    private void disableFeature(String feature) {
        try {
            // On failure the feature keeps the platform default and parsing still proceeds.
            this.saxParserFactory.setFeature(feature, false);
        } catch (Exception ignored) {
            // feature not supported by this parser
        }
    }

    @Override
    public void registerHandler(ElementHandler tagHandler) {
        this.saxParserContentHandler.registerHandler(tagHandler);
    }

    @Override
    public void unRegisterHandler(ElementHandler tagHandler) {
        this.saxParserContentHandler.unRegisterHandler(tagHandler);
    }

    @Override
    public void parse(InputStream xmlInputStream) throws XMLSAXParserException {
        try {
            // Every failure, including a SAXException wrapping a handler error, is rethrown as the
            // checked XMLSAXParserException.
            this.saxParser.parse(xmlInputStream, this.saxParserContentHandler);
        } catch (Exception e) {
            throw new XMLSAXParserException("Parse error: ", e);
        }
    }
}
