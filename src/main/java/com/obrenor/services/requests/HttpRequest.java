/*
 * Base for requests run as a Callable, holding an Apache HttpClient that stays null until
 * setHttpClient is called.
 */
package com.obrenor.services.requests;

import java.util.concurrent.Callable;

import org.apache.http.client.HttpClient;

public abstract class HttpRequest<T> implements Callable<T> {

	private HttpClient httpClient;

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

}
