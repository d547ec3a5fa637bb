/*
 * Reads the app's default settings from Android resources through a Context and copies them into
 * an AppSettings object. Each getter is a one-line lookup of one resource ID; getAppSettings calls
 * them in turn, and getRegionVenuePhoneNumberOverride builds on the string-array getter by
 * treating each entry as the name of another string resource. Nothing is cached, so every call
 * reads resources again and follows the Context's current configuration, such as its locale.
 */
package com.obrenor.mobile.android.library.checkout;

import android.content.Context;

import com.obrenor.app.model.AppSettings;
import com.obrenor.mobile.android.library.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DefaultAppSettings {

	/**
	 * Integer and boolean values go through Resources.getInteger and getBoolean, while plain
	 * strings use Context.getString.
	 */
	public static int getLatestVersion(Context ctx) {
		return ctx.getResources().getInteger(R.integer.tm_latest_version);
	}

	public static String getServerMaintenanceEnd(Context ctx) {
		return ctx.getString(R.string.tm_server_maintenance_end);
	}

	public static String getServerMaintenanceStart(Context ctx) {
		return ctx.getString(R.string.tm_server_maintenance_start);
	}

	public static String getCustomerFeedbackEmail(Context ctx) {
		return ctx.getString(R.string.tm_customer_feedback_email);
	}

	public static String getAccessibleseatingUrl(Context ctx) {
		return ctx.getString(R.string.tm_accessible_seating_url);
	}

	public static String getCustomerFeedbackEmailSubject(Context ctx) {
		return ctx.getString(R.string.tm_customer_feedback_email_subject);
	}

	public static String getHelpUrl(Context ctx) {
		return ctx.getString(R.string.tm_help_url);
	}

	public static String getTermsOfUsesUrl(Context ctx) {
		return ctx.getString(R.string.tm_terms_of_uses_url);
	}

	public static String getPrivacyPolicyUrl(Context ctx) {
		return ctx.getString(R.string.tm_privacy_policy_url);
	}

	public static String getDeliveryUrl(Context ctx) {
		return ctx.getString(R.string.tm_delivery_url);
	}

	public static String getCustomerServiceNumber(Context ctx) {
		return ctx.getString(R.string.tm_customer_service_number);
	}

	public static String getOmnitureDevelopmentKey(Context ctx) {
		return ctx.getString(R.string.tm_omniture_development_key);
	}

	public static String getOmnitureProductionKey(Context ctx) {
		return ctx.getString(R.string.tm_omniture_production_key);
	}

	public static boolean isUsesHourlyTimeSlices(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.tm_uses_hourly_time_slices);
	}

	public static String getResetPasswordUrl(Context ctx) {
		return ctx.getString(R.string.tm_reset_password_url);
	}

	public static boolean isOpenAccessibleUrlInBrowser(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.tm_open_accessible_url_in_mobile_browser);
	}

	public static boolean isResetPasswordEnabled(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.tm_can_reset_password);
	}

	public static int getMessagePollingFrequency(Context ctx) {
		return ctx.getResources().getInteger(R.integer.tm_message_polling_frequency);
	}

	public static int getAwakeTimeIntervalUpdateAll(Context ctx) {
		return ctx.getResources().getInteger(R.integer.tm_awakeTimeIntervalUpdateAll);
	}

	/**
	 * Arrays.asList wraps the array in a fixed-size list: set works, but add and remove throw
	 * UnsupportedOperationException for callers holding this list.
	 */
	public static List<String> getVenueDefaultPhoneNumberOverride(Context ctx) {
		return Arrays.asList(ctx.getResources().getStringArray(R.array.tm_customerServiceNumberList));
	}

	/**
	 * Resources.getString and Context.getString return the same text for a given ID, so the two
	 * styles used in this class are interchangeable.
	 */
	public static String getDefaultShareParameterFacebook(Context ctx) {
		return ctx.getResources().getString(R.string.tm_sharewith_parameters_facebook);
	}

	public static String getDefaultShareParameterTwitter(Context ctx) {
		return ctx.getResources().getString(R.string.tm_sharewith_parameters_twitter);
	}

	public static String getDefaultShareParameterEmail(Context ctx) {
		return ctx.getResources().getString(R.string.tm_sharewith_parameters_email);
	}

	public static String getDefaultPresaleName(Context ctx) {
		return ctx.getResources().getString(R.string.tm_liveNationiPhonePresale);
	}

	public static String getDefaultPresalePassword(Context ctx) {
		return ctx.getResources().getString(R.string.tm_liveNationiPhonePresalePassword);
	}

	

	/**
	 * Every entry of the customer service number array becomes a map key, and its value is the
	 * string resource looked up by that entry as a name. Example: an array ["a", "b"] yields {"a"
	 * → resource named a, "b" → resource named b}; a repeated entry ends up as one key.
	 */
	public static HashMap<String, String> getRegionVenuePhoneNumberOverride(Context ctx) {
		List<String> regions = getVenueDefaultPhoneNumberOverride(ctx);
		// A HashMap, so iteration order of the result does not follow the order of the array.
		HashMap<String, String> venueRegionPhone = new HashMap<String, String>();

		for (String region : regions) {
			venueRegionPhone.put(region, TmToolkitCheckout.getStringResourceFromName(region, ctx));
		}
		
		return venueRegionPhone;
	}

	/**
	 * Builds a new AppSettings on every call; nothing is shared between the objects returned.
	 */
	public static AppSettings getAppSettings(Context ctx) {
		AppSettings appSetting = new AppSettings();

		appSetting.setAccessibleseatingUrl(DefaultAppSettings.getAccessibleseatingUrl(ctx));
		appSetting.setCustomerFeedbackEmail(DefaultAppSettings.getCustomerFeedbackEmail(ctx));
		appSetting.setCustomerFeedbackEmailSubject(DefaultAppSettings.getCustomerFeedbackEmailSubject(ctx));
		appSetting.setDeliveryUrl(DefaultAppSettings.getDeliveryUrl(ctx));
		appSetting.setHelpUrl(DefaultAppSettings.getHelpUrl(ctx));
		appSetting.setLatestVersion(DefaultAppSettings.getLatestVersion(ctx));
		appSetting.setOmnitureDevelopmentKey(DefaultAppSettings.getOmnitureDevelopmentKey(ctx));
		appSetting.setOmnitureProductionKey(DefaultAppSettings.getOmnitureProductionKey(ctx));
		appSetting.setPrivacyPolicyUrl(DefaultAppSettings.getPrivacyPolicyUrl(ctx));
		appSetting.setServerMaintenanceEnd(DefaultAppSettings.getServerMaintenanceEnd(ctx));
		appSetting.setServerMaintenanceStart(DefaultAppSettings.getServerMaintenanceStart(ctx));
		appSetting.setTermsOfUsesUrl(DefaultAppSettings.getTermsOfUsesUrl(ctx));
		appSetting.setUsesHourlyTimeSlices(DefaultAppSettings.isUsesHourlyTimeSlices(ctx));
		appSetting.setResetPasswordUrl(DefaultAppSettings.getResetPasswordUrl(ctx));
		appSetting.setOpenAccessibleUrlInBrowser(DefaultAppSettings.isOpenAccessibleUrlInBrowser(ctx));
		appSetting.enabledResetPassword(DefaultAppSettings.isResetPasswordEnabled(ctx));
		appSetting.setMessagePollingFrequency(DefaultAppSettings.getMessagePollingFrequency(ctx));
		appSetting.setAwakeTimeIntervalUpdateAll(DefaultAppSettings.getAwakeTimeIntervalUpdateAll(ctx));

		// Both lines read tm_customerServiceNumberList: once as the raw list, and again inside
		// getRegionVenuePhoneNumberOverride to key the resolved strings, so the array is loaded
		// twice per call.
		appSetting.setCustomerServiceNumbers(DefaultAppSettings.getVenueDefaultPhoneNumberOverride(ctx));
		appSetting.setCustomerServiceNumberRegions(DefaultAppSettings.getRegionVenuePhoneNumberOverride(ctx));

		// These share parameters come from the same string resources that DefaultPreference's
		// share getters read.
		appSetting.setSharewithparameterEmail(getDefaultShareParameterEmail(ctx));
		appSetting.setSharewithparameterFacebook(getDefaultShareParameterFacebook(ctx));
		appSetting.setSharewithparameterTwitter(getDefaultShareParameterTwitter(ctx));
		
		// Presale values are read last; empty resource strings pass through to the setters
		// unchanged.
		appSetting.setPreSaleName(getDefaultPresaleName(ctx));
		appSetting.setPreSalePassword(getDefaultPresalePassword(ctx));

		return appSetting;
	}
	
}
