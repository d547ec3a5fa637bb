/*
 * Turns an XML error body from S3 into an S3ErrorException by pulling through the document events.
 * Each start tag records the element name in a field, and the text that follows is copied into the
 * exception when that name is Code, Message, RequestTime or ServerTime. Each end tag clears the
 * name. The InputStream overload reads the whole response into bytes, logs it and decodes it to a
 * string before running the same parse. Request and server times survive only for the clock skew
 * error code.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.S3ErrorException;
import com.obrenor.app.Utils;
import com.obrenor.services.requests.AbstractHttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for Error messages form S3
 *
 */

public class S3ErrorParser implements DataParser<String, S3ErrorException> {

    private static final String CODE = "Code";
    private static final String MESSAGE = "Message";
    private static final String REQUEST_TIME = "RequestTime";
    private static final String SERVER_TIME = "ServerTime";

    /**
     * Name of the element whose text is being read. It is null between elements, so whitespace
     * after a closing tag is not taken as a value.
     */
    private String type;
    private static Logger logger = LoggerFactory.getLogger(S3ErrorParser.class);

    @Override
    public S3ErrorException parse(String s) throws ParseException {

        // Starts with an empty message; only the fields found in the XML are filled in.
        S3ErrorException ex = new S3ErrorException("");

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(s));

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        type = xpp.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if (CODE.equals(type)) {
                            ex.setErrorCode(xpp.getText());
                        } else if (MESSAGE.equals(type)) {
                            ex.setDetailMessage(xpp.getText());
                        } else if (REQUEST_TIME.equals(type)) {
                            String requestTimeString = xpp.getText();
                            if (!Utils.isEmpty(requestTimeString)) {
                                // Request time uses the GMT long date-time format from Utils,
                                // while server time below goes through DateParserHelper.parseDate.
                                // An unparseable request time throws java.text.ParseException,
                                // which is caught below and rethrown as this package's
                                // ParseException.
                                Date requestTime = Utils.getGMTLongDateTimeFormatter().parse(requestTimeString);
                                if (requestTime != null) {
                                    ex.setRequestTime(requestTime.getTime());
                                }
                            }
                            logger.debug("S3ErrorParser.parse() requestTime=" + requestTimeString + "=" + ex.getRequestTime());
                        } else if (SERVER_TIME.equals(type)) {
                            String serverTimeString = xpp.getText();
                            if (!Utils.isEmpty(serverTimeString)) {
                                Date serverTime = DateParserHelper.parseDate(serverTimeString);
                                if (serverTime != null) {
                                    ex.setServerTime(serverTime.getTime());
                                }
                            }
                            logger.debug("S3ErrorParser.parse() serverTime=" + serverTimeString + "=" + ex.getServerTime());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        type = null;
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    default:
                        break;
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            logger.info(e.getMessage());
            // Every failure maps to a ParseException that names only the exception type; the
            // original message goes to the info log.
            throw new ParseException(e.getClass().getSimpleName() + " in S3ErrorParser.parse()");
        } catch (IOException e) {
            logger.info(e.getMessage());
            throw new ParseException(e.getClass().getSimpleName() + " in S3ErrorParser.parse()");
        } catch (java.text.ParseException e) {
            logger.info(e.getMessage());
            throw new ParseException(e.getClass().getSimpleName() + " in S3ErrorParser.parse()");
        }
        
        // Times are only kept for clock skew errors
        if (ex != null && !"RequestTimeTooSkewed".equals(ex.getErrorCode())) {
            // Example: a body with Code AccessDenied and a RequestTime gets both times reset to 0,
            // while a body with Code RequestTimeTooSkewed keeps both parsed values.
            ex.setServerTime(0L);
            ex.setRequestTime(0L);
        }

        return ex;
    }

    @Override
    public S3ErrorException parse(InputStream stream, int bufferSize,
            String name, int responseCode, String headers)
            throws ParseException {
        try {
            byte[] data = AbstractHttpRequest.readBytes(stream, bufferSize);
            // logResponse is called before parsing, so it runs even when the XML later fails.
            AbstractHttpRequest.logResponse(data, responseCode, headers, name);
            // Decoded with the platform default charset, since new String(byte[]) names none.
            return parse(new String(data));
        } catch (IOException e) {
            throw new ParseException("Unable to convert input stream to byte[] in "
                    + getClass(), e);
        }
    }

}
