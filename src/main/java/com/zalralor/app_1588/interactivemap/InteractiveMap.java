/*
 * Activity that only tells the user the feature is not supported, with a long toast during
 * onCreate, and then closes itself straight away with finish().
 */
package com.zalralor.app_1588.interactivemap;

import android.os.Bundle;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.MoroToast;

public class InteractiveMap extends AbstractActivity {
	public static final String TAG = InteractiveMap.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_LONG);
		
		finish();
	}
}
