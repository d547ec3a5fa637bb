/*
 * Mediation ad request variant: besides the supported-partner CSV it also sends the partners the
 * configuration marks as failed, under the shared failed-SDK header. Each header is added only
 * when its value is non-null.
 */
package com.garvevo.mobilesdk.adprovider.net.request;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class MediationGarvevoRequest extends BaseGarvevoRequest {
	private static final LogUtil LOGGER = LogUtil.getInstance(MediationGarvevoRequest.class);
	
	private static final String SUPPORTED_MEDIATION_SDKS_HEADER = "X-Client-Mediation-SDK";
	Map<String, String> headers = new HashMap<String, String>();
	
	public MediationGarvevoRequest(String deliveryId){
		super(deliveryId);
	}
	
	@Override
	protected Map<String, String> getHeaders(AdConfiguration adConfiguration) {
		String supportedSDKs = adConfiguration.getSupportedMediationPartnersCSV();
        if (supportedSDKs != null){
        	headers.put(SUPPORTED_MEDIATION_SDKS_HEADER, supportedSDKs);
        	LOGGER.d(SUPPORTED_MEDIATION_SDKS_HEADER + supportedSDKs);
        }
        
        // Uses the header name inherited from the base class, the same one the base reads back
        // from the response.
        String failedSDKs = adConfiguration.getFailedMediationPartnersCSV();
        if (failedSDKs != null){
        	headers.put(FAILED_MEDIATION_SDKS_HEADER, failedSDKs);
        	LOGGER.d(FAILED_MEDIATION_SDKS_HEADER + failedSDKs);
        }
        return headers;
	}

}
