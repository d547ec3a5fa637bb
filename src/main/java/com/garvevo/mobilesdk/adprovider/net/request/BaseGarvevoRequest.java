/*
 * Fetches one ad from the server per call. getNextAd builds the request URL from the
 * configuration, device data and the delivery id, asks the subclass for the request headers,
 * performs a GET through its own HttpRequester, and parses the UTF-8 body into an Ad. Subclasses
 * only decide which headers go out, through getHeaders. The HttpRequester is created once per
 * instance, so its HTTP client and cookie store are reused by every getNextAd call on the same
 * object. Any failure after URL validation reaches the caller as an AdRequestException.
 */
package com.garvevo.mobilesdk.adprovider.net.request;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.json.AdResponseParser;
import com.garvevo.mobilesdk.adprovider.net.URLBuilder;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.compatibility.DeviceCompatibilities;
import com.garvevo.mobilesdk.compatibility.DeviceInformationProvider;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;

import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class BaseGarvevoRequest implements AdRequest{
	
    private static final String DEFAULT_ENCODING = "UTF-8";
	
	public static final String ANIMATION_TYPES_SEPARATOR = ",";

    private static final LogUtil LOGGER = LogUtil.getInstance(BaseGarvevoRequest.class);
    /**
     * Read from the ad response and copied into the Ad; protected so MediationGarvevoRequest can
     * send the same header name with its request.
     */
    protected static final String FAILED_MEDIATION_SDKS_HEADER = "X-Failed-Mediation-SDK";

    private static int count = 0;

    private Random random = new Random();
	/**
	 * Passed unchanged into every URL this instance builds.
	 */
	private String deliveryId;
    /**
     * One requester per instance; its lazily built client keeps cookies between calls.
     */
    private HttpRequester httpRequester;

	public BaseGarvevoRequest(String deliveryId){
		this.deliveryId = deliveryId;
		httpRequester = new HttpRequester();
	}
	
    @Override
    public Ad getNextAd(AdConfiguration adConfiguration, Context context) throws AdRequestException {
        DeviceInformationProvider deviceInformationProvider = new DeviceInformationProvider();
        // Whether the device reports the Flash player feature; it becomes one of the URL
        // parameters.
        Boolean flashEnabled = DeviceCompatibilities.hasFeature(context, DeviceCompatibilities.Features.IS_ADOBE_FLASHPLAYER_READY);
        URLBuilder urlBuilder =
                new URLBuilder(adConfiguration, deviceInformationProvider.getDeviceId(context),
                        deviceInformationProvider.getCarrier(context), flashEnabled, deliveryId);
        // An invalid URL is rejected before any network work, with the built URL in the message.
        if(urlBuilder.isValidURL()){
        	String url = urlBuilder.toString();
	        AdResponseParser adResponseParser;
	        HttpResponse httpResponse;
	        try {
				// Headers come from the subclass, so this is where the request variants differ.
				Map<String, String> headers = getHeaders(adConfiguration);
				// performGet also copies the client's cookies into the WebView cookie store, on
				// success and on failure alike.
				httpResponse = this.httpRequester.performGet(context, url, headers);
		        adResponseParser = new AdResponseParser();

	            // The body is decoded as UTF-8; the HTTP status code is not checked here, so
	            // whatever body arrives is handed to the parser.
	            String serverResponse = EntityUtils.toString(httpResponse.getEntity(), DEFAULT_ENCODING);
	            LOGGER.v("[SERVER RESPONSE:] "+serverResponse);

	            Ad ad = adResponseParser.parseAd(serverResponse);
	            Header header = httpResponse.getFirstHeader(FAILED_MEDIATION_SDKS_HEADER);
	            LOGGER.d("Failed mediation SDKS header: " + header);
	            // The header is optional; without it the ad's failed-provider list is left as the
	            // parser set it.
	            if (header != null){
	            	ad.setFailedMediationProvidersCSV(header.getValue());
	            }
	            
	            LOGGER.d("Cache info: cacheSize=" + ad.getCacheSize() + ", cacheable=" + ad.isCacheable() + 
	            		", isOfflineEnabled=" + ad.isAllowOfflineDisplay());
	            
	            return ad;
				
			} catch (Exception e) {
				throw new AdRequestException("Request could not be completed.", e);
			}
        } else {
        	throw new AdRequestException("One or more of the parameters of the URL is not valid. URL:" + urlBuilder.toString());
        }
    }

    /**
     * Turns the given ad into a mediation ad, cycling through the mediation partners.
     */
    private void enableMediation(Ad ad) {
        ad.setDeliveryID(System.currentTimeMillis() + "");

        int x;
        x = count++ % 5;
        switch (x) {
            case 0:
                ad.setAdType(AdType.MEDIATION);
                ad.setMediationPartnerId(MediationPartnerId.MILLENNIAL);
                return;
            case 1:
                ad.setAdType(AdType.MEDIATION);
                ad.setMediationPartnerId(MediationPartnerId.ADMOB);
                return;
            case 2:
                ad.setAdType(AdType.MEDIATION);
                ad.setMediationPartnerId(MediationPartnerId.GREYSTRIPE);
                return;
            case 3:
                ad.setAdType(AdType.MEDIATION);
                ad.setMediationPartnerId(MediationPartnerId.VDOPIA);
                return;
            default:
                return;
        }
    }
    
    /**
     * Called once per getNextAd before the request; each entry of the returned map becomes a
     * request header, and a null map adds none.
     */
    protected abstract Map<String, String> getHeaders(AdConfiguration adConfiguration);

}
