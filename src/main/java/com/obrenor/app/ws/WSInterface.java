package com.obrenor.app.ws;

import com.obrenor.app.Action;
import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.db.ArtistDAO;
import com.obrenor.app.db.CategoryDAO;
import com.obrenor.app.db.EventDAO;
import com.obrenor.app.db.FavoriteDAO;
import com.obrenor.app.db.VenueDAO;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Calls are asynchronous and return a Future. T is taken from the call site and never checked
 * against the action, so a wrong T shows up only as a ClassCastException when the result is used.
 * The overloads differ only in which of parameters, callback and data stores the caller supplies.
 */
public interface WSInterface {

    /**
     * The language is set on the service as a whole, not per call, since no makeAPICall overload
     * takes one.
     */
    void setLanguage(String language);

    /**
     * Makes an API call for the given action.
     * @param <T> The Class of the parsed response
     * @param action The Action to perform
     * @return A {@link Future} object which will contain the parsed response object when this call has finished
     * @throws DataOperationException
     */
	<T> Future<T> makeAPICall(Action action) throws DataOperationException;

	/**
	 * Makes an API call for the given action.
	 * @param <T> The Class of the parsed response
	 * @param action The Action to perform
	 * @param callback The callback object to be notified when the operation finishes
	 * @return A {@link Future} object which will contain the parsed response object when this call has finished
	 * @throws DataOperationException
	 */
	<T> Future<T> makeAPICall(Action action, DataCallback<T> callback) throws DataOperationException;

    /**
     * Makes an API call for the given action.
     * @param <T> The Class of the parsed response
     * @param action The Action to perform
     * @param parameters The Map of parameters to pass in to the API call parameter list
     * @return A {@link Future} object which will contain the parsed response object when this call has finished
     * @throws DataOperationException
     */
	<T> Future<T> makeAPICall(Action action, Map<ParameterKey, Object> parameters) throws DataOperationException;

	/**
	 * Makes an API call for the given action.
	 * @param <T> The Class of the parsed response
	 * @param action The Action to perform
	 * @param parameters The Map of parameters to pass in to the API call parameter list
	 * @param callback The callback object to be notified when the operation finishes
	 * @return A {@link Future} object which will contain the parsed response object when this call has finished
	 * @throws DataOperationException
	 */
	<T> Future<T> makeAPICall(Action action, Map<ParameterKey, Object> parameters, DataCallback<T> callback) throws DataOperationException;

	/**
	 * Makes an API call for the given action.
	 * @param <T> The Class of the parsed response
	 * @param action The Action to perform
	 * @param parameters The Map of parameters to pass in to the API call parameter list
	 * @param callback The callback object to be notified when the operation finishes
	 * @param eventDAO The event data store
	 * @param venueDAO The venue data store
	 * @param artistDAO The artist data store
	 * @param favoriteDAO The favorite data store
	 * @param categoryDAO The category data store
	 * @return A {@link Future} object which will contain the parsed response object when this call has finished
	 * @throws DataOperationException
	 */
	<T> Future<T> makeAPICall(Action action, Map<ParameterKey, Object> parameters, DataCallback<T> callback, EventDAO eventDAO, VenueDAO venueDAO,
			ArtistDAO artistDAO, FavoriteDAO favoriteDAO, CategoryDAO categoryDAO) throws DataOperationException;

	/**
	 * Shuts down this service.
	 * @return {@code true} on success, otherwise {@code false}
	 */
	boolean shutDown();
}
