/*
 * Supplies the checkout library's app configuration: a fixed domain string, a lazily built
 * category resource, the Context given at construction, and a postcode length check for two
 * country IDs. destroy() clears both fields, so afterwards getAppContext returns null while
 * getCategoryResource builds a fresh resource on its next call.
 */
package com.obrenor.mobile.android.library.checkout;

import android.content.Context;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Country;
import com.obrenor.mobile.android.library.checkout.resource.TmCategoryResource;

public class AppConfigurationNA extends TmAbstractAppConfiguration {

	private Context context;
	private TmCategoryResource categoryResource;

	public AppConfigurationNA(Context context) {
		this.context = context;
	}
	
	@Override
	public String getAppDomain() {
		return "TM_Mob";
	}

	@Override
	public TmCategoryResource getCategoryResource() {
		// Built on first request and cached in the field until destroy() clears it.
		if(categoryResource == null) {
			categoryResource = new TmCategoryResource();
		}
		return categoryResource;
	}

	@Override
	public boolean isPostcodeValid(Country country, String postcode) {
		// A null or empty postcode, or a null country, gives false; any other country ID accepts
		// every non-empty postcode. Example: "12345" under 840 has length 5 and passes, while
		// "K1A0B" under 124 has length 5 and fails.
		boolean rtn = true;
		if (Utils.isEmpty(postcode) || country == null) {
			rtn = false;
		} else {
			// Lengths below are measured after trimming, so " 12345 " counts as 5.
			postcode = postcode.trim();
			// 840: USA, 124: Canada
			if (country.getId().equalsIgnoreCase("840")) {
				if (postcode.length() < 5 || postcode.length() > 10) {
					rtn = false;
				}
			} else if (country.getId().equalsIgnoreCase("124")) {
				if (postcode.length() < 6 || postcode.length() > 7) {
					rtn = false;
				}
			}
		}

		return rtn;
	}

	@Override
	public Context getAppContext() {
		return context;
	}

	@Override
	public void destroy() {
		context = null;
		categoryResource = null;
	}

}
