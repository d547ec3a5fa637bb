/*
 * Builds and hands out the web services the app calls, choosing by Action between one
 * TAPWebService and a lazily created S3WebService. Both services share one pooled HttpClient,
 * built with fixed timeouts when the factory is constructed, and one cached thread pool created
 * the first time it is needed. initTap must run before any TAP action is looked up, because
 * getWebService calls setLanguage on whatever getTap returns. shutDown stops the pool, shuts down
 * each service that exists, releases the connections and clears Parsers, returning true only when
 * every step reports success.
 */
package com.obrenor.tap.services;

import com.obrenor.app.Action;
import com.obrenor.app.WebServiceFactory;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.ws.WSInterface;
import com.obrenor.services.S3WebService;
import com.obrenor.services.parsers.Parsers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAPWebServiceFactoryImpl implements WebServiceFactory {

    /**
     * Values are in milliseconds: 15 * 1000 gives a 15-second connect timeout, and the socket read
     * timeout below is 30 seconds.
     */
    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    private static Logger logger = LoggerFactory.getLogger(TAPWebServiceFactoryImpl.class);
    private ExecutorService executor;
    private TAPWebService tap;
    /**
     * Runs during field initialization, so each factory instance builds its own client before its
     * constructor body runs.
     */
    private HttpClient httpClient = getThreadSafeClient();

    private String iasUserId;
    private String iasRegion;
    private String iasVersion;

    private S3WebService s3;
    private S3ConfigParams s3ConfigParams;

    /**
     * Only stores the values; no client, executor or service is created here beyond the
     * field-initialized HttpClient.
     */
    public TAPWebServiceFactoryImpl(String iasUserId, String iasRegion, String iasVersion, S3ConfigParams params){
        this.iasUserId=iasUserId;
        this.iasRegion=iasRegion;
        this.iasVersion=iasVersion;
        this.s3ConfigParams = params;
    }

    @Override
    public void initTap(Member member,
                        String certPrefix, String prodCertPass, String prodHostName,
                        String qACertPass, String qAHostName, String authHostProd, String authHostQA) {
        logger.debug("initTap executor=" + executor);
        TAPWebService.initConstants(certPrefix, prodCertPass, prodHostName,
                qACertPass, qAHostName, authHostProd, authHostQA);

        // Each call replaces tap with a new instance that shares the same client and executor; the
        // previous instance is dropped without its shutDown being called.
        tap = new TAPWebService(member, httpClient, getExecutor());
    }

    /**
     * Returns null if initTap has not run, and getWebService would then throw NullPointerException
     * at setLanguage.
     */
    private TAPWebService getTap() {
        logger.debug("getTap() tap executor=" + executor);
        return tap;
    }

    /**
     * The first call creates the service, and getExecutor creates the pool as part of building its
     * arguments. Later calls reuse it, because nothing shown here resets executor to null.
     */
    private S3WebService getS3(){
        if (s3 == null || executor == null){
            s3 = new S3WebService(iasUserId, httpClient, getExecutor(), s3ConfigParams);
        }
        return s3;
    }

    /**
     * The first client serves only to supply default parameters, which get the timeouts and are
     * then reused. Plain http is registered on port 80 and https on port 443, and the thread-safe
     * connection manager lets the pool's threads share one client.
     */
    public static HttpClient getThreadSafeClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        // the platform's own SSLSocketFactory (org.apache.http legacy) is a SocketFactory: register it through the adapting form
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // Replaces the first client, keeping the same timeout parameters.
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
        return client;
    }

    /**
     * Creates a cached thread pool on first use; it grows threads on demand and reuses idle ones.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        logger.debug("getExecutor(), executor=" + executor);
        return executor;
    }

    @Override
    public WSInterface getWebService(Action op, String language) {
        WSInterface result = null;
        if (op == null) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " action parameter cannot be null.");
        }

        // Keep this list in step with the switch in TAPWebService.makeAPICall; an action routed to
        // tap but missing there throws UnsupportedOperationException when the call is made.
        switch (op) {
            case SIGN_UP:
            case SIGN_IN:
            case GET_TAP_EVENT_DETAIL:
            case GET_EVENT_FOR_ARTIST:
            case DO_EVENT_SEARCH:
            case GET_CAPTCHA:
            case RESERVE_TICKETS:
            case CANCEL_CART:
            case GET_CATEGORIES:
            case GET_COUNTRY_LIST:
            case GET_MEMBER_BILLING:
            case GET_DELIVERY_OPTIONS:
            case GET_PAYMENT_OPTIONS:
            case SET_DELIVERY_OPTION:
            case SET_PAYMENT_OPTION:
            case COMPLETE_PURCHASE:
            case GET_CERTIFICATE:
            case GET_CART_DETAILS:
            case ADD_METHOD_OF_PAYMENT:
            case UPDATE_METHOD_OF_PAYMENT:
            case DELETE_METHOD_OF_PAYMENT:
            case GET_VENUE_DETAILS:
            case GET_VENUE_EVENTS:
            case GET_ARTIST_DETAILS:
            case GET_ARTIST_BIO:
            case GET_MARKET_ID:
            case GET_CREDIT_CARD_INFO:
            case GET_ORDER_DETAIL:
            case DELETE_CART_PAYMENT:
            case GET_ORDER_HISTORY:
            case GET_PURCHASED_TICKETS:
            case GET_UPSELLS:
            case ADD_UPSELL:
            case DELETE_UPSELL:
            case UPDATE_UPSELL_QUANTITIES:
            case GET_TAP_FEATURED_EVENTS:
            case VERIFY_CAPTCHA:
                result = getTap();
                break;
            case GET_APP_SETTINGS:
            case SEND_PURCHASE_MESSAGE:
                result = getS3();
                break;
            default:
                throw new UnsupportedOperationException(getClass().getSimpleName() + ".makeAPICall(), operation \"" + op + "\" is not " +
                        "supported by any webservice API");
        }
        // One shared instance is returned for many actions, so setLanguage acts on the same object
        // for every caller of that service.
        result.setLanguage(language);
        return result;
    }

    @Override
    public boolean shutDown() {
        // Requires that initTap or getS3 has already created the executor, since it is used
        // without a null check.
        boolean shutdown = true;
        // Running requests are interrupted before the services themselves are shut down.
        executor.shutdownNow();

        if (tap != null) {
            // Because && short-circuits, once any step returns false the later s3.shutDown and
            // Parsers.clear calls are skipped.
            shutdown = shutdown && tap.shutDown();
        }

        if(s3 !=null){
            shutdown = shutdown && s3.shutDown();
        }

        // First closes connections that have been idle for more than 5 seconds, then shuts down
        // the manager, which closes all remaining connections.
        httpClient.getConnectionManager().closeIdleConnections(5, TimeUnit.SECONDS);
        httpClient.getConnectionManager().shutdown();
        shutdown = shutdown && Parsers.clear();

        // isShutdown is true after the shutdownNow call above, so this result depends on the
        // earlier steps.
        return shutdown && executor.isShutdown();
    }

    /**
     * Ignores its argument and only prints a line to standard output.
     */
    public void setIasUserId(String iasUserId) {
        System.out.println("##### THIS SHOULD NOT BE CALL FROM THIS CLASS TAPWebServiceFactoryImpl.setIasUserId");
    }

    /**
     * Prints to standard output and always returns false.
     */
    public boolean hasIasUserId() {
        System.out.println("##### THIS SHOULD NOT BE CALL FROM THIS CLASS TAPWebServiceFactoryImpl.hasIasUserId");
        return false;
    }
}
