/*
 * Contract for fetching the next ad for a given configuration and context, failing with
 * AdRequestException.
 */
package com.garvevo.mobilesdk.adprovider.net.request;

import android.content.Context;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;

public interface AdRequest{
	public Ad getNextAd(AdConfiguration adConfiguration, Context context) throws AdRequestException;
}
