/*
 * Shows one image full-screen with zoom enabled. onCreate reads the "thumbnail" intent extra and
 * fetches the bitmap through ImageAccess on an AsyncTask. When the task finishes, it puts the
 * bitmap into the TouchImageView and hides the spinner. The bitmap is kept in a field so onDestroy
 * can recycle it.
 */
package com.zalralor.app_1588;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.views.TouchImageView;

/**
 * Job: Displays a scalable image.
 * 
 */
public class ImageDetail extends AbstractActivityII {

	/* ********* */
	/* CONSTANTS */

	public static final String TAG = ImageDetail.class.getName();

	/* ************** */
	/* INSTANCE FIELDS */
	private RelativeLayout progress;
	private Bitmap imageBitmap;

	private String playCount;

	private TextView caption;
	private TouchImageView imageView;

	/* ************* */
	/* STATE METHODS */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_image_view_container);
		hideActionBar();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		imageView = (TouchImageView) findViewById(R.id.imageView);
		imageView.setZoomEnabled(true);
		new GetImageTask()
				.execute(extras.getString(IntentExtras.get("thumbnail")));
	}

	@Override
	public void onDestroy() {
		// Only a bitmap that loaded successfully is held here, so recycling happens only then.
		if (imageBitmap != null)
			imageBitmap.recycle();
		super.onDestroy();
	}

	private class GetImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return ImageAccess.get().getImage(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the image empty, but the spinner is still hidden.
			if (result != null) {
				imageBitmap = result;
				imageView.setImageBitmap(imageBitmap);
			}
			progress.setVisibility(View.GONE);
		}

	}
}
