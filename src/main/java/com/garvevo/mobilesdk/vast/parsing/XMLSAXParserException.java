/*
 * Checked exception that XMLSAXParser.parse throws, wrapping the underlying failure as its cause,
 * for callers of the Parser interface.
 */
package com.garvevo.mobilesdk.vast.parsing;

@SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
public class XMLSAXParserException extends Exception {

    private static final long serialVersionUID = -7285624981348101142L;

    public XMLSAXParserException(String message) {
        super(message);
    }

    public XMLSAXParserException(String message, Throwable t) {
        super(message, t);
    }

}
