/*
 * Holds fallback location and preference values and builds objects from them: getDefaultAddress
 * fills an Address with the LA coordinates and names, and getDefaultUserPreference fills a
 * UserPreferences with the default market and country, auto-location on, all three notification
 * flags off, a null postcode and radius -1. The other methods each read one string resource
 * through the given Context.
 */
package com.obrenor.mobile.android.library.checkout;

import android.content.Context;
import android.location.Address;

import com.obrenor.app.model.UserPreferences;
import com.obrenor.mobile.android.library.R;

import java.util.Locale;

public class DefaultPreference {
	
	//Default location setting, Los Angeles
	public static final int LOS_ANGELES_MARKET_ID = 27;
	/**
	 * Numerically equal to the "840" country ID that AppConfigurationNA.isPostcodeValid compares
	 * as a String, so matching it against a country ID needs String.valueOf first.
	 */
	public static final int USA_COUNTRY_ID = 840; 
	
	public static final double DEFAULT_LA_LATITUDE = 34.1;
	public static final double DEFAULT_LA_LONGITUDE = -118.33;
	public static final String DEFAULT_LA_CITY = "Los Angeles";
	public static final String DEFAULT_LA_STATE = "California";
	public static final String DEFAULT_LA_COUNTRY = "USA";
	
	public static final double DEFAULT_LONDON_LATITUDE = 51.549751;
	public static final double DEFAULT_LONDON_LONGITUDE = -0.219727;
	public static final String DEFAULT_LONDON_CITY = "London";
	public static final String DEFAULT_LONDON_STATE = "";
	public static final String DEFAULT_LONDON_COUNTRY = "Great Britain";
	
	public static final int DEFAULT_MARKET_ID = LOS_ANGELES_MARKET_ID;
	public static final int DEFAULT_COUNTRY_ID = USA_COUNTRY_ID; 
	/**
	 * Concatenates to "Los Angeles, California, USA" and, being built only from constants, is
	 * itself a compile-time constant.
	 */
	public static final String DEFAULT_MARKET_NAME = DEFAULT_LA_CITY + ", " + DEFAULT_LA_STATE
			+ ", " + DEFAULT_LA_COUNTRY;
	public static final boolean DEFAULT_AUTO_LOCATION = true;
	public static final int DEFAULT_RADIUS = -1;
	public static final boolean DEFAULT_NOTIFICATIONS = false;
	/**
	 * A null postcode makes AppConfigurationNA.isPostcodeValid return false, so a freshly
	 * defaulted preference never passes that check.
	 */
	public static final String DEFAULT_POSTCODE = null;

	public static Address getDefaultAddress() {
		// Locale.ENGLISH only sets the Address locale; coordinates and place names are all set
		// explicitly below.
		Address address = new Address(Locale.ENGLISH);
		address.setLongitude(DEFAULT_LA_LONGITUDE);
		address.setLatitude(DEFAULT_LA_LATITUDE);
		address.setLocality(DEFAULT_LA_CITY);
		address.setAdminArea(DEFAULT_LA_STATE);
		address.setCountryName(DEFAULT_LA_COUNTRY);
		return address;
	}

	public static UserPreferences getDefaultUserPreference() {
		UserPreferences pref = new UserPreferences();
		// Uses LOS_ANGELES_MARKET_ID directly rather than DEFAULT_MARKET_ID; the two are equal
		// here, but changing DEFAULT_MARKET_ID alone would not change this preference.
		pref.setMarketId(LOS_ANGELES_MARKET_ID);
		pref.setCountryId(DEFAULT_COUNTRY_ID);
		pref.setAutoLocation(DEFAULT_AUTO_LOCATION);
		pref.setNotifyAnnouncement(DEFAULT_NOTIFICATIONS);
		pref.setNotifyLastMinute(DEFAULT_NOTIFICATIONS);
		pref.setNotifyLiveRecording(DEFAULT_NOTIFICATIONS);
		pref.setPostCode(DEFAULT_POSTCODE);
		pref.setRadius(DEFAULT_RADIUS);
		return pref;
	}

	public static String getDefaultHelpURL(Context context) {
		return context.getString(R.string.tm_help_url);
	}

	public static String getDefaultTermsOfUsesURL(Context context) {
		// Reads tm_terms_of_use_url, a different resource ID from the tm_terms_of_uses_url that
		// DefaultAppSettings.getTermsOfUsesUrl reads.
		return context.getString(R.string.tm_terms_of_use_url);
	}

	public static String getDefaultPrivacyPolicyURL(Context context) {
		return context.getString(R.string.tm_privacy_policy_url);
	}

	public static String getDefaultCreditsURL(Context context) {
		return context.getString(R.string.tm_credits_url);
	}

	public static String getDefaultURLDeliveryMoreInfo(Context context) {
		return context.getString(R.string.tm_url_delivery_more_info);
	}

	public static String getDefaultCustomerServiceNumber(Context context) {
		return context.getString(R.string.tm_customer_service_number);
	}

	/**
	 * Reads the same resource IDs as the matching share getters in DefaultAppSettings, so both
	 * classes return identical text.
	 */
	public static String getDefaultShareParameterFacebook(Context context) {
		return context.getString(R.string.tm_sharewith_parameters_facebook);
	}

	public static String getDefaultShareParameterTwitter(Context context) {
		return context.getString(R.string.tm_sharewith_parameters_twitter);
	}

	public static String getDefaultShareParameterEmail(Context context) {
		return context.getString(R.string.tm_sharewith_parameters_email);
	}

	
}
