/*
 * Turns each Action into a request object, hands it the shared HTTP client and submits it to the
 * executor, returning the executor's Future. Before dispatch it makes sure the parameter map
 * exists and carries the IAS user id, so requests can read it from the map. Ten read actions also
 * get the S3 settings, only the market details request gets the data stores, and the other eight
 * actions are built from parameters and callback alone; any action not listed throws.
 */
package com.obrenor.services;

import com.obrenor.app.Action;
import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.db.ArtistDAO;
import com.obrenor.app.db.CategoryDAO;
import com.obrenor.app.db.EventDAO;
import com.obrenor.app.db.FavoriteDAO;
import com.obrenor.app.db.VenueDAO;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.requests.ArtistSetListsRequest;
import com.obrenor.services.requests.ArtistVideoListRequest;
import com.obrenor.services.requests.BoundingBoxesRequest;
import com.obrenor.services.requests.DoFavoriteNameUpdateRequest;
import com.obrenor.services.requests.DoFavoriteUpdateRequest;
import com.obrenor.services.requests.FavoritesRequest;
import com.obrenor.services.requests.HttpRequest;
import com.obrenor.services.requests.IASRegistrationRequest;
import com.obrenor.services.requests.InboxMessagesRequest;
import com.obrenor.services.requests.Location2Request;
import com.obrenor.services.requests.MarketDetailRequest;
import com.obrenor.services.requests.MessageDetailRequest;
import com.obrenor.services.requests.MessageUpdateRequest;
import com.obrenor.services.requests.S3AllEventsDetailsRequest;
import com.obrenor.services.requests.S3EventDetailRequest;
import com.obrenor.services.requests.SendC2DMRegistrationIdRequest;
import com.obrenor.services.requests.SendPurchaseMessageRequest;
import com.obrenor.services.requests.SetListDetailRequest;
import com.obrenor.services.requests.UserPreferencesRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The web service for the app's S3 files and the IAS user service. The IAS calls get the IAS user id.
 */
public class S3WebService extends AbstractWebService {
	private static Logger logger = LoggerFactory.getLogger(S3WebService.class);

	/**
	 * Read on every call, so setIasUserId changes the id added by later calls only.
	 */
	private String iasUserId;
	private S3ConfigParams s3ConfigParams;

	public S3WebService(String iasUserId, HttpClient httpClient, ExecutorService executor, S3ConfigParams s3ConfigParams) {
		super(httpClient, executor);
		this.iasUserId = iasUserId;
		this.s3ConfigParams = s3ConfigParams;
	}

	public void setIasUserId(String iasUserId) {
		this.iasUserId = iasUserId;
	}

	public boolean hasIasUserId() {
		// Uses Utils.isEmpty, while makeAPICall checks only for null, so a non-null empty id is
		// still added to the parameters.
		return !Utils.isEmpty(iasUserId);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public <T> Future<T> makeAPICall(Action op, Map<ParameterKey, Object> params, DataCallback<T> callback,
			EventDAO eventDAO, VenueDAO venueDAO, ArtistDAO artistDAO, FavoriteDAO favoriteDAO, CategoryDAO categoryDAO)
			throws DataOperationException {
		if (op == null) {
			// Checked first because a switch on a null enum would throw a NullPointerException
			// with no message naming the service.
			throw new IllegalArgumentException(getClass().getSimpleName() + " action parameter cannot be null.");
		}
		if (params == null) {
			params = new HashMap<ParameterKey, Object>();
		}
		// The caller's own map is changed in place, and an id the caller already put there wins.
		// With iasUserId "u1" and an empty map, the map gains IAS_USER_ID "u1".
		if (iasUserId != null && !params.containsKey(ParameterKey.IAS_USER_ID)) {
			params.put(ParameterKey.IAS_USER_ID, iasUserId);
		}
		// The raw type lets the one callback go to every request constructor whatever their
		// declared callback type; the result type comes back through the unchecked cast at submit.
		DataCallback cb = callback;
		HttpRequest request;
		switch (op) {
			case GET_MARKET_DETAILS:
				// The only request given the data stores, passed on from the caller; the short
				// makeAPICall forms pass null for all of them.
				request = new MarketDetailRequest(params, cb, eventDAO, venueDAO, artistDAO, categoryDAO, s3ConfigParams);
				break;
			case GET_S3_FAVORITE:
				request = new FavoritesRequest(params, cb, s3ConfigParams);
				break;
			case GET_USER_PREFERENCES:
				request = new UserPreferencesRequest(params, cb, s3ConfigParams);
				break;
			case GET_ARTIST_SET_LISTS:
				request = new ArtistSetListsRequest(params, cb, s3ConfigParams);
				break;
			case GET_ARTIST_VIDEO_LIST:
				request = new ArtistVideoListRequest(params, cb, s3ConfigParams);
				break;
			case GET_SET_LIST_DETAIL:
				request = new SetListDetailRequest(params, cb, s3ConfigParams);
				break;
			case GET_MESSAGE_DETAIL:
				request = new MessageDetailRequest(params, cb, s3ConfigParams);
				break;
			case GET_S3_EVENT_DETAIL:
				request = new S3EventDetailRequest(params, cb, s3ConfigParams);
				break;
			case GET_S3_ALL_EVENTS_DETAIL:
				request = new S3AllEventsDetailsRequest(params, cb, s3ConfigParams);
				break;
			case GET_BOUNDING_BOXES:
				request = new BoundingBoxesRequest(params, cb, s3ConfigParams);
				break;
			case REGISTER_IAS:
				// From here on the requests get no S3 settings, only the parameters and callback.
				request = new IASRegistrationRequest(params, cb);
				break;
			case SET_LOCATION2:
				request = new Location2Request(params, cb);
				break;
			case DO_FAVORITE:
				request = new DoFavoriteUpdateRequest(params, cb);
				break;
			case DO_FAVORITE_NAME:
				request = new DoFavoriteNameUpdateRequest(params, cb);
				break;
			case GET_INBOX_MESSAGES:
				request = new InboxMessagesRequest(params, cb);
				break;
			case UPDATE_MESSAGE:
				request = new MessageUpdateRequest(params, cb);
				break;
			case SEND_C2DM_REGISTRATION_ID:
				request = new SendC2DMRegistrationIdRequest(params, cb);
				break;
			case SEND_PURCHASE_MESSAGE:
				request = new SendPurchaseMessageRequest(params, cb);
				break;
			default:
				throw new UnsupportedOperationException(getClass().getSimpleName() + ".makeAPICall(), operation \"" + op
						+ "\" is not supported by this API");
		}
		// Set before submit, so the request has the shared client when the executor runs it.
		request.setHttpClient(httpClient);
		logger.debug("submitting " + op);
		// The request runs on the executor's thread; the Future is typed to the caller's T by an
		// unchecked cast.
		return (Future<T>) executor.submit(request);
	}
}
