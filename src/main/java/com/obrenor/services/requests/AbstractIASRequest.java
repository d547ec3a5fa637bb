package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.ws.ParameterKey;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON POST to the IAS user service (registration, preferences, favorites, inbox, purchase messages):
 * <code>https://{IAS host}/users/...</code>. The IAS host is the static {@link #HOST}; the app configures none,
 * so these calls fail with a DataOperationException until it is set.
 */
public abstract class AbstractIASRequest<T> extends AbstractHttpRequest<T> {

	public static String HOST;

	public AbstractIASRequest(Map<ParameterKey, Object> parameters, DataCallback<T> callback) throws DataOperationException {
		super(callback);
		init(parameters);
	}

	@Override
	protected void validateParameters(Map<ParameterKey, Object> parameters) throws DataOperationException {
		if (Utils.isEmpty(HOST)) {
			throw new DataOperationException(getClass().getSimpleName() + ": no IAS host is configured");
		}
		validateParameters(parameters, new ParameterKey[] { ParameterKey.IAS_USER_ID });
	}

	@Override
	protected String getURIScheme() {
		return "https";
	}

	@Override
	protected String getURIHost() {
		return HOST;
	}

	@Override
	protected Map<String, String> buildHeaderMap(Map<ParameterKey, Object> parameters) throws DataOperationException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		return headers;
	}
}
