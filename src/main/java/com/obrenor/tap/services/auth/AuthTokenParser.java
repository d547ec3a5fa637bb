/*
 * Turns the token service's XML reply into an AuthToken by streaming through it with an
 * XmlPullParser. The name of the latest start tag is kept in a field. Text events under one of
 * five known element names are copied into the matching setter, and all other text is ignored. The
 * stream overload reads and logs the whole body, then delegates to the byte overload and from
 * there to the string overload.
 */
package com.obrenor.tap.services.auth;

import com.obrenor.services.parsers.DataParser;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.requests.AbstractHttpRequest;
import com.obrenor.tap.services.TAPWebService;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthTokenParser implements DataParser<String, AuthToken>{
	
	private static final String VERSION = "authTokenProtocolVersion";
	private static final String TOKEN = "authToken";
	private static final String KEY = "key";
	private static final String KEY_ID = "keyid";
	private static final String TTL = "ttl";
	
	private static Logger logger = LoggerFactory.getLogger(AuthTokenParser.class);
	
	/**
	 * Name of the element whose text is being read; it is reset to null at each end tag.
	 */
	private String type;

	public AuthToken parse(byte[] source) throws ParseException {
		// Bytes are decoded with the platform default charset.
		return parse(new String(source));
	}

	@Override
	public AuthToken parse(String source) throws ParseException {
		if (TAPWebService.DEBUG_ENABLED) {
			logger.info("Auth token XML received");
		}
		AuthToken authToken = new AuthToken();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name, so prefixed elements still match
			// the bare names above.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(source));
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					// do nothing
				} else if (eventType == XmlPullParser.START_TAG) {
					type = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					// Clearing the name here stops whitespace between closing and opening tags
					// from being written into a field.
					type = null;
				} else if (eventType == XmlPullParser.TEXT) {
					if (TOKEN.equals(type)) {
						authToken.setAuthToken(xpp.getText());
					} else if (KEY.equals(type)) {
						authToken.setKey(xpp.getText());
					} else if (KEY_ID.equals(type)) {
						authToken.setKeyid(xpp.getText());
					} else if (TTL.equals(type)) {
						// Integer.decode accepts decimal, 0x hex and leading-zero octal, so "3600"
						// gives 3600 and "010" gives 8; a non-numeric value throws
						// NumberFormatException, which is not caught here.
						authToken.setTtl(Integer.decode(xpp.getText()));
					} else if (VERSION.equals(type)) {
						authToken.setAuthTokenProtocolVersion(xpp.getText());
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			// Parser failures surface as a ParseException that carries only the exception's class
			// name.
			throw new ParseException(e.getClass().getSimpleName() + " in AuthTokenParser.parse()");
		} catch (IOException e) {
			throw new ParseException(e.getClass().getSimpleName() + " in AuthTokenParser.parse()");
		}
		// Missing elements leave their fields null and ttl at zero, and a zero ttl makes the token
		// expire immediately.
		return authToken;
	}

	@Override
	public AuthToken parse(InputStream source, int bufferSize, String url,
			int statusCode, String statusMessage) throws ParseException {
		try {
			// The whole body is buffered and logged before parsing starts.
			byte[] data = AbstractHttpRequest.readBytes(source, bufferSize);
			AbstractHttpRequest.logResponse(data, statusCode, statusMessage, url);
			return parse(data);
		} catch (IOException e) {
			throw new ParseException("Unable to convert input stream to byte[] in " + getClass(), e);
		}
	}
}
