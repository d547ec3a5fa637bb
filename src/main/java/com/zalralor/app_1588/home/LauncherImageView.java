/*
 * Loads a navigation button image from a URL through the Home activity's navigation bitmap
 * manager. 250 ms after each load it checks whether a drawable was set, then retries or falls back
 * to a default resource. The context must be a Home.
 */
package com.zalralor.app_1588.home;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.Strings;

public class LauncherImageView extends ImageView {

	public static final String TAG = LauncherImageView.class.getName();

	private int defaultImageResId, attempts;
	
	private String url;
	
	private static final int MAX_ATTEMPTS = 5;
	
	private Handler handler;
	
	
	public LauncherImageView(Context activity, AttributeSet attrs) {
		super(activity, attrs);
		handler = new Handler();
		// Number of the current load; verifyImage compares it with MAX_ATTEMPTS.
		attempts = 1;
	}
	
	public void setImageUrl(String url){

		this.url = url;
		BitmapManager.Parameters params = new BitmapManager.Parameters(url, this);
		params.strongReference = true;
		params.setImageEagerly = true;
		params.fadeImageIn = false;
		params.imageFinished = new Runnable(){

			@Override
			public void run() {
				handler.postDelayed(verifyImage, 250);
			}
		};
		Home home = (Home) getContext();
		home.getNavigationBitmapMgr().loadBitmap(params);

	}
	
	public void setDefaultImageResId(int resId){

		defaultImageResId = resId;
	}
	
	
	/**
	 * Verifies that the image was set; if not, retries the load or falls back to the default icon.
	 */
	private Runnable verifyImage = new Runnable(){

		@Override
		public void run() {
			
			if(getDrawable() == null){

				// attempts is 1 to 5 before each retry, so five retries happen. On the sixth empty
				// check the view falls back to the default icon, but only if an id above 0 was
				// set.
				if(attempts++ <= MAX_ATTEMPTS){
				
					Log.i(TAG, Strings.build("Retrying home button icon; url:", LauncherImageView.this.url));
					setImageUrl(url);
					
				}else{
					
					Log.e(TAG, "Navigation button icon failed");
					if(defaultImageResId > 0){
						Log.i(TAG, "Using default section icon");
						setImageResource(defaultImageResId);
					}
				}
				
			}else if(attempts > 1){

				Log.i(TAG, "Nav button icon/drawable NOT NULL on attempt #"+String.valueOf(attempts));
			
			}

		}  
	};
	
}
