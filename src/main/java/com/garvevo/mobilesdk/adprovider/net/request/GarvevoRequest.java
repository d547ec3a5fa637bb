/*
 * Plain ad request variant: its only header is the CSV of mediation partners the client supports,
 * and it is added only when the configuration has one.
 */
package com.garvevo.mobilesdk.adprovider.net.request;

import com.garvevo.mobilesdk.configuration.AdConfiguration;

import java.util.HashMap;
import java.util.Map;

public class GarvevoRequest extends BaseGarvevoRequest {
	
	private static final String SUPPORTED_MEDIATION_SDKS_HEADER = "X-Client-Mediation-SDK";
	/**
	 * Per-instance map that getHeaders fills and returns.
	 */
	Map<String, String> headers = new HashMap<String, String>();
	
	public GarvevoRequest(String deliveryId){
		super(deliveryId);
	}
	
	@Override
	protected Map<String, String> getHeaders(AdConfiguration adConfiguration) {
		String supportedSDKs = adConfiguration.getSupportedMediationPartnersCSV();
        if (supportedSDKs != null){
        	headers.put(SUPPORTED_MEDIATION_SDKS_HEADER, supportedSDKs);
        }
        return headers;
	}
}
