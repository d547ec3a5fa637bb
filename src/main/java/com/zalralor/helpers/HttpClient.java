/*
 * Performs the app's outgoing HTTP work through one shared instance: GET and form POST requests
 * that return text, bytes or a raw stream, image downloads, plain URL connections, and redirect
 * resolution. The private constructor builds a User-Agent string once from package, device, OS and
 * locale data, and every request method except makeUrlConnectionMozillaCompliant sends it. Most
 * request methods build a fresh Apache client per call over a single-connection manager with a 10
 * second socket timeout. Failures are logged and returned as null, or as an empty string for
 * postRequest, rather than thrown.
 */
package com.zalralor.helpers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClient {
	
	public static final String TAG = HttpClient.class.getName();
	public static final String HEADER_LOCATION = "Location";
	/**
	 * Milliseconds. It is the socket read timeout for the Apache clients and the connect timeout
	 * in getImageBitmap.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Created eagerly when the class loads, so the application object behind App.get() must
	 * already exist the first time this class is touched.
	 */
	private static HttpClient INSTANCE = new HttpClient();
	/**
	 * Starts as the bare prefix and is replaced only if the constructor's whole try block
	 * succeeds; on an exception it stays "Android".
	 */
	private String USER_AGENT = "Android";
	private String packageName;
	private String versionName;
	/**
	 * Fallbacks used when no default locale is available.
	 */
	private String language = "en";
	private String country = "US";
	
	private HttpClient() {
		PackageManager manager = App.get().getPackageManager();
		PackageInfo info; 
		try {
			info = manager.getPackageInfo(App.get().getPackageName(), 0);
			this.packageName = info.packageName;
			this.versionName = info.versionName;
			Locale locale = Locale.getDefault();
			if (locale != null) {
				this.country = locale.getCountry();
				this.language = locale.getLanguage();
			}
			
			// Spaces become underscores so each part stays one space-separated token; a brand
			// "Acme" and model "X 1" give "Acme-X_1".
			String deviceName = Strings.build(Build.BRAND, "-", Build.MODEL).replace(" ", "_");
			String osVersion = Build.VERSION.RELEASE.replace(" ", "_");
			
			String isMoroConnect = "";
			// The optional token carries its own leading space, so when the flag is false nothing
			// follows the country.
			if(PreferenceManager.get().getBoolean("is_moro_connect", false)) {
				isMoroConnect = Strings.build(" ","moroconnect");
			}
			
			// The result looks like "Android com.example.app 1.2 Acme-X_1 4.4 en US", with "
			// moroconnect" appended when the preference is set.
			USER_AGENT = Strings.build(USER_AGENT, 
									   " ",
									   this.packageName, 
									   " ", 
									   this.versionName, 
									   " ", 
									   deviceName, 
									   " ", 
									   osVersion,									
									   " ",
									   this.language,
									   " ",
									   this.country,
									   isMoroConnect);
		} catch (Exception e) {
			// A failed package lookup lands here; the locale fields may already be updated while
			// the agent keeps its default.
			Log.e(TAG, "", e);
		}

	}
	
	
	/**
	 * Will return singleton instance of HttpClient
	 * @return
	 */
	public static HttpClient get() {
		return INSTANCE;
	}	

	/**
	 * @return the USER_AGENT
	 */
	public String getUserAgent() {
		return USER_AGENT;
	}
	
	/**
	 * GET request that returns the body as text, or null when there is no entity or anything
	 * throws.
	 */
	public String makeHttpGetRequestGetString(String url) {
		try {
			DefaultHttpClient httpclient;
		    // Any URL containing "https" anywhere, not only as the scheme, takes the explicitly
		    // configured client with both schemes registered; all others use a default client.
		    if (url.contains("https")) {
		    	SchemeRegistry schemeRegistry = new SchemeRegistry();
		    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    	schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		    	final HttpParams httParams = new BasicHttpParams();
		    	httParams.setParameter("http.conn-manager.max-total", 30);
		    	httParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		    	// Disables the Expect: 100-continue handshake, so request bodies are sent without
		    	// waiting for an interim response.
		    	httParams.setParameter("http.protocol.expect-continue", false);
		    	HttpProtocolParams.setVersion(httParams, HttpVersion.HTTP_1_1);
		    	HttpConnectionParams.setSoTimeout(httParams, CONNECTION_TIMEOUT);
		    	ClientConnectionManager cm = new SingleClientConnManager(httParams, schemeRegistry);
		        httpclient = new DefaultHttpClient(cm, httParams);
		    } else {
		    	httpclient = new DefaultHttpClient();
		    }
			// the system's HTTP proxy, as Android's DefaultHttpClient uses it
			httpclient.setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("User-Agent", USER_AGENT);
		    HttpResponse response = httpclient.execute(httpget);
		    HttpEntity entity = response.getEntity();
		    if (entity != null) {
				// readLine drops line terminators, so a body "a\nb" comes back as "ab"; the reader
				// uses an 8-character buffer.
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()), 8);
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) { 
				    sb.append(line);
				}
				br.close();
				// The entity is released only on this success path, after the reader is closed.
				entity.consumeContent();
				return sb.toString();
		    }
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
		return null;
	}
		
	/**
	 * Form POST that returns the body text; unlike the GET variant it returns an empty string, not
	 * null, on failure or when there is no entity.
	 */
	public String postRequest(String url, List<NameValuePair> params) {

		String result = "";
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			final HttpParams httParams = new BasicHttpParams();
			httParams.setParameter("http.conn-manager.max-total", 30);
			httParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
			httParams.setParameter("http.protocol.expect-continue", false);
			// Each form pair is also stored as a client parameter under its own name, besides
			// being sent as the form body below.
			for (NameValuePair nameValuePair : params) {
				httParams.setParameter(nameValuePair.getName(), nameValuePair.getValue());
			}
			HttpProtocolParams.setVersion(httParams, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setSoTimeout(httParams, CONNECTION_TIMEOUT);
			ClientConnectionManager cm = new SingleClientConnManager(httParams, schemeRegistry);
			DefaultHttpClient httpclient = new DefaultHttpClient(cm, httParams);
			
			HttpPost httpost = new HttpPost(url);
			httpost.setHeader("User-Agent", USER_AGENT);
			// The body is UTF-8 URL-encoded form data; pairs (a,1) and (b,"x y") become
			// "a=1&b=x+y".
			httpost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				
				
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()),8);
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) { 
				    sb.append(line);
				}
				br.close();
				result = sb.toString();
				entity.consumeContent();
				return result;
			}
		} catch(final Exception e) {
			Log.e(TAG, "", e);
		}
		return result;
	}

    
    

	/**
	 * Same POST as postRequest but returns the raw body bytes, or null on failure or a missing
	 * entity.
	 */
	public byte[] postRequestGetBytes(String url, List<NameValuePair> params) {
		int c;
		byte[] bytes;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			final HttpParams httParams = new BasicHttpParams();
			httParams.setParameter("http.conn-manager.max-total", 30);
			httParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
			httParams.setParameter("http.protocol.expect-continue", false);
			for (NameValuePair nameValuePair : params) {
				httParams.setParameter(nameValuePair.getName(), nameValuePair.getValue());
			}
			HttpProtocolParams.setVersion(httParams, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setSoTimeout(httParams, CONNECTION_TIMEOUT);
			ClientConnectionManager cm = new SingleClientConnManager(httParams, schemeRegistry);
			DefaultHttpClient httpclient = new DefaultHttpClient(cm, httParams);
			HttpPost httpost = new HttpPost(url);
			httpost.setHeader("User-Agent", USER_AGENT);
			httpost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream is = entity.getContent();
				// Copies one byte per read call until end of stream; the stream is left open.
				while((c = is.read()) != -1){
					baos.write(c);
				}
				bytes = baos.toByteArray();
				return bytes;
			}
		} catch(final Exception e) {
			Log.e(TAG, "", e);
		}
		return null;	
	}
	
	/**
	 * Downloads and decodes an image over a plain URLConnection; returns null on an IOException or
	 * when BitmapFactory cannot decode the data.
	 */
	public Bitmap getImageBitmap(URL url) {
		Bitmap bm = null;
		try {
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-Agent", USER_AGENT);
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is, 8000);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Purgeable lets the platform reclaim the pixel memory and decode again on demand on
			// older releases.
			opts.inPurgeable = true;
			// The Rect receives any nine-patch padding found in the image.
			bm = BitmapFactory.decodeStream(bis, new Rect(-1, -1, -1, -1), opts);
			bis.close();
			is.close();
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
		return bm;
	}

	/**
	 * Sends a fixed browser-style User-Agent instead of the app's. A malformed URL or a failure to
	 * open returns null; if only connect throws, the opened but unconnected connection is
	 * returned.
	 */
	public URLConnection makeUrlConnectionMozillaCompliant(String url) {
		URLConnection connection = null;
		
		try{
			URL u = new URL(url);
			connection = u.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.connect();
		}catch (Exception e){
			Log.e(TAG, "", e);
		}
		return connection;
	}
	
	/**
	 * Same as makeUrlConnectionMozillaCompliant but with the app's User-Agent, and the same null
	 * or unconnected outcome on errors.
	 */
	public URLConnection makeUrlConnection(String url) {
		URLConnection connection = null;
		
		try{
			URL u = new URL(url);
			connection = u.openConnection();
			connection.setRequestProperty("User-Agent", USER_AGENT);
			connection.connect();
		} catch (Exception e){
			Log.e(TAG, "", e);
		}
		return connection;
	}

	/**
	 * This will execute a GET request and will 
	 * return final resolved URL.
	 * 
	 * @param url
	 * @return
	 */
	public String executeHttpMethod(String url) {
		String ret = null;
		try {
			org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
			HttpMethod m = new GetMethod(url);
			m.setRequestHeader("User-Agent", USER_AGENT);			
			// Automatic redirects are off so that the loop below can inspect each Location.
			m.setFollowRedirects(false);
			//execute and close first connection
			client.executeMethod(m);
			m.releaseConnection();
			//if status is different than OK
			//keep following redirects while location contains "http://"
			while(!(m.getStatusCode() == 200)){
				String urlString = m.getResponseHeader(HEADER_LOCATION).getValue();
				if(urlString.contains("http://")) {
					m = new GetMethod(urlString);
					m.setFollowRedirects(false);
					client.executeMethod(m);
				} else {
					ret = urlString;
				    break;
				}
			} 
			
			if(m.getStatusCode() == 200){
				// On 200 the result is the URI of the last request made, which is the final
				// resolved URL.
				ret = m.getURI().toString();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return ret;
	}	

	/**
	 * Reads getStream's body fully into memory; returns null when the stream is null or reading
	 * throws.
	 */
	public byte[] getBinary(String url) {
		int c;
		byte[] bytes;
		try{
			InputStream is = getStream(url);
			if(is != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while((c = is.read()) != -1){
					baos.write(c);
				}
				bytes = baos.toByteArray();
				return bytes;
			}
		}catch(final Exception e){
			Log.e(TAG, "", e);
		}
		return null;
	}

	
	/**
	 * GET that returns the live response stream, which the caller must read and close; null means
	 * no entity or an exception.
	 */
	public InputStream getStream(String url) {
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			final HttpParams httParams = new BasicHttpParams();
			httParams.setParameter("http.conn-manager.max-total", 30);
			httParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
			httParams.setParameter("http.protocol.expect-continue", false);
			HttpProtocolParams.setVersion(httParams, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setSoTimeout(httParams, CONNECTION_TIMEOUT);
			ClientConnectionManager cm = new SingleClientConnManager(httParams, schemeRegistry);
			DefaultHttpClient httpclient = new DefaultHttpClient(cm, httParams);
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("User-Agent", USER_AGENT);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return entity.getContent();
			}
		} catch(final Exception e){
			Log.e(TAG, "", e);
		}
		return null;
	}	
	
}// #end of class
