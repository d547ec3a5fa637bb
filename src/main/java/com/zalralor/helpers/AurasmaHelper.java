package com.zalralor.helpers;

import android.content.Context;
import android.widget.Toast;

import com.zalralor.app_1588.R;

/***************************************************************************
 * Aurasma support is not available; shows a notice to the user instead.
 * 
 **************************************************************************/
public class AurasmaHelper {

	/** class name */
	public static final String TAG = AurasmaHelper.class.getName();
	
	/**
	 * Only shows the no_aurasma notice as a long toast; nothing is launched.
	 */
	public static void startAurasma(Context context) {
		MoroToast.makeText(R.string.no_aurasma, Toast.LENGTH_LONG);
	}
	
}
