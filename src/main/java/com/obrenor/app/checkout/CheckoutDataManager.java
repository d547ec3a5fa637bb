/*
 * Sends checkout web service requests and delivers their results to client DataCallback objects.
 * Each public request method turns its arguments into a ParameterKey map and passes it with an
 * Action to makeWebServiceRequest. That method refuses to send while disconnected; otherwise it
 * gets a WSInterface for the action and current language, starts the call and queues a PendingJob.
 * A single-thread executor runs WSResponsePoller, which drains the shared pendingJobs queue and
 * routes each finished future to onSuccess or onFailure, and those call back the client.
 * setWsFactory has to be called before the first request, because getWebService dereferences the
 * factory.
 */
package com.obrenor.app.checkout;

import com.obrenor.app.Action;
import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.PendingJob;
import com.obrenor.app.Progress;
import com.obrenor.app.Utils;
import com.obrenor.app.WebServiceFactory;
import com.obrenor.app.WebServiceHistory;
import com.obrenor.app.model.Address;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.Country;
import com.obrenor.app.model.CreditCard;
import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.PaymentCard;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.PurchasedTicket;
import com.obrenor.app.model.ReserveTicketsParams;
import com.obrenor.app.model.TAPCertificate;
import com.obrenor.app.model.Upsell;
import com.obrenor.app.model.Venue;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.app.ws.WSInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point into the checkout data layer. Issues the checkout web service calls and delivers their
 * results to the client callbacks.
 * 
 * When done with all use: shutDown().
 */
public class CheckoutDataManager {
	private static Logger logger = LoggerFactory.getLogger(CheckoutDataManager.class);
	
	/**
	 * Static, so it is shared by every instance, and each constructor call overwrites it for all
	 * of them.
	 */
	public static boolean IS_RUNNING_ON_ANDROID = false;
	
	public static String DEFAULT_LANGUAGE = "en-us";
	/**
	 * Whitelist of numeric country ids applied to GET_COUNTRY_LIST results; while null,
	 * filterCountryList returns an empty list and the unfiltered result is delivered.
	 */
	int[] availableCountry;
	private WebServiceFactory wsFactory;
	/**
	 * Every listen call submits a poller here; with one thread they run one after another, and a
	 * poller that finds the queue empty returns at once.
	 */
	private ExecutorService webServiceListener = Executors.newSingleThreadExecutor();
	/**
	 * Created lazily by listen. Caller threads add to it while the executor thread iterates and
	 * removes, hence a concurrent queue.
	 */
	private Queue<PendingJob> pendingJobs = null;
	private String language = DEFAULT_LANGUAGE;
	/**
	 * Receives each job whose future produced a non-null result; shutDown sets it to null.
	 */
	private WebServiceHistory webServiceRequestHistory = new WebServiceHistory();
	/**
	 * Starts true, so requests are attempted until setConnected(false) is called.
	 */
	private boolean connected = true;
	
	/**
	 * The factory chooses the implementation from the action and the language current at call
	 * time, so a setLanguage call affects only later requests.
	 */
	public WSInterface getWebService(Action a){
		return wsFactory.getWebService( a, getLanguage());
	}
	
	public void setWsFactory(WebServiceFactory wsFactory){
		this.wsFactory = wsFactory;
	}
	
	public CheckoutDataManager(boolean isAndroid) {
		IS_RUNNING_ON_ANDROID = isAndroid;
	}

	public String getLanguage() {
		return language;
	}

	public void setMember(Member member) {
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * The operation system layer should use this method to tell the checkout manager when to attempt to
	 * make web service requests. If the network connection is not available, requests to make web services
	 * are not made and callbacks to the request receive a failure.
	 * <p>
	 * The operation system layer should call this method each time the network connection changes state.
	 * At the time this application starts, it will assume network connection is available, until it is
	 * told otherwise.
	 * 
	 * @param connected
	 *            true if device is connected to the network, false otherwise.
	 */
	public void setConnected(boolean connected) {
		logger.debug("network connection setConnected(" + connected + ")");
		this.connected = connected;
	}

	/**
	 * @return true if the network is connected, else false.
	 */
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * Unlike signIn, this also sends the current language; callback has to be non-null, because
	 * makeWebServiceRequest reports progress to it without a null check.
	 */
	public PendingResult<Member> signUp(String name, String email, String password, int countryId, String postalCode, DataCallback<Member> callback) {
		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.NAME, name);
		paramMap.put(ParameterKey.EMAIL, email);
		paramMap.put(ParameterKey.PASSWORD, password);
		paramMap.put(ParameterKey.COUNTRY_ID, countryId);
		paramMap.put(ParameterKey.POSTCODE, postalCode);
		paramMap.put(ParameterKey.LANGUAGE, getLanguage());
		return makeWebServiceRequest(paramMap, Action.SIGN_UP, callback);
	}
	
	public PendingResult<Member> signIn(String email, String password, DataCallback<Member> callback) {
		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		// The email is sent under the USERNAME key; onSuccess later delivers the Member only if
		// its email is non-empty.
		paramMap.put(ParameterKey.USERNAME, email);
		paramMap.put(ParameterKey.PASSWORD, password);
		return makeWebServiceRequest(paramMap, Action.SIGN_IN, callback);
	}
	
	/**
	 * Retrieves event details for a TAP event.
	 * 
	 * @param id the TAP event id
	 * @param callback
	 * @return
	 */
	public PendingResult<Event> getTAPEventDetails(String id, DataCallback<Event> callback) {
		logger.debug("getTAPEventDetails about to request event details from web service for event with tap id:" + id);
		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.EVENT_ID, id);
		return makeWebServiceRequest(paramMap, Action.GET_TAP_EVENT_DETAIL, callback, true);
	}
	
	/**
	 * A null callback throws at once. A null event is reported through onFailure without onFinish,
	 * and null is returned with no request made.
	 */
	public PendingResult<List<PurchasedTicket>> getPurchasedTickets(Event event, String emailAddress, DataCallback<List<PurchasedTicket>> callback) {
		if (callback == null) {
			throw new IllegalArgumentException("getPurchasedTickets() Callback cannot be null.");
		}

		if (event == null) {
			notifyFailure(new IllegalArgumentException("getPurchasedTickets: Event cannot be null."), callback, true);
			return null;
		}

		logger.debug("getPurchasedTickets about to request purchased tickets from web service for event:" + event);
		List<Order> o = event.getOrders();

		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.ORDERS, o);
		// The tap id goes under EVENT_ID here, whereas completePurchase sends event.getId().
		paramMap.put(ParameterKey.EVENT_ID, event.getTapId());
		// TODO: What is the use of Event in the param map ?
		// Why can't I use the Event object directly to create 'orders' string ?
		paramMap.put(ParameterKey.EVENT, event);
		return makeWebServiceRequest(paramMap, Action.GET_PURCHASED_TICKETS, callback, true);
	}
	
	/**
	 * A null map means the request carries no parameters.
	 */
	public PendingResult<List<Country>> getCountries(DataCallback<List<Country>> callback) {
		logger.debug("getCountries about to request country list from web service...");
		// remote web service call...
		return makeWebServiceRequest(null, Action.GET_COUNTRY_LIST, callback, true);
	}
	
	public PendingResult<List<CreditCard>> getCreditCardTypes(DataCallback<List<CreditCard>> callback) {
		return makeWebServiceRequest(null, Action.GET_CREDIT_CARD_INFO, callback, true);

	}
	
	/**
	 * member is dereferenced in the log line before anything else, so a null member throws
	 * NullPointerException rather than reaching the callback.
	 */
	public PendingResult<Captcha> getCaptcha(Member member, DataCallback<Captcha> callback) {
		logger.info("member is <" + member.getEmail() + "> starting web service request...");
		Map<ParameterKey, Object> params = new HashMap<ParameterKey, Object>();
		params.put(ParameterKey.USERNAME, member.getEmail());
		params.put(ParameterKey.PASSWORD, member.getPassword());
		return makeWebServiceRequest(params, Action.GET_CAPTCHA, callback);
	}
	
	public PendingResult<Cart> reserveTickets(ReserveTicketsParams tsParams, DataCallback<Cart> callback) {
		return reserveTickets(tsParams, null, callback);
	}
	
	public PendingResult<Cart> reserveTickets(ReserveTicketsParams tsParams, String serviceToken, DataCallback<Cart> callback) {
		// The token is put into the map returned by toMap, so that map has to accept puts.
		Map<ParameterKey, Object> paramMap = tsParams.toMap();
		if (serviceToken != null)
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
		return makeWebServiceRequest(paramMap, Action.RESERVE_TICKETS, callback);
	}
	
	public PendingResult<Boolean> cancelCart(DataCallback<Boolean> callback) {
		return makeWebServiceRequest(Action.CANCEL_CART, callback);
	}
	
	public PendingResult<List<PaymentMethod>> getMemberBillingOptions(DataCallback<List<PaymentMethod>> callback) {
		return getMemberBillingOptions(null, callback);
	}	
	
	/**
	 * With a token the request carries a one-entry map; without one it sends a null map, leaving
	 * the token choice to the web service layer.
	 */
	public PendingResult<List<PaymentMethod>> getMemberBillingOptions(String serviceToken, DataCallback<List<PaymentMethod>> callback) {
		if (serviceToken != null) {
			Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);			
			return makeWebServiceRequest(paramMap, Action.GET_MEMBER_BILLING, callback);
		} else {
			return makeWebServiceRequest(Action.GET_MEMBER_BILLING, callback);
		}
	}
	
	public PendingResult<List<DeliveryOption>> getDeliveryOptions(DataCallback<List<DeliveryOption>> callback) {
		return getDeliveryOptions(null, callback); // will use default service token
	}
	
	public PendingResult<List<DeliveryOption>> getDeliveryOptions(String serviceToken, DataCallback<List<DeliveryOption>> callback) {
		if (serviceToken != null) {
			Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);			
			return makeWebServiceRequest(paramMap, Action.GET_DELIVERY_OPTIONS, callback);
		} else {
			return makeWebServiceRequest(Action.GET_DELIVERY_OPTIONS, callback);
		}
	}

	public PendingResult<List<Upsell>> getUpsellOptions(DataCallback<List<Upsell>> callback) {
		return getUpsellOptions(null, callback); // will use default service token
	}
	
	public PendingResult<List<Upsell>> getUpsellOptions(String serviceToken, DataCallback<List<Upsell>> callback) {
		if (serviceToken != null) {
			Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);			
			return makeWebServiceRequest(paramMap, Action.GET_UPSELLS, callback);
		} else {
			return makeWebServiceRequest(Action.GET_UPSELLS, callback);
		}
	}

	public PendingResult<Cart> addUpsell(Upsell upsell, DataCallback<Cart> callback) {
		return addUpsell(upsell, null, callback); // will use default service token
	}
	
	/**
	 * Checks run in order: null upsell, empty id, quantity at most zero. The first one that fails
	 * sends onFailure only when callback is non-null, then onFinish. For example, quantity 0
	 * passes the first two checks and fails the third, so the method falls through to return null.
	 */
	public PendingResult<Cart> addUpsell(Upsell upsell, String serviceToken, DataCallback<Cart> callback) {
		if (upsell == null) {
			notifyFailure(new IllegalArgumentException("addUpsell() requires a non-null Upsell"), callback, callback != null, true);
		} else if (Utils.isEmpty(upsell.getId())) {
			notifyFailure(new IllegalArgumentException("addUpsell() requires a valid Upsell id"), callback, callback != null, true);
		} else if (upsell.getQuantity() <= 0) {
			notifyFailure(new IllegalArgumentException("addUpsell() requires a quantity > 0"), callback, callback != null, true);
		} else {
			Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
			paramMap.put(ParameterKey.UPSELL_ID, upsell.getId());
			paramMap.put(ParameterKey.QUANTITY, upsell.getQuantity());
			if (serviceToken != null)
				paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
			// Only the fully valid case returns a PendingResult; every rejected case reaches the
			// null return below.
			return makeWebServiceRequest(paramMap, Action.ADD_UPSELL, callback);
		}
		return null;
	}

	/**
	 * 
	 * @param id
	 *            venue id
	 * @param callback
	 * @return
	 */
	public PendingResult<Venue> getVenueDetails(String id, String marketid, DataCallback<Venue> callback) {
		logger.debug("getVenueDetails about to request venue details from web service for venue with id:" + id);

		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.VENUE_ID, id);
		paramMap.put(ParameterKey.MARKET_ID, marketid);
		// Logs each map entry at debug level before sending.
		debugParams(paramMap);

		return makeWebServiceRequest(paramMap, Action.GET_VENUE_DETAILS, callback, true);

	}

	/**
	 * Delete Upsell from the cart
	 */
	public PendingResult<Cart> deleteUpsell(Upsell upsell, DataCallback<Cart> callback) {
		return deleteUpsell(upsell, null, callback);
	}

	/**
	 * Delete Upsell from the cart
     */
	public PendingResult<Cart> deleteUpsell(Upsell upsell, String serviceToken, DataCallback<Cart> callback) {

		// A null upsell is rejected with onFailure and onFinish when a callback exists; if
		// callback is null, nothing is reported and null is returned.
		if (upsell == null) {
			notifyFailure(new IllegalArgumentException("deleteUpsell() requires a non-null Upsell"), callback, callback != null, true);
			return null;
		}

		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();

		// The cart item id is used here, while addUpsell sends getId() under the same key.
		paramMap.put(ParameterKey.UPSELL_ID, upsell.getCartItemId());
		if (serviceToken != null) {
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
		}

		return makeWebServiceRequest(paramMap, Action.DELETE_UPSELL, callback);
	}

	/**
	 * Batch Update/Delete Upsell from the cart
	 */
	public PendingResult<Cart> updateUpsells(List<Upsell> removeList, List<Upsell> upsellsList, DataCallback<Cart> callback) {
		return updateUpsells(removeList, upsellsList, null, callback);
	}

	/**
	 * Batch Update/Delete Upsell from the cart
     */
	public PendingResult<Cart> updateUpsells(List<Upsell> removeList, List<Upsell> upsellsList, String serviceToken, DataCallback<Cart> callback) {
		// The request is rejected only when both lists are null. If just one is null, it is still
		// put into the map as a null value.
		if (upsellsList==null && removeList==null) {
			notifyFailure(new IllegalArgumentException("updateUpsells() there are no upsells to update"), callback, callback != null, true);
			return null;
		}
		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.UPSELLS_TO_ADD, upsellsList);
		paramMap.put(ParameterKey.UPSELLS_TO_REMOVE, removeList);
		if (serviceToken != null) {
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
		}
		return makeWebServiceRequest(paramMap, Action.UPDATE_UPSELL_QUANTITIES, callback);
	}

	public PendingResult<List<PaymentMethod>> getPaymentOptions(DataCallback<List<PaymentMethod>> callback) {
		return getPaymentOptions(null, callback); // will use default service token
	}
	
	public PendingResult<List<PaymentMethod>> getPaymentOptions(String serviceToken, DataCallback<List<PaymentMethod>> callback) {
		if (serviceToken != null) {
			Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);		
			return makeWebServiceRequest(paramMap, Action.GET_PAYMENT_OPTIONS, callback);
		} else {
			return makeWebServiceRequest(Action.GET_PAYMENT_OPTIONS, callback);
		}
	}
	
	/**
	 * Sets the chosen delivery option.
	 * 
	 * @param deliveryId
	 * @param callback
	 * @return
	 */
	public PendingResult<Cart> setDeliveryOption(String deliveryId, DataCallback<Cart> callback) {
		return setDeliveryOption(deliveryId, null, callback); // will use default service token
	}

	/**
	 * deliveryId is sent as given, null included; no check is made here.
	 */
	public PendingResult<Cart> setDeliveryOption(String deliveryId, String serviceToken, DataCallback<Cart> callback) {
		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.DELIVERY_ID, deliveryId);
		if (serviceToken != null)
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
		return makeWebServiceRequest(paramMap, Action.SET_DELIVERY_OPTION, callback);
	}
	
	/**
	 * Sets the chosen payment option.
	 * 
	 * @param paymentMethod
	 * @param callback
	 * @return
	 */
	public PendingResult<Cart> setPaymentOption(Member member, PaymentMethod paymentMethod, TAPCertificate certificate, double amount, boolean requireCin, DataCallback<Cart> callback) {
		return setPaymentOption(member, paymentMethod, certificate, amount, null, requireCin, callback);  // will use default service token
	}
	
	/**
	 * paymentMethod has to be non-null, since its id is read right away.
	 */
	public PendingResult<Cart> setPaymentOption(Member member, PaymentMethod paymentMethod, TAPCertificate certificate, double amount, String serviceToken, boolean requireCin, DataCallback<Cart> callback) {
		logger.debug("setPaymentOption(), method=" + paymentMethod);		
		Map<ParameterKey, Object> params = new HashMap<ParameterKey, Object>();
		params.put(ParameterKey.PAYMENT_METHOD_ID, paymentMethod.getId());
		params.put(ParameterKey.AMOUNT, amount);
		PaymentCard pcard = paymentMethod.getPaymentCard();
		logger.debug("setPaymentOption(), card=" + pcard);	
		// CIN and certificate are attached only when the method has a card and requireCin is true;
		// otherwise only the method id and amount, plus any token, are sent.
		if (pcard != null && requireCin) {
			params.put(ParameterKey.CARD_CIN, paymentMethod.getPaymentCard().getCin());
			params.put(ParameterKey.TAP_CERT, certificate);
		}
		
		if (serviceToken != null)
			params.put(ParameterKey.SERVICE_TOKEN, serviceToken);
		return makeWebServiceRequest(params, Action.SET_PAYMENT_OPTION, callback);
	}

	/**
	 * Initiate purchase process.
	 * 
	 * @param event
	 * @param callback
	 * @return
	 */
	public PendingResult<Order> completePurchase(Event event, DataCallback<Order> callback) {
		return completePurchase(event, null, callback);  // will use default service token
	}
	
	public PendingResult<Order> completePurchase(Event event, String serviceToken, DataCallback<Order> callback) {
		// event has to be non-null; its getId(), not its tap id, becomes EVENT_ID.
		String id = event.getId();
		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.EVENT_ID, id);
		if (serviceToken != null)
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
		return makeWebServiceRequest(paramMap, Action.COMPLETE_PURCHASE, callback);
	}
	
	/**
	 * Retrieve the TAP certificate
	 * 
	 * @param callback
	 * @return
	 */
	public PendingResult<TAPCertificate> getCertificate(DataCallback<TAPCertificate> callback) {
		return makeWebServiceRequest(Action.GET_CERTIFICATE, callback);
	}

	public PendingResult<Cart> getCartDetails(DataCallback<Cart> callback) {
		return getCartDetails(null, callback); // will use default service token
	}
	
	public PendingResult<Cart> getCartDetails(String serviceToken, DataCallback<Cart> callback) {
		if (serviceToken != null) {
			Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);		
			return makeWebServiceRequest(paramMap, Action.GET_CART_DETAILS, callback);
		} else {
			return makeWebServiceRequest(Action.GET_CART_DETAILS, callback);
		}		
	}

	/**
	 * A null method or certificate sends onFailure only when callback is non-null, without
	 * onFinish, and returns null. The address and payment card are dereferenced unchecked, so both
	 * have to be present.
	 */
	public PendingResult<PaymentMethod> addPaymentMethod(PaymentMethod method, TAPCertificate certificate, String cid, DataCallback<PaymentMethod> callback) {
		if (method == null) {
			notifyFailure(new IllegalArgumentException("addPaymentMethod() requires a non-null PaymentMethod parameter"), callback, callback != null);
			return null;
		}
		if (certificate == null) {
			notifyFailure(new IllegalArgumentException("addPaymentMethod() requires a non-null TAPCertificate parameter"), callback, callback != null);
			return null;
		}

		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.PAYMENT_TYPE, method.getType().getPaymentCode());
		paramMap.put(ParameterKey.FNAME, method.getFirstName());
		paramMap.put(ParameterKey.LNAME, method.getLastName());
		paramMap.put(ParameterKey.HOME_PHONE, method.getHomePhone());

		Address a = method.getAddress();
		paramMap.put(ParameterKey.ADDRESS_LINE1, a.getStreetLine1());
		paramMap.put(ParameterKey.ADDRESS_LINE2, a.getStreetLine2());
		paramMap.put(ParameterKey.CITY, a.getCity());
		paramMap.put(ParameterKey.REGION_ABBREV, a.getRegion());
		paramMap.put(ParameterKey.COUNTRY_ID, a.getCountryId());
		paramMap.put(ParameterKey.POSTCODE, a.getPostCode());

		PaymentCard pc = method.getPaymentCard();
		paramMap.put(ParameterKey.CARD_ISSUER, pc.getIssuer());
		paramMap.put(ParameterKey.CARD_NUMBER, pc.getNumber());
		// The certificate travels with the card number in the same map, for the web service layer
		// to use when building the request.
		paramMap.put(ParameterKey.TAP_CERT, certificate);
		paramMap.put(ParameterKey.EXPIRE_MONTH, pc.getExpirationMonth());
		paramMap.put(ParameterKey.EXPIRE_YEAR, pc.getExpirationYear());
		
		// The cid argument is sent under the SERVICE_TOKEN key.
		if (cid != null)
			paramMap.put(ParameterKey.SERVICE_TOKEN, cid);
		return makeWebServiceRequest(paramMap, Action.ADD_METHOD_OF_PAYMENT, callback);
	}

	/**
	 * Unlike addPaymentMethod, this sends no card issuer, card number or certificate, only the
	 * method id, holder details, address, expiry and type. method, its address and its card all
	 * have to be non-null.
	 */
	public PendingResult<PaymentMethod> updatePaymentMethod(PaymentMethod method, String serviceToken, DataCallback<PaymentMethod> callback) {
		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.PAYMENT_METHOD_ID, method.getId());
		paramMap.put(ParameterKey.FNAME, method.getFirstName());
		paramMap.put(ParameterKey.LNAME, method.getLastName());
		paramMap.put(ParameterKey.HOME_PHONE, method.getHomePhone());

		Address a = method.getAddress();
		paramMap.put(ParameterKey.ADDRESS_LINE1, a.getStreetLine1());
		paramMap.put(ParameterKey.ADDRESS_LINE2, a.getStreetLine2());
		paramMap.put(ParameterKey.CITY, a.getCity());
		paramMap.put(ParameterKey.REGION_ABBREV, a.getRegion());
		paramMap.put(ParameterKey.COUNTRY_ID, a.getCountryId());
		paramMap.put(ParameterKey.POSTCODE, a.getPostCode());

		PaymentCard pc = method.getPaymentCard();
		paramMap.put(ParameterKey.EXPIRE_MONTH, pc.getExpirationMonth());
		paramMap.put(ParameterKey.EXPIRE_YEAR, pc.getExpirationYear());
		paramMap.put(ParameterKey.PAYMENT_TYPE, method.getType().getPaymentCode());
		
		if (serviceToken != null) {
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
		}

		return makeWebServiceRequest(paramMap, Action.UPDATE_METHOD_OF_PAYMENT, callback);
	}

	/**
	 * This takes no service token, unlike deleteCartPaymentMethod.
	 */
	public PendingResult<Boolean> deletePaymentMethod(PaymentMethod method, DataCallback<Boolean> callback) {
		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.PAYMENT_METHOD_ID, method.getId());
		return makeWebServiceRequest(paramMap, Action.DELETE_METHOD_OF_PAYMENT, callback);
	}

	public PendingResult<Boolean> deleteCartPaymentMethod(PaymentMethod method, DataCallback<Boolean> callback) {
		return deleteCartPaymentMethod(method, null, callback);
	}
	
	public PendingResult<Boolean> deleteCartPaymentMethod(PaymentMethod method, String serviceToken, DataCallback<Boolean> callback) {
		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.PAYMENT_METHOD_ID, method.getId());
		if (serviceToken != null) {
			paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
		}
		return makeWebServiceRequest(paramMap, Action.DELETE_CART_PAYMENT, callback);
	}
	
	/**
	 * A null member is rejected without onFinish; order is dereferenced unchecked and has to be
	 * non-null.
	 */
	public PendingResult<Boolean> sendPurchaseMessage(Member member, String eventTapId, Order order, DataCallback<Boolean> callback) {
		if (member == null) {
			notifyFailure(new IllegalArgumentException("sendPurchaseMessage() requires a non-null Member parameter"), callback, callback != null);
			return null;
		}

		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.EVENT_ID, eventTapId);
		paramMap.put(ParameterKey.ORDER_ID, order.getId());
		paramMap.put(ParameterKey.USERNAME, member.getEmail());

		return makeWebServiceRequest(paramMap, Action.SEND_PURCHASE_MESSAGE, callback, true);

	}

	/**
	 * callbackOnFail is passed as true whatever cb is, so a null cb with invalid input makes
	 * notifyFailure throw IllegalArgumentException. Valid input needs a non-null captcha with a
	 * non-empty id and solution, checked in that order.
	 */
	public PendingResult<String> verifyCaptcha(Captcha captcha, DataCallback<String> cb) {
		if (captcha == null) {
			notifyFailure(new IllegalArgumentException("Captcha is null"), cb, true, true);
			return null;
		}
		if (Utils.isEmpty(captcha.getId())) {
			notifyFailure(new IllegalArgumentException("Captcha id is empty"), cb, true, true);
			return null;
		}
		if (Utils.isEmpty(captcha.getSolution())) {
			notifyFailure(new IllegalArgumentException("Captcha solution is empty"), cb, true, true);
			return null;
		}

		Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
		paramMap.put(ParameterKey.CAPTCHA_ID, captcha.getId());
		paramMap.put(ParameterKey.CAPTCHA_SOLUTION, captcha.getSolution());
		return makeWebServiceRequest(paramMap, Action.VERIFY_CAPTCHA, cb, true);

	}

	/**
	 * Both shorter overloads default callOnFail to true.
	 */
	private <T> PendingResult<T> makeWebServiceRequest(Action a, DataCallback<T> callback) {
		return makeWebServiceRequest(null, a, callback, true);
	}

	private <T> PendingResult<T> makeWebServiceRequest(Map<ParameterKey, Object> paramMap, Action a, DataCallback<T> callback) {
		return makeWebServiceRequest(paramMap, a, callback, true);
	}

	/**
	 * Makes a call to a web service
	 * 
	 * @param paramMap
	 *            the parameters, which can be null if the web service requires no parameters.
	 * @param a
	 *            the Action which contains the web service call
	 * @param callback
	 * @param callOnFail
	 *            if true, callback's onFailure(Throwable) method will be executed on a failure. If false, callback's onFailure() method will not be executed.
	 * @return a PendingResult, or null if network is not available or the request could not be made.
	 * @throws IllegalArgumentException
	 */
	private <T> PendingResult<T> makeWebServiceRequest(Map<ParameterKey, Object> paramMap, Action a, DataCallback<T> callback, boolean callOnFail) {
		logger.debug("makeWebServiceRequest() action=" + a + ", connected=" + connected);
		// If the DataManager knows there is no network connection, stop all remote calls.
		if (!connected) {
			DataOperationException dae = new DataOperationException("Unable to make web service request(" + a + "), no network connection available.");
			dae.setErrorCode("android_4000");
			notifyFailure(dae, callback, callOnFail, true);
			return null;
		}

		WSInterface ws;
		Progress progress = null;
		try {
			// Obtain web service
			ws = getWebService(a);

			// The callback also goes to makeAPICall; the future is queued before progress is
			// reported, so the poller can start watching it at once.
			Future<T> pendingCall = ws.makeAPICall(a, paramMap, callback);
			listen(pendingCall, callback, a, paramMap, callOnFail);

			progress = Progress.STARTING_REMOTE_CALL;
			// callback is used without a null check, so every request path reaching this line
			// needs a non-null callback.
			callback.onProgress(progress);
			return toPendingResult(pendingCall);
		} catch (DataOperationException ex) {
			// If makeAPICall itself fails, progress is still null, so finished is true and
			// onFinish follows onFailure. If the failure comes after progress was set, onFinish is
			// withheld and the progress is reported again.
			notifyFailure(ex, callback, callOnFail, progress != Progress.STARTING_REMOTE_CALL);
			// Re-send the progress reached before the failure
			if (callback != null && progress != null) {
				callback.onProgress(progress);
			}
		}
		return null;
	}


	/**
	 * A null future from the web service maps to a null PendingResult rather than a wrapper.
	 */
	private static <T> PendingResult<T> toPendingResult(Future<T> realFuture) {
		if (realFuture == null) {
			return null;
		}
		return new PendingResult<T>(realFuture);
	}

	/**
	 * Calls client callback <code>callback.onFailure(t)</code> if the <code>callbackOnFail</code>
	 * parameter is <code>true</code>. If <code>finished</code> parameter is true, <code>callback.onFinish()</code>
	 * is executed when the callback is not null.
	 * 
	 * @param t
	 * @param callback
	 *            cannot be null when callbackOnFail is true.
	 * @param callbackOnFail
	 * @param finished
	 * @throws IllegalArgumentException
	 */
	private <T> void notifyFailure(Throwable t, DataCallback<T> callback, boolean callbackOnFail, boolean finished) {
		logger.debug("notifyFailure(), callbackOnFail=" + callbackOnFail + ", finished=" + finished + ", callback=" + callback);
		if (callbackOnFail && callback == null) {
			throw new IllegalArgumentException("notifyFailure() requires a non-null callback parameter when callbackOnFail=" + callbackOnFail);
		}
		if (callbackOnFail) {
			callback.onFailure(t);
		}
		if (finished && callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * Notifies a failure without finishing the callback.
	 * 
	 * @param t
	 * @param callback
	 * @param callbackOnFail
	 */
	private <T> void notifyFailure(Throwable t, DataCallback<T> callback, boolean callbackOnFail) {
		notifyFailure(t, callback, callbackOnFail, false);
	}

	private <T> void notifyFinished(DataCallback<T> callback) {
		if (callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * A null callback is ignored silently, with no log line; otherwise onSuccess always comes
	 * before onFinish.
	 */
	private <T> void notifySuccess(DataCallback<T> callback, T result, boolean isFinished) {
		if (callback != null) {
			logger.debug("fav onSuccess result=" + result + ", callback=" + callback);
			callback.onSuccess(result);
			if (isFinished) {
				callback.onFinish();
			}
		}
	}

	/**
	 * Leaves onFinish uncalled; onSuccess uses it for GET_USER_PREFERENCES, DELETE_CART_PAYMENT
	 * and COMPLETE_PURCHASE.
	 */
	private <T> void notifySuccess(DataCallback<T> callback, T result) {
		notifySuccess(callback, result, false);
	}

	/**
	 * Keep track of a web service call in progress.
	 * 
	 * @param pendingCall
	 *            the future of the web service call
	 * @param callback
	 *            client callback
	 * @param a
	 *            the action the web service call represents
	 * @param paramMap
	 *            the parameter map to call the web service with
	 * @param callbackOnFail
	 *            whether to callback onFailure() if the call fails
	 */
	private <T> void listen(Future<T> pendingCall, DataCallback<T> callback, Action a, Map<ParameterKey, Object> paramMap, boolean callbackOnFail) {
		// Each call submits a new poller even if one is already looping; on the single thread the
		// extras run afterwards and exit immediately when the queue is empty.
		PendingJob<T> job = new PendingJob<T>(pendingCall, callback, a, paramMap, callbackOnFail);
		if (pendingJobs == null) {
			pendingJobs = new ConcurrentLinkedQueue<PendingJob>();
		}
		pendingJobs.add(job);
		webServiceListener.submit(new WSResponsePoller());
	}

	/**
	 * Keep track of a web service call in progress.
	 * 
	 * @param pendingCall
	 *            the future of the web service call
	 * @param callback
	 *            client callback
	 * @param a
	 *            the action the web service call represents
	 * @param paramMap
	 *            the parameter map to call the web service with
	 */
	private <T> void listen(Future<T> pendingCall, DataCallback<T> callback, Action a, Map<ParameterKey, Object> paramMap) {
		listen(pendingCall, callback, a, paramMap, true);
	}

	private static void debugParams(Map<ParameterKey, ?> params) {
		for (Map.Entry<ParameterKey, ?> entry : params.entrySet()) {
			logger.debug("key=" + entry.getKey() + " value=" + entry.getValue());
		}
	}

	/**
	 * processes WS result then sends data to requester via job callback
	 * 
	 * @param result
	 * @param job
	 */
	@SuppressWarnings("unchecked")
	private void onSuccess(Object result, PendingJob job) {
		logger.debug(job.getAction() + " onSuccess, result=" + result);
		DataCallback callback = job.getCallback();
		try {
			
			switch (job.getAction()) {
			case GET_PURCHASED_TICKETS:
				Map<ParameterKey, Object> paramMap = job.getParamMap();

				String username = (String) paramMap.get(ParameterKey.USERNAME);
				Event event = (Event) paramMap.get(ParameterKey.EVENT);

				notifySuccess(callback, result, true);
				break;
			case GET_TAP_EVENT_DETAIL:
				// The event's artist names and search summary are refreshed before delivery, so
				// the client receives them already updated.
				Event newEvent = (Event) result;
				newEvent.refreshArtistNames();
				newEvent.refreshSearchSummary();
				Venue v = newEvent.getVenue();
				notifySuccess(callback, newEvent, true);

				break;
			case GET_USER_PREFERENCES:
				notifySuccess(callback, result);
				logger.debug(job.getAction() + " result:" + result);
				break;
			case GET_VENUE_DETAILS:
				logger.debug(job.getAction() + " result:" + result);
				notifySuccess(callback, (Venue)result, true);
				
				break;
			case DELETE_CART_PAYMENT:
				notifySuccess(callback, result);
				break;
			case COMPLETE_PURCHASE:
				Map<ParameterKey, Object> params = job.getParamMap();
				
				notifySuccess(callback, result);
				break;
			// A null result or a Member with an empty email triggers no callback at all, whether
			// onSuccess, onFailure or onFinish.
			case SIGN_IN:
			case SIGN_UP:
				if (result != null) {
					Member m = (Member) result;
					String id = m.getEmail();
					if (!Utils.isEmpty(id)) {
						notifySuccess(callback, result, true);
					}
				}
				break;
			case VERIFY_CAPTCHA:
				notifySuccess(callback, result, true);
				break;
			case CANCEL_CART:
				notifySuccess(callback, result, true);
				break;
			case GET_BOUNDING_BOXES:
				notifySuccess(callback, result, true);
				break;
			case GET_COUNTRY_LIST:
				// Example: availableCountry {1, 3} and a result with ids "1", "2" and "3" delivers
				// countries 1 and 3. With no whitelist or no match, the filtered list is empty and
				// the full result is delivered.
				int[] countries = getAvailableCountryList();
				List<Country> filteredList = filterCountryList(countries, (List<Country>) result);
				notifySuccess(callback, Utils.isEmpty(filteredList) ? result : filteredList, true);
				break;
			default:
				notifySuccess(callback, result, true);
			}
		} catch (Exception e) {
			logger.debug(job.getAction() + " onSuccess had Exception:" + e.getMessage());
			Utils.logStackTrace(job.getAction().toString(), e);
			notifyFailure(e, callback, job.callBackOnFail(), true);
		}
	}
	
	/**
	 * Null arguments give an empty list. Each country id is parsed with Integer.parseInt, so a
	 * non-numeric id throws NumberFormatException. A country is added once for each matching entry
	 * in countries, so a repeated id in the array adds it again.
	 */
	public List<Country> filterCountryList(int[] countries, List<Country> countryList) {
		List<Country> filteredList = new ArrayList<Country>();
		if(countryList != null && countries != null){
			for(Iterator<Country> itCountries = countryList.iterator(); itCountries.hasNext();){
				Country country = itCountries.next();
				int countryId = Integer.parseInt(country.getId());
				for(int i = 0 ; i < countries.length ; i++){
					if(countryId == countries[i]){
						filteredList.add(country);
					}
				}
			}
		}
		return filteredList;
	}

	/**
	 * processes WS error then sends error to requester via job callback
	 * 
	 * @param t
	 * @param job
	 */
	private void onFailure(Throwable t, PendingJob job) {
		logger.debug(job.getAction() + " onFailure() msg=" + t.getMessage() + " job.callBackOnFail=" + job.callBackOnFail());
		// On a date-time discrepancy, the failure is reported without onFinish, and the same
		// action, parameters and callback are sent again as a new request. Because this runs on
		// the poller thread, the new job joins the queue the current poller is already draining.
		if (Utils.isDateTimeDiscrepancyError(t)) {
			// retry the request
			notifyFailure(t, job.getCallback(), job.callBackOnFail(), false);
			makeWebServiceRequest(job.getParamMap(), job.getAction(), job.getCallback(), job.callBackOnFail());
		} else {
			Utils.logStackTrace(job.getAction().toString(), t);
			notifyFailure(t, job.getCallback(), job.callBackOnFail(), true);
		}
	}

	/**
	 * Cancels pending WS requests and stops background processing threads.
	 * 
	 * @return true if the background threads processor was shutdown
	 */
	public boolean shutDown() {

		if (!Utils.isEmpty(pendingJobs)) {
			for (PendingJob job : pendingJobs) {
				job.cancel();
			}
		}
		webServiceRequestHistory = null;
		if (webServiceListener != null) {
			webServiceListener.shutdownNow();
		}
		// Returns the executor's isShutdown state; false only when no executor exists.
		return webServiceListener != null ? webServiceListener.isShutdown() : false;
	}
	
	public void setAvailableCountryList(int[] availableCountry){
		this.availableCountry = availableCountry;
	}
	public int[] getAvailableCountryList(){
		return availableCountry;
	}

	/**
	 * watches and processes WS chained or parallel calls until completion
	 */
	private class WSResponsePoller implements Runnable {
		@Override
		public void run() {
			while (pendingJobs.size() > 0) {
				processQueue();
				Thread.yield();
			}
		}

		private void processQueue() {
			for (Iterator<PendingJob> iter = pendingJobs.iterator(); iter.hasNext();) {
				PendingJob job = iter.next();
				Future future = job.getFuture();
				// Cancelled jobs are dropped without calling their callback.
				if (future.isCancelled()) {
					iter.remove();
					continue;
				}
				if (future.isDone()) {
					// The job is removed before its callbacks run, so a retry or new request made
					// from a callback adds a fresh job instead of finding this one again.
					iter.remove();
					try {
						Object result = future.get();
						// Only non-null results are recorded in the history; a null result is
						// turned into a DataOperationException with error code null_error and
						// handled as a failure.
						if (result != null) {
							webServiceRequestHistory.add(job);
							onSuccess(result, job);
						} else {
							DataOperationException doe = new DataOperationException("null_error");
							doe.setErrorCode("null_error");
							onFailure(doe, job);
						}
					} catch (InterruptedException ie) {
						onFailure(ie, job);
					} catch (ExecutionException ee) {
						// The ExecutionException wrapper is removed, so callbacks receive the
						// exception the web service call actually threw.
						onFailure(ee.getCause(), job);
					}
				}
			}
		}
	};
}
