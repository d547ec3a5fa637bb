/*
 * Contract for parsing an XML stream through registered element handlers; XMLSAXParser implements
 * it.
 */
package com.garvevo.mobilesdk.vast.parsing;

import java.io.InputStream;

public interface Parser {

    void registerHandler(ElementHandler tagHandler);

    void unRegisterHandler(ElementHandler tagHandler);

    void parse(InputStream xmlInputStream) throws XMLSAXParserException;

}
