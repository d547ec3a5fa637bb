/*
 * Cover-flow adapter that shows one ImageView per DataRow, loading the image whose URL sits under
 * the configured key. Each view starts with the default image; the BitmapManager worker scales
 * non-moro images to the fit box and adds a reflection before caching, and once the image is
 * loaded the view is resized on the UI thread to fit the image plus its reflection.
 */
package com.zalralor.coverflow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalralor.dataaccess.BitmapManager.Parameters;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;

public class SimpleCoverFlowAdapter extends AbstractCoverFlowAdapter {
	
	
	public static final String TAG = SimpleCoverFlowAdapter.class.getName();
	
	private String imageKey;
	
	private ImageAccess images = ImageAccess.newInstance();
	
	public SimpleCoverFlowAdapter(Activity activity, String key) {
		super(activity);
		this.imageKey = key;	
		images.setMaxAttempts(1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		
		ImageView imageView = (ImageView) convertView;
		if (imageView == null)
			imageView = makeView();	
		
		final ImageView iView = imageView;

		final DataRow row = items.get(position);	
		
		final String url = row.getValue(imageKey);
	
			
		final Parameters params = new Parameters(url, imageView);
		// A null scale type makes the manager keep the view's own scale type.
		params.scaleType = null;
		
		
		// Runs on a BitmapManager worker thread after fetching and before caching, so the cached
		// bitmap already has its final size and reflection.
		params.preCacheRunnable = new Runnable() {
			
			@Override
			public void run() {
				if (!UrlUtils.isMoroImageUrl(url))
					sizeUnknownBitmap(params);
				
				Bitmap raw = params.bitmap;
				if (reflection)	 
					reflect(params);			
			
				Log.v(TAG, Strings.build(
						"coverflow raw bitmap size: width=", String.valueOf(raw.getWidth()), ", height=", String.valueOf(raw.getHeight()), 
						"; with reflection: width=", String.valueOf(params.bitmap.getWidth()), ", height=", String.valueOf(params.bitmap.getHeight())
				));
			}
		};
		
		params.imageFinished = new Runnable() {
			
			@Override
			public void run() {
				Bitmap bm = params.bitmap;
		
				// with a loaded image, resize the view to fit it (including reflection); otherwise the default image stays
				if (bm != null) {
					
					// Extra height for the reflection: with reflectionPercent 0.33 and fitInY 300
					// this adds 99, so the image must fit within fitInX by 399.
					Float reflectionAddition = new Float(reflectionPercent * fitInY);
					
					Point size = UrlUtils.calculateMaxFit(bm.getWidth(), bm.getHeight(), fitInX, fitInY + reflectionAddition.intValue());
					iView.setLayoutParams(new CoverFlow.LayoutParams(size.x, size.y));
				}
			}
		};
		
		
		bitmapMgr.loadBitmap(params);

		return imageView;
	}

	private ImageView makeView() {
		
		ImageView imageView = new ImageView(activity);
		imageView.setImageDrawable(defaultImage);	
		// New views start 20 pixels narrower and 30 shorter than the fit box until their image
		// loads.
		imageView.setLayoutParams(new CoverFlow.LayoutParams(fitInX - 20, fitInY - 30));
		return imageView;
	}
	

	private void reflect(Parameters params) {
	
		if (params.bitmap != null)
			params.bitmap = GraphicsHelper.makeRefelctedImageView(params.bitmap, 0, reflectionPercent); // gap = 0
	}
	
	private void sizeUnknownBitmap(Parameters params) {
		Bitmap bm = params.bitmap;
		if (bm != null) {
			// Scales so the bitmap fits inside fitInX by fitInY before the reflection is added.
			Point size = UrlUtils.calculateMaxFit(bm.getWidth(), bm.getHeight(), fitInX, fitInY);			
			bm = GraphicsHelper.getScaledBitmap(bm, size.x, size.y);
					
			params.bitmap.recycle();
					
			params.bitmap = bm;
			
		}	
	}
	
}
