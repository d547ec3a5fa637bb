/*
 * Turns each supported Action into a matching request object, adds shared parameters to it, and
 * submits it to the inherited executor, returning the resulting Future. Credentials come from the
 * Member given to the constructor, from the setters, or from memberChanged. Sign-up and sign-in
 * requests can call memberChanged because makeAPICall registers this instance as their listener.
 * addMemberDetails then copies the stored credentials into the parameter map of each later call.
 * Hosts and certificate passwords live in static fields that initConstants fills, and the static
 * getters use the PRODUCTION flag to choose between the two sets.
 */
package com.obrenor.tap.services;

import com.obrenor.app.Action;
import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.db.ArtistDAO;
import com.obrenor.app.db.CategoryDAO;
import com.obrenor.app.db.EventDAO;
import com.obrenor.app.db.FavoriteDAO;
import com.obrenor.app.db.VenueDAO;
import com.obrenor.app.model.Member;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.AbstractWebService;
import com.obrenor.services.MemberChangeListener;
import com.obrenor.services.requests.HttpRequest;
import com.obrenor.tap.services.auth.AuthManager;
import com.obrenor.tap.services.requests.AbstractMemberChangerRequest;
import com.obrenor.tap.services.requests.AddPaymentMethodRequest;
import com.obrenor.tap.services.requests.AddUpsellRequest;
import com.obrenor.tap.services.requests.ArtistBioRequest;
import com.obrenor.tap.services.requests.ArtistDetailRequest;
import com.obrenor.tap.services.requests.CancelCartRequest;
import com.obrenor.tap.services.requests.CaptchaRequest;
import com.obrenor.tap.services.requests.CartDetailsRequest;
import com.obrenor.tap.services.requests.CategoriesRequest;
import com.obrenor.tap.services.requests.CertificateRequest;
import com.obrenor.tap.services.requests.CompletePurchaseRequest;
import com.obrenor.tap.services.requests.CountryListRequest;
import com.obrenor.tap.services.requests.CreditCardInfoRequest;
import com.obrenor.tap.services.requests.DeleteCartPaymentMethodRequest;
import com.obrenor.tap.services.requests.DeletePaymentMethodRequest;
import com.obrenor.tap.services.requests.DeleteUpsellRequest;
import com.obrenor.tap.services.requests.DeliveryOptionsRequest;
import com.obrenor.tap.services.requests.EventForArtistRequest;
import com.obrenor.tap.services.requests.EventSearchRequest;
import com.obrenor.tap.services.requests.MarketIdRequest;
import com.obrenor.tap.services.requests.MemberBillingRequest;
import com.obrenor.tap.services.requests.OrderDetailRequest;
import com.obrenor.tap.services.requests.OrderHistoryRequest;
import com.obrenor.tap.services.requests.PaymentOptionsRequest;
import com.obrenor.tap.services.requests.PurchasedTicketsRequest;
import com.obrenor.tap.services.requests.ReserveTicketsRequest;
import com.obrenor.tap.services.requests.SetDeliveryRequest;
import com.obrenor.tap.services.requests.SetPaymentRequest;
import com.obrenor.tap.services.requests.SignInRequest;
import com.obrenor.tap.services.requests.SignUpRequest;
import com.obrenor.tap.services.requests.TAPEventDetailRequest;
import com.obrenor.tap.services.requests.TapFeatureEventsRequest;
import com.obrenor.tap.services.requests.UpdatePaymentMethodRequest;
import com.obrenor.tap.services.requests.UpsellOptionsRequest;
import com.obrenor.tap.services.requests.UpsellQuantityUpdateRequest;
import com.obrenor.tap.services.requests.VenueDetailRequest;
import com.obrenor.tap.services.requests.VenueEventsRequest;
import com.obrenor.tap.services.requests.VerifyCaptchaRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAPWebService extends AbstractWebService implements MemberChangeListener {
    private static Logger logger = LoggerFactory.getLogger(TAPWebService.class);

    /**
     * Public and static, so every instance sees the same value; it stays null until initConstants
     * runs.
     */
    public static String TAP_CERT_PREFIX;
    private static String PROD_CERT_PASSWORD;
    private static String PROD_HOSTNAME;

    private static String QA_CERT_PASSWORD;
    private static String QA_HOSTNAME;

    private static String AUTH_PROD_HOST;
    private static String AUTH_QA_HOST;

    /**
     * Mutable and static: changing it switches what getClientCertPassword, getURIHost and
     * getAuthHost return for the whole process, starting with the next call.
     */
    public static boolean PRODUCTION = true;
    public static boolean DEBUG_ENABLED = false;

    /**
     * Credentials copied into outgoing parameters, but only while both are non-null; they are set
     * by the constructor, the setters and memberChanged, and cleared by shutDown.
     */
    private String username;
    private String password;


    public TAPWebService(HttpClient httpClient, ExecutorService executorService) {
        super(httpClient, executorService);
        logger.debug("TAPWebService constructor, executor=" + executorService);
    }

    /**
     * An empty or null email or password is skipped, so that field stays null. For example, a
     * member with an email but an empty password leaves password null, and addMemberDetails then
     * adds nothing.
     */
    public TAPWebService(Member member, HttpClient httpClient, ExecutorService executorService) {
        this(httpClient, executorService);
        logger.debug("TAPWebService constructor, member=" + member);
        // Called only for its side effect; the returned value is discarded, and the call happens
        // even when member is null.
        AuthManager.getInstance();

        if (member != null) {
            String username = member.getEmail();
            if (!Utils.isEmpty(username)) {
                this.username = username;
            }

            String password = member.getPassword();
            if (!Utils.isEmpty(password)) {
                this.password = password;
            }
        }
    }

    /**
     * Overwrites all seven static fields on every call. It must run before the three static
     * getters, which otherwise return null; TAPWebServiceFactoryImpl.initTap calls it before
     * building an instance.
     */
    public static void initConstants(String certFilePrefix, String prodCertPassword, String prodHostname,
                                     String qaCertPassword, String qaHostname, String authProdHost, String authQAHost) {
        TAP_CERT_PREFIX = certFilePrefix;
        PROD_CERT_PASSWORD = prodCertPassword;
        PROD_HOSTNAME = prodHostname;

        QA_CERT_PASSWORD = qaCertPassword;
        QA_HOSTNAME = qaHostname;

        AUTH_PROD_HOST = authProdHost;
        AUTH_QA_HOST = authQAHost;

        logger.debug("TAPWebService initConstants, certPrefix=" + TAPWebService.TAP_CERT_PREFIX);
    }

    /**
     * Accepts null; a null username or password turns off credential injection in
     * addMemberDetails.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A null op is rejected before the parameter map is touched. queryParameters may be null on
     * entry and is still null afterwards only if no credentials and no language are available. The
     * returned Future comes straight from executor.submit.
     */
    @Override
    public <T> Future<T> makeAPICall(Action op, Map<ParameterKey, Object> queryParameters, DataCallback<T> callback,
                                     EventDAO eventDAO, VenueDAO venueDAO, ArtistDAO artistDAO,
                                     FavoriteDAO fdao, CategoryDAO cdao) throws DataOperationException {
        if (op == null) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " action parameter cannot be null.");
        }

        //If app has preconfigured username/password, add them here.
        queryParameters = addMemberDetails(queryParameters);
        //Make sure language is set in the queryParameter map
        queryParameters = addLanguage(queryParameters);

        // The callback is cast to the raw DataCallback type, so T is not checked against what each
        // request actually produces.
        HttpRequest request = null;
        switch (op) {
            // Registering this service as a listener lets the request pass back a Member, which
            // memberChanged turns into the credentials used by later calls.
            case SIGN_UP:
                request = new SignUpRequest(queryParameters, (DataCallback) callback);
                ((AbstractMemberChangerRequest) request).addMemberChangeListener(this);
                break;
            // Same listener wiring as SIGN_UP, so a successful sign-in replaces the stored
            // credentials.
            case SIGN_IN:
                request = new SignInRequest(queryParameters, (DataCallback) callback);
                ((AbstractMemberChangerRequest) request).addMemberChangeListener(this);
                break;
            case GET_TAP_EVENT_DETAIL:
                request = new TAPEventDetailRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_EVENT_FOR_ARTIST:
                request = new EventForArtistRequest(queryParameters, (DataCallback) callback);
                break;
            case DO_EVENT_SEARCH:
                request = new EventSearchRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_CAPTCHA:
                request = new CaptchaRequest(queryParameters, (DataCallback) callback);
                break;
            case RESERVE_TICKETS:
                request = new ReserveTicketsRequest(queryParameters, (DataCallback) callback);
                break;
            case CANCEL_CART:
                request = new CancelCartRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_MEMBER_BILLING:
                request = new MemberBillingRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_DELIVERY_OPTIONS:
                request = new DeliveryOptionsRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_CATEGORIES:
                request = new CategoriesRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_COUNTRY_LIST:
                request = new CountryListRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_PAYMENT_OPTIONS:
                request = new PaymentOptionsRequest(queryParameters, (DataCallback) callback);
                break;
            case SET_DELIVERY_OPTION:
                request = new SetDeliveryRequest(queryParameters, (DataCallback) callback);
                break;
            case SET_PAYMENT_OPTION:
                request = new SetPaymentRequest(queryParameters, (DataCallback) callback);
                break;
            case COMPLETE_PURCHASE:
                request = new CompletePurchaseRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_CERTIFICATE:
                request = new CertificateRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_CART_DETAILS:
                request = new CartDetailsRequest(queryParameters, (DataCallback) callback);
                break;
            case ADD_METHOD_OF_PAYMENT:
                request = new AddPaymentMethodRequest(queryParameters, (DataCallback) callback);
                break;
            case UPDATE_METHOD_OF_PAYMENT:
                request = new UpdatePaymentMethodRequest(queryParameters, (DataCallback) callback);
                break;
            case DELETE_METHOD_OF_PAYMENT:
                request = new DeletePaymentMethodRequest(queryParameters, (DataCallback) callback);
                break;
            case DELETE_CART_PAYMENT:
                request = new DeleteCartPaymentMethodRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_VENUE_DETAILS:
                request = new VenueDetailRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_VENUE_EVENTS:
                request = new VenueEventsRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_ARTIST_DETAILS:
                request = new ArtistDetailRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_ARTIST_BIO:
                request = new ArtistBioRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_MARKET_ID:
                request = new MarketIdRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_CREDIT_CARD_INFO:
                request = new CreditCardInfoRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_ORDER_HISTORY:
                request = new OrderHistoryRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_ORDER_DETAIL:
                request = new OrderDetailRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_PURCHASED_TICKETS:
                request = new PurchasedTicketsRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_UPSELLS:
                request = new UpsellOptionsRequest(queryParameters, (DataCallback) callback);
                break;
            case ADD_UPSELL:
                request = new AddUpsellRequest(queryParameters, (DataCallback) callback);
                break;
            case DELETE_UPSELL:
                request = new DeleteUpsellRequest(queryParameters, (DataCallback) callback);
                break;
            case UPDATE_UPSELL_QUANTITIES:
                request = new UpsellQuantityUpdateRequest(queryParameters, (DataCallback) callback);
                break;
            case VERIFY_CAPTCHA:
                request = new VerifyCaptchaRequest(queryParameters, (DataCallback) callback);
                break;
            case GET_TAP_FEATURED_EVENTS:
                request = new TapFeatureEventsRequest(queryParameters, (DataCallback) callback);
                break;
            // Actions without a case here, such as GET_APP_SETTINGS, throw; the factory sends
            // those actions to S3WebService instead.
            default:
                throw new UnsupportedOperationException(getClass().getSimpleName() + ".makeAPICall(), operation \"" + op + "\" is not " +
                        "supported by this API");
        }

        Future<T> future = null;
        // Every case above either assigns a new request or throws, so this branch runs whenever
        // execution reaches it.
        if (request != null) {
            // The request is given the inherited shared HttpClient before it is queued.
            request.setHttpClient(httpClient);
            logger.debug("submitting request");
            // Unchecked cast: the caller's T must match the result type of the submitted request.
            future = (Future<T>) executor.submit(request);
        }
        return future;
    }

    /**
     * Entries the caller has already set take precedence, and the map passed in is changed in
     * place. Example: with stored username "b" and password "p", the input {USERNAME:"a"} becomes
     * {USERNAME:"a", PASSWORD:"p"}. A null map is replaced by a new HashMap only when both
     * credentials are present.
     */
    private Map<ParameterKey, Object> addMemberDetails(Map<ParameterKey, Object> queryParameters) {
        if (username == null || password == null) {
            //no user name and password, nothing to do
        } else {
            // Only the username is logged; the password is never written to the log.
            logger.info("adding parameters for basic auth header, username=" + username);
            if (queryParameters == null) {
                queryParameters = new HashMap<ParameterKey, Object>();
            }
            if (!queryParameters.containsKey(ParameterKey.USERNAME)) {
                queryParameters.put(ParameterKey.USERNAME, username);
            }
            if (!queryParameters.containsKey(ParameterKey.PASSWORD)) {
                queryParameters.put(ParameterKey.PASSWORD, password);
            }
        }
        return queryParameters;
    }

    /**
     * Uses the inherited language field and applies the same rule: a LANGUAGE value the caller
     * already put in the map is kept, and nothing is added when language is null.
     */
    private Map<ParameterKey, Object> addLanguage(Map<ParameterKey, Object> queryParameters) {
        if (language != null) {
            if (queryParameters == null) {
                queryParameters = new HashMap<ParameterKey, Object>();
            }
            if (!queryParameters.containsKey(ParameterKey.LANGUAGE)) {
                queryParameters.put(ParameterKey.LANGUAGE, language);
            }
        }
        return queryParameters;
    }

    /**
     * The superclass result is returned as is, and the credentials are cleared even when that
     * result is false.
     */
    @Override
    public boolean shutDown() {
        boolean result = super.shutDown();
        username = null;
        password = null;
        AuthManager.destroy();
        return result;
    }

    /**
     * Unlike the constructor, this overwrites both fields without checking for empty values. A
     * null member throws NullPointerException at getEmail.
     */
    @Override
    public void memberChanged(Member member) {
        logger.info("memberChanged, setting username to " + member.getEmail());
        this.username = member.getEmail();
        this.password = member.getPassword();
    }

    /**
     * Returns the QA value when PRODUCTION is false; either value is null until initConstants
     * runs.
     */
    public static String getClientCertPassword() {
        return PRODUCTION ? PROD_CERT_PASSWORD : QA_CERT_PASSWORD;
    }

    public static String getURIHost() {
        return PRODUCTION ? PROD_HOSTNAME : QA_HOSTNAME;
    }

    public static String getAuthHost() {
        return PRODUCTION ? AUTH_PROD_HOST : AUTH_QA_HOST;
    }

    /**
     * Ignores its argument and only prints a line to standard output.
     */
    public void setIasUserId(String iasUserId) {
        System.out.println("###### THIS SHOULD NOT BE CALL FROM THIS CLASS TAPWebServiceFactoryImpl.setIasUserId");
    }

    /**
     * Prints to standard output and always returns false.
     */
    public boolean hasIasUserId() {
        System.out.println("###### THIS SHOULD NOT BE CALL FROM THIS CLASS TAPWebServiceFactoryImpl.hasIasUserId");
        return false;
    }

}
