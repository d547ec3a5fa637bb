/*
 * Keeps one process-wide auth token fresh by fetching it on a single background scheduler thread.
 * Construction immediately schedules a fetch, and each AuthTokenRequest.call() hands its result to
 * setAuthToken. setAuthToken stores the token and schedules the next fetch for ttl minus a buffer
 * later, forming a refresh chain. getAuthToken returns the stored token while it is unexpired;
 * otherwise it blocks on a pending fetch future and resubmits on failure up to a retry limit. The
 * token field is shared between the scheduler thread and callers, and destroy shuts the scheduler
 * down and clears the singleton.
 */
package com.obrenor.tap.services.auth;

import com.obrenor.app.DataOperationException;
import com.obrenor.tap.services.TAPWebService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthManager {

	/**
	 * Subtracted from a token's ttl when scheduling the refresh, so a new token is requested
	 * before the old one expires; a ttl of 3600 gives a refresh at 3300.
	 */
	private static final long TIME_BUFFER = 300; // seconds, defaults to five minutes
	private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
	
	/**
	 * Upper bound on the number of passes through the wait loop in getAuthToken.
	 */
	private static final int NUM_RETRIES = 10;
	
	private static Logger logger = LoggerFactory.getLogger(AuthManager.class);
	private static AuthManager instance;

	/**
	 * Volatile because the scheduler thread writes it through setAuthToken while caller threads
	 * read it.
	 */
	private volatile AuthToken authToken;
	/**
	 * Pending fetch that getAuthToken waits on; it is set back to null once a token has been
	 * obtained.
	 */
	private ScheduledFuture<AuthToken> future;
	private ScheduledExecutorService executor;
	private long timeBuffer;
	private TimeUnit timeUnit;

	private AuthManager() {
		// A single thread runs every fetch, so scheduled requests execute one at a time.
		this.executor = Executors.newSingleThreadScheduledExecutor();
		this.timeBuffer = TIME_BUFFER;
		this.timeUnit = TIME_UNIT;

		// Starts the first fetch at once, so a token may already be ready before the first
		// getAuthToken call.
		this.future = submitRequest();
	}

	/**
	 * Throws if called a second time without destroy in between.
	 */
	public static void init() {
		if (instance != null) {
			throw new IllegalStateException(AuthManager.class.getSimpleName() +" has already been initialized.");
		}
		instance = new AuthManager();
	}

	public static AuthManager getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	// convenience getters/setters
	public long getTimeBuffer() {
		return timeBuffer;
	}

	/**
	 * The buffer is in the unit returned by getTimeUnit, and it only affects refreshes scheduled
	 * after the change.
	 */
	public void setTimeBuffer(long timeBuffer) {
		this.timeBuffer = timeBuffer;
	}

	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

	/**
	 * Also changes how AuthToken.getMillisRemaining converts ttl to milliseconds, so it should
	 * match the unit the service uses for ttl.
	 */
	public void setTimeUnit(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	/**
	 * Starts a request to retrieve the AuthToken
	 * Future.get() will block until the request is complete
	 */
	private ScheduledFuture<AuthToken> submitRequest() {
		logger.debug("AuthToken submitRequest()");
		// The delay is zero, so the unit does not matter; the request runs as soon as the executor
		// thread is free.
		return this.executor.schedule(new AuthTokenRequest(), 0, TIME_UNIT);
	}

	/**
	 * Returns the current AuthToken if it has not expired; otherwise waits for a
	 * new one to be retrieved. AuthTokenRequest.call() also stores its result here.
	 */
	public synchronized AuthToken getAuthToken() throws DataOperationException {
		logger.debug("AuthManager.getAuthToken()  start");
		if (this.authToken != null && !this.authToken.isExpired()) {
			return this.authToken;
		}
		logger.debug("getAuthToken() Need to get a new auth token." );
		// Reached only with a null or expired token; the token and any older future are both
		// cleared so that a fresh request is started.
		if (this.authToken == null || this.authToken.isExpired()) {
			logger.debug("getAuthToken() Auth token is null or has expired." );
			logger.debug("getAuthToken() Future should be null :" + (future == null));
			this.authToken = null;
			future = null;
		}
		if (future == null ) {
			future = submitRequest();
		}
		
		int numAttmpts = 0;
		// Each pass blocks on the current future; an interrupted or failed fetch is replaced by a
		// new submission, and the loop stops after NUM_RETRIES passes.
		while (authToken == null && numAttmpts < NUM_RETRIES) {
			try {
				authToken = future.get();
			} catch (InterruptedException e) {
				logger.debug(this.getClass().getSimpleName(), " getAuthToken() Unable to get auth token, attempt "+ numAttmpts +". " + e.getMessage());
				if (numAttmpts < NUM_RETRIES) {
					future = submitRequest();
				}				
			} catch (ExecutionException e) {
				logger.debug(this.getClass().getSimpleName(), " getAuthToken() unable to get auth token, attempt "+ numAttmpts +". "+ e.getMessage());
				if (numAttmpts < NUM_RETRIES) {
					future = submitRequest();
				}
			}
			numAttmpts++;
		}
		// Callers receive a DataOperationException rather than a null token.
		if (authToken == null) {
			logger.debug(this.getClass().getSimpleName(), "Unable to get Auth token after " + numAttmpts + "/"+NUM_RETRIES);
			throw new DataOperationException(this.getClass().getSimpleName() + " unable to get TAP auth token after "+ NUM_RETRIES +" attempts.");
		}
		// Clears the finished future so that the next expiry triggers a new fetch.
		future = null;
		logger.debug("AuthManager.getAuthToken()  end");
		return this.authToken;
	}

	/**
	 * Sets the AuthToken instance and schedules a new AuthTokenRequest to be submitted
	 * based on the TTL of the newly set AuthToken.
	 */
	public void setAuthToken(AuthToken authToken) {
		logger.debug("SetAuthToken()" + authToken);
		// A null result from a failed fetch keeps the current token and schedules nothing.
		if (authToken != null) {
			this.authToken = authToken;

			// Worked example: a ttl of 3600 with a buffer of 300 gives a delay of 3300, while a
			// ttl of 120 clamps to 0, which means an immediate refetch.
			long delay = Math.max(authToken.getTtl() - getTimeBuffer(), 0);
			if (TAPWebService.DEBUG_ENABLED) {
				logger.info("new auth token: ttl="+authToken.getTtl() +" "+getTimeUnit());
				logger.info("scheduling another request in " + delay +" "+getTimeUnit());
			}
			// This request's call() ends in setAuthToken again, which continues the refresh chain.
			executor.schedule(new AuthTokenRequest(), delay, getTimeUnit());
		}
	}

	public boolean cleanup() {
		// shutdownNow interrupts a running fetch and drops any scheduled refreshes.
		executor.shutdownNow();
		return executor.isShutdown();
	}

	/**
	 * Clears the singleton so that init can create a new one.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.cleanup();
		}
		instance = null;
	}
}
