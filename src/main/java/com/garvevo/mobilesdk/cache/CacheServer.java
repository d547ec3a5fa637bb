/*
 * Runs a local NanoHTTPD server rooted at "/" on a random port from 9000 to 9999. Through
 * reflection on the platform's internal android.webkit.Network request queue, it points that
 * queue's mProxyHost at localhost:port, so the queue's traffic goes through the local server. init
 * must be called before getInstance returns anything, and start must succeed before setCurrentAd,
 * which hands the ad being shown to the server. isServerRunning guards start, stop and the running
 * check. proxyHasBeenSet records whether the proxy field was written, and supportCaching reads it
 * below Honeycomb.
 */
package com.garvevo.mobilesdk.cache;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpHost;

public class CacheServer {

    private static CacheServer INSTANCE;
    private Context context;
    private static final LogUtil LOGGER = LogUtil.getInstance(CacheServer.class);
    private static final int MAX_RETRY_COUNT = 2;
    private static final String SERVER_ROOT = "/";
    private int serverPort;
    private volatile AtomicBoolean isServerRunning = new AtomicBoolean(false);
    /**
     * True only while the reflective proxy write reports success; deregisterProxyHost clears it.
     */
    private AtomicBoolean proxyHasBeenSet = new AtomicBoolean(false);

    private NanoHTTPD nanoHTTPDServer;

    private CacheServer(Context context) {
        this.context = context;
    }


    public static void init(Context context) {
        INSTANCE = new CacheServer(context);
    }

    public static CacheServer getInstance() {
        return INSTANCE;
    }

    public boolean isServerRunning() {
        // Locks on the flag object itself, the same monitor that start and stop hold, so this
        // check waits for a start or stop in progress to finish.
        synchronized (isServerRunning) {
            return this.isServerRunning.get();
        }
    }

    public void start() {
        synchronized (isServerRunning) {
            if (!this.isServerRunning.get()) {

                try {
                    // random port between 9000 and 10000 (used to avoid port collisions)
                    Random random = new Random(System.currentTimeMillis());

                    boolean serverConnected;
                    int retry = 0;

                    // With MAX_RETRY_COUNT at 2, at most two ports are tried. If both binds fail,
                    // the flag stays false and a later start tries again.
                    do {
                        serverPort = random.nextInt(1000) + 9000;
                        retry++;
                        serverConnected = connectServer(serverPort);
                    } while (!serverConnected && retry < MAX_RETRY_COUNT);

                    if (serverConnected) {

                        LOGGER.d("CacheServer started on port " + this.serverPort + " with root dir " + SERVER_ROOT + ".");

                        // The proxy is registered only after a successful bind, and before the
                        // running flag is set.
                        setProxy();

                        this.isServerRunning.set(true);
                    } else {
                        LOGGER.e("Failed to start Cache Server.");
                    }
                } catch (Exception e) {
                    LOGGER.e("Failed to start Cache Server.", e);
                }

            }
        }
    }

    /**
     * Only a BindException counts as a busy port and returns false; any other IOException goes up
     * to start, which logs it. The server is built on the field serverPort, which start sets to
     * this same value just before the call.
     */
    private boolean connectServer(int serverPort) throws IOException {
        boolean serverConnected = false;
        try {
            nanoHTTPDServer = new NanoHTTPD(this.serverPort, new File(SERVER_ROOT));
            serverConnected = true;
        } catch (BindException e) {
            serverConnected = false;
        }
        return serverConnected;
    }
    
    
    /**
     * Writes the proxy only once. Later calls do nothing until deregisterProxyHost clears the
     * flag, so setCurrentAd and registerProxy can call it repeatedly.
     */
    private void setProxy()
    {
    	  //If the proxy has not been previously set, register it. If it's been registered earlier, don't do anything
        if(!proxyHasBeenSet.get())
        {
            //register proxy 
            proxyHasBeenSet.set(registerProxyHost(new HttpHost("localhost" ,this.serverPort)));
            LOGGER.d("Http proxy has been set? " + proxyHasBeenSet);
        }
    }
    

    // Before Honeycomb caching requires the proxy to be set; external storage must be mounted in any case.
    public boolean supportCaching() {
    	// Example: on API 10 without a registered proxy this returns false. On API 11 or later
    	// only the external storage state matters, so an unmounted card also returns false.
    	String state = Environment.getExternalStorageState();
        boolean isExternalStorageMounted = Environment.MEDIA_MOUNTED.equals(state);
        return ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && proxyHasBeenSet.get())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) && isExternalStorageMounted;
       
    }

    public void registerProxy() {
        try {
            setProxy();
        } catch (Exception e) {
            LOGGER.e("Failed to register Cache Server.", e);
        }
    }

    /**
     * Clears the proxy field without stopping the server; setProxy or setCurrentAd can register it
     * again.
     */
    public void deregisterProxy() {
        try {
            deregisterProxyHost();
        } catch (Exception e) {
            LOGGER.e("Failed to deregister Cache Server.", e);
        }
    }


    public void stop() {
        synchronized (isServerRunning) {
            if (isServerRunning.get() && nanoHTTPDServer != null) {
                try {

                    // Deregisters before clearing the flag and stopping, so the proxy is not left
                    // pointing at a port with no server behind it.
                    deregisterProxyHost();
                    // unregister proxy and set flags before stoppping the server
                    isServerRunning.set(false);
                    nanoHTTPDServer.stop();


                    LOGGER.d("CacheServer stopped.");
                } catch (Exception e) {
                    LOGGER.e("Failed to stop Cache Server.", e);
                }
            }
        }
    }
    
    
    
    
    /**
     * Sets the Proxy Host to null
     * @return True if the value has been set successfully
     */
    private  boolean deregisterProxyHost() {
         // proxyHasBeenSet is cleared only when the write path succeeded, so a failed clear leaves
         // setProxy treating the proxy as registered.
         boolean valueSet = setProxyHostFieldValue(null);
         if(valueSet)
         {
             proxyHasBeenSet.set(false);
             LOGGER.d("Proxy Host Cleared");
         }
         return valueSet;
    }
    
    
    private boolean registerProxyHost(HttpHost proxy) {
        boolean valueSet = setProxyHostFieldValue(proxy);
        if(valueSet)
        {
            LOGGER.d("Proxy Host Set");
        }
        return valueSet; 
    }
 
   
    /**
     * Sets the Proxy Host value to what is passed as the parameter
     * @return True if the request queue and its proxy host field were found
     */
    private  boolean setProxyHostFieldValue(HttpHost value) {
        Object requestQueueObject = null;
        Class networkClazz = null;
        Object network = null;
        try {
            networkClazz = Class.forName("android.webkit.Network");
            networkClazz.getDeclaredFields();
            Field networkField = networkClazz.getDeclaredField("sNetwork");
            network =  getFieldValueSafely(networkField, null);
        }catch(Exception e) {
            LOGGER.e("error getting network");
            return false;
        }
        // When no Network singleton exists yet, the static getInstance(Context) is invoked with
        // the stored context to create one.
        if (network == null) {
            try {
                Method getInstance = networkClazz.getDeclaredMethod("getInstance",
                        new Class[] { Context.class });
                network = getInstance.invoke(null, new Object[] { context });
            } catch (Exception e) {
                LOGGER.e("could not invoke getInstance()", e);
            }
        }
        if (network == null) {
            LOGGER.e("error getting network : null");
            return false;
        }

        try {
            Field mRequestQueueField = networkClazz.getDeclaredField("mRequestQueue");
            requestQueueObject = getFieldValueSafely(mRequestQueueField, network);

        }catch(Exception e) {
            LOGGER.e("error getting field value");
            return false;
        }
        if (requestQueueObject == null) {
            LOGGER.e("Request queue is null");
            return false;
        }
        
        
        String proxyHostField = "mProxyHost";
        Field proxyHost = null;
        try {
            // mProxyHost is declared on RequestQueue, not on Network, so the field is looked up on
            // that class and then written on the queue object.
            Class requestQueueClazz = Class.forName("android.net.http.RequestQueue");
            proxyHost = requestQueueClazz.getDeclaredField(proxyHostField);
        }catch (Exception e) {
            LOGGER.e("error getting proxy host field");
            return false;
        }
        boolean temp = proxyHost.isAccessible();
        try {
            proxyHost.setAccessible(true);
            proxyHost.getType();
            
            HttpHost oldHost = (HttpHost) proxyHost.get(requestQueueObject);
            proxyHost.set(requestQueueObject, value);
            HttpHost newHost = (HttpHost) proxyHost.get(requestQueueObject);
        }catch (Exception e) {
            LOGGER.e("error setting proxy host");
        }
        finally {
            proxyHost.setAccessible(temp);
        }
        return true;
    }

    /**
     * Reads the value of the given field, making it accessible for the duration
     * of the read.
     *
     * @param field the field object used to retrieve value
     * @param classInstance the instance corresponding to where the field is defined
     * @return the field value
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private Object getFieldValueSafely(Field field, Object classInstance) throws IllegalArgumentException, IllegalAccessException {

        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);

        Object result = field.get(classInstance);
        field.setAccessible(oldAccessibleValue);

        return result;
    }

    public String getServerPath() {
        // Built from the port field, which holds the last port start tried, or 0 if start never
        // ran.
        return "http://localhost:" + this.serverPort;
    }

    public void setCurrentAd(Ad currentAd) {
        // Registers the proxy again in case it was deregistered, then passes the ad to the server.
        // nanoHTTPDServer is null until start has bound a port.
        setProxy();        
        this.nanoHTTPDServer.setCurrentAd(currentAd);
    }

}
