/*
 * A Callable, run on AuthManager's scheduler, that fetches a new token with a SOAP POST over
 * HTTPS. It builds an envelope containing a fresh random UUID, sends it through TAPSSLHttpClient
 * to the auth host, reads the body into a string and parses it with AuthTokenParser. When call()
 * returns normally, its result, which is null on any caught failure, goes to
 * AuthManager.setAuthToken first. That way a successful call also schedules the next refresh.
 */
package com.obrenor.tap.services.auth;

import com.obrenor.services.parsers.DataParser;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.Parsers;
import com.obrenor.tap.services.TAPWebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthTokenRequest implements Callable<AuthToken> {
	
    private static final String PROTOCOL = "https://";
    private static final String CONTENT_TYPE = "text/xml; charset=utf-8";
    private static final String URL_PATH = "/identity/auth_token_service";
    private static final String METHOD_NAME = "generateAuthToken";
    private static final String NAMESPACE = "urn:ticketmaster:authtokenservice#" + METHOD_NAME;

	private static Logger logger = LoggerFactory.getLogger(AuthTokenRequest.class);
	
	/**
	 * Each call sends a new random UUID and requests protocol version 2.1.1; the tns namespace is
	 * the https base of the auth host followed by /wsdl/auth_token_service.wsdl.
	 */
	private String getPostData() {
		String uuid = UUID.randomUUID().toString();
		String uri = PROTOCOL + TAPWebService.getAuthHost();
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		builder.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
		builder.append("xmlns:tns=\"");
		builder.append(uri).append("/wsdl/auth_token_service.wsdl\">");
		builder.append("<soap:Body>");
		builder.append("<generateAuthToken>");
		builder.append("<authTokenProtocolVersion>2.1.1</authTokenProtocolVersion>");
		builder.append("<uuid>")
		.append(uuid)
		.append("</uuid>");
		builder.append("</generateAuthToken>");
		builder.append("</soap:Body>");
		builder.append("</soap:Envelope>");
		return builder.toString();
	}

	@Override
	public AuthToken call() {
		AuthToken authToken = null;
		try {
			// A new client is built per call, so each fetch creates its own connection manager and
			// loads the keystore again.
			TAPSSLHttpClient httpClient = new TAPSSLHttpClient();
			String postData = getPostData();
			HttpPost httppost = new HttpPost(new URI(PROTOCOL + TAPWebService.getAuthHost() + URL_PATH));
			
			// The SOAPAction header names the generateAuthToken operation.
			httppost.addHeader("SOAPAction", NAMESPACE);
			httppost.addHeader("Content-Type", CONTENT_TYPE);
			httppost.setEntity(new StringEntity(postData));
			logRequest(httppost, postData);
			HttpResponse response = httpClient.execute(httppost);
			InputStream responseData = response.getEntity().getContent();
			// A null body stream yields a null token.
			if (responseData == null) {
				authToken = null;
			} else {
				authToken = processData(responseData, response.getStatusLine().getStatusCode(), response.getAllHeaders());
			}
		} catch (URISyntaxException e) {
			logger.error(e.getClass().getSimpleName() + ", " + e.getMessage());
			authToken = null;
		} catch (IOException e) {
			logger.error(e.getClass().getSimpleName() + ", " + e.getMessage());
			authToken = null;
		} catch (ParseException e) {
			logger.error(e.getClass().getSimpleName() + ", " + e.getMessage());
			authToken = null;
		}
		// A null result is passed too, and setAuthToken ignores it; a non-null token is stored and
		// the next refresh is scheduled.
		AuthManager.getInstance().setAuthToken(authToken);
		return authToken;
	}

	public AuthToken processData(InputStream source, int statusCode, Header[] statusMessage) throws ParseException {
		InputStreamReader instream = new InputStreamReader(source);
		BufferedReader buffer = new BufferedReader(instream);
		StringBuilder builder = new StringBuilder();
		try {
			String cur = null;
			// Reads line by line with the platform default charset and appends "\n" after each
			// line, so original line endings become newlines.
			while ((cur = buffer.readLine()) != null) {
				builder.append(cur  + "\n");
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
			throw new ParseException("IOException in AuthTokenRequest.processData()", e);
		} finally {
			try {
				source.close();
			} catch (IOException e) {
				logger.error(e.getMessage());
				throw new ParseException("IOException in AuthTokenRequest.processData()", e);
			}
		}
		
		final String xml = builder.toString();
		logResponse(xml, statusCode, statusMessage);
		return processData(xml);
	}

	protected AuthToken processData(final String source) throws ParseException {
		// The parser is looked up by class through the shared Parsers registry.
		DataParser<String, AuthToken> parser = Parsers.getDataParser(AuthTokenParser.class);
		return parser.parse(source);
	}

	private void logRequest(HttpUriRequest httpRequest, String postData) {
	}

	protected static void logResponse(String source, int statusCode, Header[] statusMessage) {
	}

}
