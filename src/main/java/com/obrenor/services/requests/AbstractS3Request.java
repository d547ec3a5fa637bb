/*
 * Builds HTTPS requests to the S3 host held in the given config, and turns an error reply with a
 * body into the exception the S3 error parser makes from it.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.parsers.DataParser;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.Parsers;
import com.obrenor.services.parsers.S3ErrorParser;

import java.util.Map;

/**
 * A request for a file in one of the app's S3 buckets: <code>https://{S3 host}/{bucket}/{path}</code>.
 * S3's XML error replies become {@link com.obrenor.app.S3ErrorException}s.
 */
public abstract class AbstractS3Request<T> extends AbstractHttpRequest<T> {

	protected S3ConfigParams s3ConfigParams;

	public AbstractS3Request(Map<ParameterKey, Object> parameters, DataCallback<T> callback, S3ConfigParams s3ConfigParams)
			throws DataOperationException {
		super(callback);
		this.s3ConfigParams = s3ConfigParams;
		init(parameters);
	}

	@Override
	protected String getURIScheme() {
		return "https";
	}

	@Override
	protected String getURIHost() {
		return s3ConfigParams.getHostName();
	}

	@Override
	protected void handleError(String contentType, byte[] data, int responseCode, String responseMessage, String hosts)
			throws ParseException, DataOperationException {
		logResponse(data, responseCode, responseMessage, hosts);
		// An empty body goes to the generic handling; should that return, the S3 parser below
		// still gets an empty string.
		if (data.length == 0) {
			super.handleError(contentType, data, responseCode, responseMessage, hosts);
		}
		@SuppressWarnings("unchecked")
		DataParser<String, DataOperationException> errorParser = Parsers.getDataParser(S3ErrorParser.class);
		// The parser returns the exception and this line throws it; the body is decoded with the
		// platform default charset.
		throw errorParser.parse(new String(data));
	}
}
