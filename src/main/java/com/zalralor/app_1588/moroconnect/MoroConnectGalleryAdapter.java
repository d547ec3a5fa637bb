/*
 * Builds each gallery cell for the app list: a MoroConnectGalleryImageView whose icon the
 * inherited bitmapMgr loads from that row's icon URL.
 */
package com.zalralor.app_1588.moroconnect;

import android.app.Activity;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.helpers.UrlUtils;

class MoroConnectGalleryAdapter extends AbstractGalleryAdapter {
	static final String TAG = MoroConnectGalleryAdapter.class.getName();
	
	MoroConnectGalleryAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected MoroConnectGalleryImageView makeImageView(int position) { 
		MoroConnectGalleryImageView view = new MoroConnectGalleryImageView(activity);
		// The icon URL is rewritten by UrlUtils.changeDimensions to 200 by 200, and the adapter's
		// scaleType, FIT_CENTER as the gallery sets it, is passed along.
		String imageUrl = UrlUtils.changeDimensions(items.get(position).getValue(R.string.K_ICON_IMG), 200, 200);
		BitmapManager.Parameters params = new BitmapManager.Parameters(imageUrl, view.getImageView());
		params.scaleType = scaleType;
		bitmapMgr.loadBitmap(params);
		return view;
	}
}
