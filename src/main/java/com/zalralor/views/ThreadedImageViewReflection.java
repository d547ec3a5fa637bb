/*
 * An ImageView that fetches a bitmap by URL on a worker thread, then on the handler's thread
 * replaces it with GraphicsHelper.makeRefelctedImageView output using the gap and
 * reflectionPercent fields. It falls back to default_image when that call returns null.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.zalralor.app_1588.R;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;

public class ThreadedImageViewReflection extends ImageView {

	public static final String TAG = ThreadedImageViewReflection.class.getName();

	private Bitmap bitmap;
	private String url;
	private Handler handler = new Handler();
	private int gap = 2;
	private float reflectionPercent = .33f;
	private boolean useCoverFlowParams;
	
	public ThreadedImageViewReflection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThreadedImageViewReflection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThreadedImageViewReflection(Context context) {
		super(context);
	}

	public void setImageUrl(String url) {
		this.url = url;
		final String requestUrl = url;
		
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final Bitmap loaded = ImageAccess.get().
					getImage(requestUrl);
				
				handler.post(new Runnable() {
					public void run() {
						// Drops the result when url has since been replaced by a later setImageUrl
						// call, so an older, slower load cannot overwrite a newer one.
						if (requestUrl != ThreadedImageViewReflection.this.url)
							return;
						bitmap = loaded;
						imageReady.run();
					}
				});
			}
		}, Strings.build(new String[]{TAG, "->", "setImageUrl()"})).start();
	}

	
	private Runnable imageReady = new Runnable(){
		public void run() {
			try {
				
				// The field now holds the reflected bitmap, not the fetched one.
				bitmap = GraphicsHelper.makeRefelctedImageView(bitmap, gap, reflectionPercent);
				if(bitmap != null){
					// When useCoverFlowParams is set, the layout parameters take the reflected
					// bitmap's own width and height, so the image and its reflection are laid out
					// together.
					if(useCoverFlowParams)
						setLayoutParams(new CoverFlow.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
					setImageBitmap(bitmap);
					
				}else{
					setImageDrawable(getResources().getDrawable(R.drawable.default_image));
				}
			} catch (Exception e) {
				// Any failure is only logged, and the view keeps whatever image it showed before.
				Log.e(TAG, "", e);
			}
		}
	};
}
