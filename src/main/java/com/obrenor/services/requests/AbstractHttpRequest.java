/*
 * Subclasses supply the method, the address parts, the parameter checks, the headers, the body,
 * the parser and the error handling through the hooks. init must run before call: it stores the
 * parameter map that call then hands to every hook. call builds the address once and keeps it in
 * url for logs and errors. It then sends the request and follows any polling replies. Last,
 * processData either parses a 2xx body or reads the bytes of another status for handleError. Once
 * a reply has been received, the last reply's entity is consumed on the way out, even on failure.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Progress;
import com.obrenor.app.model.PollingParameters;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.DataParser;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.Parsers;
import com.obrenor.services.parsers.PollingParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A web service call over HTTP: checks its parameters, builds <code>scheme://host/path/extensions?query</code>,
 * sends it with its headers and body through the request's {@link HttpClient}, and parses a 2xx reply with the
 * request's parser; any other reply goes to {@link #handleError}. A 202 reply holding polling parameters
 * (<code>polling_url</code>, <code>wait</code> in seconds) is polled until the result is there, reporting
 * {@link Progress#POLLING} to the callback each time.
 */
public abstract class AbstractHttpRequest<T> extends HttpRequest<T> {

	private static Logger logger = LoggerFactory.getLogger(AbstractHttpRequest.class);

	/**
	 * Static and non-final, so switching it on turns on request and reply logging for every
	 * request at once.
	 */
	public static boolean DEBUG_ENABLED = false;

	protected DataCallback<T> callback;
	/**
	 * When true, a 2xx body is wrapped in a GZIPInputStream and the parser is given -1 as its
	 * length. The header's length counts compressed bytes, not what the parser reads.
	 */
	protected boolean gZippedResponse = false;

	/**
	 * Set only by init; call passes it to each hook.
	 */
	private Map<ParameterKey, Object> parameters;
	/**
	 * Built by buildURI in call and reused in logs and error messages; a polled address is never
	 * stored here.
	 */
	private String url;
	/**
	 * Reason phrase of the reply being processed, passed to the parser and to handleError.
	 */
	private String responseMessage;

	public AbstractHttpRequest(DataCallback<T> callback) {
		this.callback = callback;
	}

	/**
	 * Checks and keeps the request's parameters.
	 */
	protected void init(Map<ParameterKey, Object> parameters) throws DataOperationException {
		// A null map becomes an empty one, so validateParameters and the hooks never receive null
		// through init.
		if (parameters == null) {
			parameters = new HashMap<ParameterKey, Object>();
		}
		// Validation runs before the map is kept, so a failing check leaves the earlier parameters
		// in place.
		validateParameters(parameters);
		this.parameters = parameters;
	}

	protected abstract RequestMethod getMethod();

	protected abstract void validateParameters(Map<ParameterKey, Object> parameters) throws DataOperationException;

	protected abstract String getURIScheme();

	protected abstract String getURIHost();

	protected abstract String getURIPath();

	protected abstract String getURIPathExtensions(Map<ParameterKey, Object> parameters);

	/**
	 * Throws a DataOperationException naming the first of the keys that has no value in the parameters.
	 */
	protected void validateParameters(Map<ParameterKey, Object> parameters, ParameterKey[] keys) throws DataOperationException {
		for (ParameterKey key : keys) {
			// A null map reports the first key as missing instead of throwing
			// NullPointerException. A key mapped to null also counts as missing.
			if (parameters == null || parameters.get(key) == null) {
				throw new DataOperationException(getClass().getSimpleName() + ": missing parameter " + key);
			}
		}
	}

	/** The query string, without its '?', or null for none. */
	protected String getQueryString(Map<ParameterKey, Object> parameters) {
		return null;
	}

	/** The body sent with POST and PUT, or null for none. */
	protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {
		return null;
	}

	/**
	 * Empty by default. Each entry becomes one header, sent with the first request and with every
	 * poll.
	 */
	protected Map<String, String> buildHeaderMap(Map<ParameterKey, Object> parameters) throws DataOperationException {
		return new HashMap<String, String>();
	}

	/**
	 * Called with a reply whose status is not 2xx; throws the exception that it stands for.
	 */
	protected void handleError(String contentType, byte[] data, int responseCode, String responseMessage, String hosts)
			throws ParseException, DataOperationException {
		// Default turns any non-2xx reply into a failure carrying the status and the body, decoded
		// with the platform charset.
		throw new DataOperationException("status code:" + responseCode + ", body:" + new String(data), false);
	}

	@SuppressWarnings("rawtypes")
	protected Class getParserClass() {
		return null;
	}

	@SuppressWarnings("rawtypes")
	protected DataParser getParser() throws ParseException {
		Class parserClass = getParserClass();
		// The parser is looked up only when a subclass names a class. A null here makes
		// processData throw a ParseException.
		return parserClass == null ? null : Parsers.getDataParser(parserClass);
	}

	@Override
	public T call() throws DataOperationException, ParseException {
		// The address is built first so that url is set before any log or error message quotes it.
		URI uri = buildURI();
		Map<String, String> headers = buildHeaderMap(parameters);
		HttpUriRequest request = createRequest(getMethod(), uri, headers, buildPostData(parameters));
		HttpResponse response = execute(request);
		try {
			// A 202 is read for polling parameters. A 202 holding none, or no URL, ends the loop
			// and goes to processData, where it is parsed as an ordinary 2xx reply.
			while (response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED) {
				PollingParameters polling = readPollingParameters(response);
				if (polling == null || polling.getUrl() == null) {
					break;
				}
				if (callback != null) {
					callback.onProgress(Progress.POLLING);
				}
				try {
					// The wait is in seconds, and 1000L keeps the product in long: a wait of 5
					// sleeps 5000 ms, and 0 polls again at once.
					Thread.sleep(polling.getWaitTime() * 1000L);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so code above this call can still see that the
					// thread was interrupted, e.g. by a Future cancelled with cancel(true).
					Thread.currentThread().interrupt();
					throw new DataOperationException(getClass().getSimpleName() + ": polling was interrupted", e);
				}
				// The polling URL is resolved against the first address, so a relative one keeps
				// the original scheme and host. Polls are always GET, with the same headers and no
				// body.
				response = execute(createRequest(RequestMethod.GET, uri.resolve(polling.getUrl()), headers, null));
			}
			return processData(response);
		} finally {
			// Releases the last reply's entity and its connection even when parsing or handleError
			// throws.
			EntityUtils.consumeQuietly(response.getEntity());
		}
	}

	private PollingParameters readPollingParameters(HttpResponse response) throws DataOperationException, ParseException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		try {
			// An unknown length (-1) makes readBytes start with an 8192-byte buffer. readBytes
			// also closes the stream.
			byte[] data = readBytes(entity.getContent(), (int) entity.getContentLength());
			// A stream can be read only once, so the bytes are put back as a new entity. If this
			// reply ends the loop, processData reads them again.
			response.setEntity(new ByteArrayEntity(data));
			logResponse(data, HttpStatus.SC_ACCEPTED, response.getStatusLine().getReasonPhrase(), url);
			PollingParser parser = (PollingParser) Parsers.getDataParser(PollingParser.class);
			return parser.parse(data);
		} catch (IOException e) {
			throw new DataOperationException(getClass().getSimpleName() + ": unable to read the polling reply", e);
		}
	}

	private URI buildURI() throws DataOperationException {
		StringBuilder sb = new StringBuilder();
		sb.append(getURIScheme()).append("://").append(getURIHost());
		String path = getURIPath();
		if (path != null && path.length() > 0) {
			sb.append('/').append(path);
		}
		String extensions = getURIPathExtensions(parameters);
		if (extensions != null && extensions.length() > 0) {
			sb.append('/').append(extensions);
		}
		String query = getQueryString(parameters);
		if (query != null && query.length() > 0) {
			// If the address already holds a '?', the query is joined with '&': a/b?x=1 plus y=2
			// gives a/b?x=1&y=2.
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(query);
		}
		// Stored before the URI check so the error can quote the bad address.
		url = sb.toString();
		try {
			return new URI(url);
		} catch (URISyntaxException e) {
			throw new DataOperationException(getClass().getSimpleName() + ": bad address " + url, e);
		}
	}

	private HttpUriRequest createRequest(RequestMethod method, URI uri, Map<String, String> headers, String body)
			throws DataOperationException {
		HttpUriRequest request;
		// Any method other than POST, PUT or DELETE is sent as GET.
		switch (method) {
			case POST:
				request = new HttpPost(uri);
				break;
			case PUT:
				request = new HttpPut(uri);
				break;
			case DELETE:
				request = new HttpDelete(uri);
				break;
			default:
				request = new HttpGet(uri);
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.addHeader(header.getKey(), header.getValue());
			}
		}
		// Only POST and PUT can carry a body here, since HttpGet and HttpDelete do not enclose an
		// entity; a body for them is not sent.
		if (body != null && request instanceof HttpEntityEnclosingRequestBase) {
			((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(body, "UTF-8"));
		}
		return request;
	}

	private HttpResponse execute(HttpUriRequest request) throws DataOperationException {
		logRequest(request, getHttpClient());
		try {
			return getHttpClient().execute(request);
		} catch (IOException e) {
			// Network failures become a DataOperationException naming the address tried, so
			// callers deal with one exception type.
			throw new DataOperationException(getClass().getSimpleName() + ": unable to reach " + request.getURI(), e);
		}
	}

	/**
	 * Hands a 2xx reply to {@link #processData(InputStream, int, Header[])} and any other to {@link #handleError}.
	 */
	@SuppressWarnings("resource")
	protected T processData(HttpResponse response) throws ParseException, DataOperationException {
		int status = response.getStatusLine().getStatusCode();
		responseMessage = response.getStatusLine().getReasonPhrase();
		HttpEntity entity = response.getEntity();
		try {
			// A reply without an entity is read as an empty body, so handleError receives zero
			// bytes rather than null.
			InputStream in = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
			if (status >= 200 && status < 300) {
				if (gZippedResponse && entity != null) {
					in = new GZIPInputStream(in);
				}
				return processData(in, status, response.getAllHeaders());
			}
			byte[] data = readBytes(in, entity != null ? (int) entity.getContentLength() : 0);
			Header type = response.getFirstHeader("Content-Type");
			// Keeps only the media type: "application/json; charset=utf-8" gives
			// "application/json".
			String contentType = type == null ? null : type.getValue().split(";")[0].trim();
			handleError(contentType, data, status, responseMessage, url);
			// Reached only if a handleError override returns without throwing, so a non-2xx reply
			// never yields a result.
			throw new DataOperationException("status code:" + status, false);
		} catch (IOException e) {
			throw new DataOperationException(getClass().getSimpleName() + ": unable to read the reply from " + url, e);
		}
	}

	/**
	 * Parses a 2xx reply's body with the request's parser.
	 */
	@SuppressWarnings("unchecked")
	protected T processData(InputStream in, int status, Header[] headers) throws IOException, ParseException, DataOperationException {
		DataParser<?, T> parser = getParser();
		if (parser == null) {
			throw new ParseException("No parser found for " + getClass().getSimpleName());
		}
		int contentLength = -1;
		if (headers != null) {
			for (Header header : headers) {
				if ("Content-Length".equalsIgnoreCase(header.getName())) {
					// A non-numeric value makes Integer.parseInt throw NumberFormatException. When
					// several Content-Length headers appear, the last one wins.
					contentLength = Integer.parseInt(header.getValue().trim());
				}
			}
		}
		if (gZippedResponse) {
			contentLength = -1;
		}
		return parser.parse(in, contentLength, url, status, responseMessage);
	}

	protected void logRequest(HttpUriRequest request, HttpClient httpClient) {
		if (DEBUG_ENABLED) {
			StringBuilder sb = new StringBuilder();
			sb.append(request.getMethod()).append(' ').append(request.getURI());
			for (Header header : request.getAllHeaders()) {
				sb.append("\n  ").append(header.getName()).append(": ").append(header.getValue());
			}
			logger.debug(sb.toString());
		}
	}

	public static void logResponse(byte[] data, int responseCode, String message, String url) {
		if (DEBUG_ENABLED) {
			logger.debug("reply " + responseCode + " " + message + " from " + url
					+ (data != null ? ":\n" + new String(data) : ""));
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 *
	 * @param contentLength the expected length, used as the first buffer size; -1 if unknown
	 */
	public static byte[] readBytes(InputStream in, int contentLength) throws IOException {
		// Starts at the expected length when known, otherwise at 8192 bytes; the output grows as
		// needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 8192);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Closed even when a read fails.
			in.close();
		}
		return out.toByteArray();
	}
}
