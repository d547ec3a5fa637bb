package com.obrenor.mobile.android.library.checkout;

import android.content.Context;

import com.obrenor.app.model.Country;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.tmcheckout.resource.AbstractCategoryResource;

/**
 * The host application's configuration of the checkout library: its context, category art and postcode
 * rule. The S3 settings and the country filter default to the library's own resources.
 */
public abstract class TmAbstractAppConfiguration {

	public abstract String getAppDomain();

	public abstract AbstractCategoryResource getCategoryResource();

	public abstract boolean isPostcodeValid(Country country, String postcode);

	public abstract Context getAppContext();

	public abstract void destroy();

	public S3ConfigParams getS3ConfigParams() {
		Context ctx = getAppContext();
		return new S3ConfigParams(ctx.getString(R.string.tm_s3_host_name), ctx.getString(R.string.tm_artist_bucket),
				ctx.getString(R.string.tm_event_bucket), ctx.getString(R.string.tm_message_bucket),
				ctx.getString(R.string.tm_pref_bucket), ctx.getString(R.string.tm_setlist_bucket),
				ctx.getString(R.string.tm_user_bucket));
	}

	/**
	 * @return the ids of the countries offered in the country lists, or null for every country TAP returns.
	 */
	public int[] getAvailableCountry() {
		return null;
	}
}
