package com.obrenor.services;

import com.obrenor.app.Action;
import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.app.ws.WSInterface;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.client.HttpClient;

/**
 * The common ground of the web services: their HTTP client, the executor that runs their requests and the
 * language that they ask for. The short forms of makeAPICall go to the full one, with no data stores.
 */
public abstract class AbstractWebService implements WSInterface {

	protected HttpClient httpClient;
	protected ExecutorService executor;
	protected String language;

	public AbstractWebService(HttpClient httpClient, ExecutorService executor) {
		this.httpClient = httpClient;
		this.executor = executor;
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public <T> Future<T> makeAPICall(Action action) throws DataOperationException {
		return makeAPICall(action, null, null, null, null, null, null, null);
	}

	@Override
	public <T> Future<T> makeAPICall(Action action, DataCallback<T> callback) throws DataOperationException {
		return makeAPICall(action, null, callback, null, null, null, null, null);
	}

	@Override
	public <T> Future<T> makeAPICall(Action action, Map<ParameterKey, Object> parameters) throws DataOperationException {
		return makeAPICall(action, parameters, null, null, null, null, null, null);
	}

	@Override
	public <T> Future<T> makeAPICall(Action action, Map<ParameterKey, Object> parameters, DataCallback<T> callback)
			throws DataOperationException {
		return makeAPICall(action, parameters, callback, null, null, null, null, null);
	}

	/**
	 * Stops the executor that runs the requests.
	 */
	@Override
	public boolean shutDown() {
		executor.shutdownNow();
		return executor.isShutdown();
	}
}
