package com.obrenor.mobile.android.library.checkout;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrenor.app.model.AppSettings;
import com.obrenor.app.model.Member;

import java.util.HashMap;
import java.util.List;

/**
 * The checkout's stored state: the signed-in member (its email and first name, never its password) and the last
 * billing choice (kept in the application's shared preferences), the cart-exit flag, and the settings read from
 * the library's resources.
 */
public class TmCheckoutPreferences {

	private static final String PREFS_NAME = "tm_checkout";
	private static final String KEY_EMAIL = "member_email";
	private static final String KEY_PASSWORD = "member_password";
	private static final String KEY_FIRST_NAME = "member_first_name";
	private static final String KEY_BILLING_ID = "last_billing_id";
	private static final String KEY_BILLING_COUNTRY = "last_billing_country";

	private static Context appContext;
	private static TmCheckoutPreferences instance;

	private final SharedPreferences store;
	private final AppSettings settings;
	private Member member;
	private boolean userPressedHomeToExitCart = false;

	static synchronized void init(Context context) {
		appContext = context;
		instance = null;
	}

	public static synchronized TmCheckoutPreferences getInstance() {
		if (instance == null) {
			instance = new TmCheckoutPreferences(appContext);
		}
		return instance;
	}

	private TmCheckoutPreferences(Context ctx) {
		store = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings = DefaultAppSettings.getAppSettings(ctx);
		String email = store.getString(KEY_EMAIL, null);
		if (email != null) {
			member = new Member();
			member.setEmail(email);
			member.setFirstName(store.getString(KEY_FIRST_NAME, null));
		}
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	/** Stores the member set last, without its password, or forgets the stored one when none is set. */
	public void save() {
		SharedPreferences.Editor editor = store.edit();
		if (member == null) {
			editor.remove(KEY_EMAIL).remove(KEY_PASSWORD).remove(KEY_FIRST_NAME);
		} else {
			editor.putString(KEY_EMAIL, member.getEmail()).putString(KEY_FIRST_NAME, member.getFirstName());
		}
		editor.apply();
	}

	public boolean getUserPressedHomeToExitCart() {
		return userPressedHomeToExitCart;
	}

	public void setUserPressedHomeToExitCart(boolean userPressedHomeToExitCart) {
		this.userPressedHomeToExitCart = userPressedHomeToExitCart;
	}

	public String getLastBillingId() {
		return store.getString(KEY_BILLING_ID, null);
	}

	/** @return the country of the last billing address used, or -1 if none was. */
	public int getLastBillingCountryCode() {
		return store.getInt(KEY_BILLING_COUNTRY, -1);
	}

	public void setBillingInfo(String paymentId, int countryId) {
		store.edit().putString(KEY_BILLING_ID, paymentId).putInt(KEY_BILLING_COUNTRY, countryId).apply();
	}

	public String getTermsOfUsesUrl() {
		return settings.getTermsOfUsesUrl();
	}

	public String getPrivacyPolicyUrl() {
		return settings.getPrivacyPolicyUrl();
	}

	public String getResetPasswordUrl() {
		return settings.getResetPasswordUrl();
	}

	public String getURLDeliveryMoreInfo() {
		return DefaultPreference.getDefaultURLDeliveryMoreInfo(appContext);
	}

	/** The accessible seating page for the event; the setting holds the event id and email as %1$s and %2$s. */
	public String getAccessibleseatingUrl(String eventTapId, String email) {
		return String.format(settings.getAccessibleseatingUrl(), eventTapId, email);
	}

	public boolean isOpenAccessibleUrlInBrowser() {
		return settings.isOpenAccessibleUrlInBrowser();
	}

	public boolean isResetPasswordEnabled() {
		return settings.isResetPasswordEnabled();
	}

	public String getPreSaleName() {
		return settings.getPreSaleName();
	}

	public String getPreSalePassword() {
		return settings.getPreSalePassword();
	}

	public List<String> getVenueDefaultPhoneNumberOverride() {
		return settings.getCustomerServiceNumbers();
	}

	public HashMap<String, String> getRegionsPhoneNumberOverride() {
		return new HashMap<String, String>(settings.getCustomerServiceNumberRegions());
	}
}
