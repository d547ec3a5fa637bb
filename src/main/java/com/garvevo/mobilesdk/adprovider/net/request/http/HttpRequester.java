/*
 * Runs HTTP requests for the SDK on one lazily built Apache client per instance and copies that
 * client's cookies into the Android WebView cookie store. performGet wraps performHttpGet with
 * cookie setup before and cookie copying after; downloadFile uses performHttpGet and writes the
 * body to a file; performHttpRequest maps a method name to a request object. Both request loops
 * make at most two attempts on IOException and report failures as HttpRequesterException.
 * Timeouts, user agent and an optional redirect handler are fixed when the client is first built.
 */
package com.garvevo.mobilesdk.adprovider.net.request.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garvevo.mobilesdk.adprovider.UserAgentProvider;
import com.garvevo.mobilesdk.log.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequester {

    /**
     * Milliseconds; used for socket read, connect and connection-pool wait timeouts alike.
     */
    private static final int TIMEOUT_INTERVAL = 15000;
    /**
     * Inclusive bounds of the success range, checked only by downloadFile.
     */
    private static final int MIN_OK_HTTP_CODE = 200;
    private static final int MAX_OK_HTTP_CODE = 299;
    /**
     * Total attempts, not extra retries: after the first IOException the counter is 1 and the loop
     * tries again; after the second it is 2 and the exception is rethrown.
     */
    private static final int RETRY_COUNT = 2;
    private static final LogUtil LOGGER = LogUtil.getInstance(HttpRequester.class);

    private HTTPClientFactory httpClientFactory;

    public HttpRequester() {
        this.httpClientFactory = new HTTPClientFactory();
    }

    /**
     * The handler is stored now but only attached when the client is first built.
     */
    public HttpRequester(RedirectHandler redirectHandler) {
        this.httpClientFactory = new HTTPClientFactory(redirectHandler);
    }
    
    public HttpResponse performHttpRequest(String url, String method, Map<String, String> headers) throws HttpRequesterException {
        try {
			// Upper-casing makes the match case-insensitive, e.g. "get" becomes GET; a null method
			// throws here and is reported through the outer catch.
			method=method.toUpperCase();

	        HttpRequestBase httpBaseRequest;
	        int retryCount = 0;
	        
	        // CONNECT is sent as a GET request.
	        if (method.equals("GET") || method.equals("CONNECT")) 
	            httpBaseRequest = new HttpGet(url);
	        else if(method.equals("DELETE"))
	        	httpBaseRequest= new HttpDelete(url);
        	else if(method.equals("HEAD"))
        		httpBaseRequest= new HttpHead(url);
        	else if(method.equals("OPTIONS"))
        		httpBaseRequest= new HttpOptions(url);
        	else if(method.equals("TRACE"))
        		httpBaseRequest= new HttpTrace(url);
	        else if(method.equals("POST"))
				httpBaseRequest = new HttpPost(url);
	        else if(method.equals("PUT"))
				httpBaseRequest = new HttpPut(url);
	        else{
	        	LOGGER.w("Unsupported Http method: "+method+" for url: "+url);
	            // Unknown methods produce a null response rather than an exception, so callers
	            // must check for null.
	            return null;
	        }
	        
	        // Each map entry becomes one header; a null map sends none.
	        if (headers != null) {
	            for (Map.Entry<String, String> headerEntry: headers.entrySet()) {
	            	httpBaseRequest.addHeader(headerEntry.getKey(), headerEntry.getValue());
	            }
	        }

	        // Only IOException is retried; any other exception leaves the loop at once and is
	        // wrapped below.
	        while (true) {
                try {
                    LOGGER.d("[HTTP "+method+" AT:] "+url);
                    return httpClientFactory.getHttpClient().execute(httpBaseRequest);
                } catch (IOException e) {
                    retryCount++;
                    LOGGER.d("Could not perform HTTP "+method+". Performing retry " + retryCount + " of " + RETRY_COUNT);
                    if (retryCount >= RETRY_COUNT) {
                        throw e;
                    }
                }
            }
		} catch (Exception e) {
			// Wraps both the IOException rethrown after the last attempt and any other failure,
			// keeping the cause.
			throw new HttpRequesterException("Could not perform HTTP " + method + ". ", e);
		}
        
    }

    /**
     * GET-only form of performHttpRequest with the same two-attempt loop; used by performGet and
     * downloadFile.
     */
    public HttpResponse performHttpGet(String url, Map<String, String> headers) throws HttpRequesterException {
        try {
            HttpGet httpGet = new HttpGet(url);
            if (headers != null) {
                for (Map.Entry<String, String> headerEntry: headers.entrySet()) {
                    httpGet.addHeader(headerEntry.getKey(), headerEntry.getValue());
                }
            }
            int retryCount = 0;

            while (true) {
                try {
                    LOGGER.d("[HTTP GET AT:] "+url);
                    return httpClientFactory.getHttpClient().execute(httpGet);
                } catch (IOException e) {
                    retryCount++;
                    LOGGER.d("Could not get the ad. Performing retry " + retryCount + " of " + RETRY_COUNT);
                    if (retryCount >= RETRY_COUNT) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new HttpRequesterException("Could not get the ad from the server. ", e);
        }
    }

    /**
     * Prepares the cookie sync manager first because persisting cookies needs it; the finally
     * block copies the client's cookies whether or not the GET throws.
     */
    public HttpResponse performGet(Context context, String url, Map<String, String> headers) throws HttpRequesterException {
        initCookieSyncManager(context);
        try {
            return performHttpGet(url, headers);
        } finally {
            persistCookies();
        }

    }

    /**
     * Downloads a file
     *
     * @param url           required
     * @param targetfolder  required
     * @return the absolute path of the file downloaded
     * @throws HttpRequesterException
     */
    public String downloadFile(String url, String targetfolder) throws HttpRequesterException {
        try {
            // Goes straight to performHttpGet, so downloads do no cookie handling.
            HttpResponse response = performHttpGet(url, null);
            int resultCode = response.getStatusLine().getStatusCode();
            // Any status outside 200 to 299, such as 404 or 304, is treated as a failed download.
            if (!(resultCode >= MIN_OK_HTTP_CODE && resultCode <= MAX_OK_HTTP_CODE)) {
                throw new HttpRequesterException("Could not download: " + url);
            }
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            //handle duplicate names
            int index = 1;
            // If img.png exists, img.png_1, img.png_2 and so on are tried until a free name is
            // found; the suffix goes after the extension.
            if ((new File(targetfolder + "/" + fileName).exists())) {
                while ((new File(targetfolder + "/" + fileName + "_" + index).exists())) {
                    index++;
                }
                fileName = fileName + "_" + index;
            }
            File outFile = new File(targetfolder + "/" + fileName);
            BufferedOutputStream outputFileStream = new BufferedOutputStream(new FileOutputStream(outFile));
            // Streams the body in chunks instead of loading it whole into memory.
            IOUtils.copyLarge(response.getEntity().getContent(), outputFileStream);
            IOUtils.closeQuietly(outputFileStream);
            return outFile.getAbsolutePath();
        }
        catch(HttpRequesterException e){
            // Rethrown unchanged so the status failure and errors from performHttpGet are not
            // wrapped a second time.
            throw e;
        }
        catch (Exception e) {
            // Everything else, such as file creation or stream errors, is wrapped with its cause.
            throw new HttpRequesterException(e);
        }

    }

    /**
     * Copies every cookie in the Apache client's store into the WebView CookieManager, keyed by
     * the domain without its leading dot, while the value keeps the original domain, e.g. a cookie
     * n=v for .example.com is stored as "n=v; domain=.example.com" under example.com. The store
     * belongs to the long-lived client, so cookies from earlier requests are copied again on each
     * call.
     */
    private void persistCookies() {
        List<Cookie> cookiesList = httpClientFactory.getHttpClient().getCookieStore().getCookies();
        if (cookiesList != null) {
            for (Cookie cookie : cookiesList) {
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                CookieManager.getInstance().setCookie(removeLeadingDot(cookie.getDomain()), cookieString);
                LOGGER.d("Saving cookie for domain:" + removeLeadingDot(cookie.getDomain()) + ": " + cookieString + "; expires: "
                        + (cookie.getExpiryDate() != null ? cookie.getExpiryDate().toGMTString() : null));
                // Reading the cookie back only detects a failed save and logs it; the loop carries
                // on.
                if(CookieManager.getInstance().getCookie(removeLeadingDot(cookie.getDomain()))==null){
                	LOGGER.e("Cookie not saved for domain: "+ cookie.getDomain());
                }
            }
            // Flushes the copied cookies once after the loop; relies on initCookieSyncManager
            // having run.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * CookieSyncManager has to be initialized before cookies can be saved.
     * If it is not initialized it throws an IllegalStateException
     * @param context
     */
    private void initCookieSyncManager(Context context) {
        try {
            CookieSyncManager sm = CookieSyncManager.getInstance();
            if (sm == null) {
                CookieSyncManager.createInstance(context);
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Cookie manager was not initialized. Initializing now.");
            CookieSyncManager.createInstance(context);
        }
    }

    /**
     * Null passes through unchanged; only one leading dot is removed.
     */
    private String removeLeadingDot(String domain) {
        if (domain != null) {
            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }
        }
        return domain;
    }

    /**
     * Lazily creates the HTTP client used for all requests.
     *
     */
    private static class HTTPClientFactory {
        /**
         * Built on the first getHttpClient call and reused afterwards, so its cookie store and
         * connection pool last as long as the requester.
         */
        private DefaultHttpClient httpClient;
        private RedirectHandler redirectHandler;

        public HTTPClientFactory() {
        }

        public HTTPClientFactory(RedirectHandler redirectHandler) {
            this.redirectHandler = redirectHandler;
        }

        /**
         * On first use registers http on port 80 and https on port 443 with the default SSL socket
         * factory, applies timeouts and user agent, and uses a thread-safe connection manager so
         * several threads can share the one client.
         */
        public DefaultHttpClient getHttpClient() {
            if (httpClient == null) {
                SchemeRegistry schemeRegistry = new SchemeRegistry();

                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                HttpParams params = new BasicHttpParams();
                // The user agent is read once; later changes in the provider do not reach a client
                // that is already built.
                String userAgent = UserAgentProvider.getInstance().getUserAgent(); 
                populateParams(TIMEOUT_INTERVAL, userAgent, params);

                httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
                
                // Without a handler the client keeps its default redirect behaviour.
                if (redirectHandler != null) {
                	httpClient.setRedirectHandler(redirectHandler);
                }
            }
            return httpClient;
        }

        private void populateParams(int timeout, String userAgent, HttpParams params) {
            HttpConnectionParams.setSoTimeout(params, timeout);
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            ConnManagerParams.setTimeout(params, timeout);

            // A null user agent leaves the library's default one in place.
            if (userAgent != null) {
                HttpProtocolParams.setUserAgent(params, userAgent);
            }
        }
    }

    private static class AllowAllSSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public AllowAllSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    private static SSLSocketFactory getAllowAllSocketFactory() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            AllowAllSSLSocketFactory factory = new AllowAllSSLSocketFactory(trustStore);
            factory.setHostnameVerifier(new AllowAllHostnameVerifier());
            return factory;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
