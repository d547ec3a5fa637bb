/*
 * Holds the drawable ids the adapters here alternate between to stripe rows when no custom theme
 * is active.
 */
package com.obrenor.mobile.android.library.checkout.resource;

import com.obrenor.mobile.android.library.R;

public class TmBackgroundResource {

	public static final int BG_ODD = R.drawable.tm_bg_alternating_odd;
	public static final int BG_EVEN = R.drawable.tm_bg_alternating_even;

}
