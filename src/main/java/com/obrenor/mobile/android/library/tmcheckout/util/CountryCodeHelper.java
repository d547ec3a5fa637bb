package com.obrenor.mobile.android.library.tmcheckout.util;

import android.content.Context;

import com.obrenor.app.CountryCodeConstants;
import com.obrenor.mobile.android.library.R;

/**
 * Maps a billing country to the TAP delivery region its delivery options are offered for.
 */
public class CountryCodeHelper {

	public static int getDeliveryRegionCountryCode(int countryId) {
		switch (countryId) {
		case CountryCodeConstants.COUNTRY_ID_USA:
			return CountryCodeConstants.REGION_ID_USA;
		case CountryCodeConstants.COUNTRY_ID_CANADA:
			return CountryCodeConstants.REGION_ID_CANADA;
		case CountryCodeConstants.COUNTRY_ID_GREAT_BRITAIN:
			return CountryCodeConstants.REGION_ID_GREAT_BRITAIN;
		case CountryCodeConstants.COUNTRY_ID_NORTH_IRELAND:
			return CountryCodeConstants.REGION_ID_NORTH_IRELAND;
		default:
			return CountryCodeConstants.REGION_ID_OTHER_COUNTRY;
		}
	}

	/** The delivery region of the application's default country. */
	public static int getDefaultDeliveryCode(Context ctx) {
		return getDeliveryRegionCountryCode(ctx.getResources().getInteger(R.integer.tm_default_selected_country));
	}
}
