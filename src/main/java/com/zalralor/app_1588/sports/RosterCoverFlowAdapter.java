/*
 * Supplies the roster cover flow's views, each a RelativeLayout with the headshot ImageView at
 * child 0 and a frame ImageView at child 1. getView asks the inherited bitmapMgr to load the
 * headshot URL, with sizeProfileImage as the pre-cache step that scales the bitmap down to
 * CoverFlow.DEFAULT_SIZE, and a finish step that sizes container, image and frame around the
 * fitted bitmap. One frame drawable is shared by all views.
 */
package com.zalralor.app_1588.sports;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.coverflow.AbstractCoverFlowAdapter;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;

public class RosterCoverFlowAdapter extends AbstractCoverFlowAdapter {

	public static final String TAG = RosterCoverFlowAdapter.class.getSimpleName();

	private BitmapDrawable frame;

	public RosterCoverFlowAdapter(Activity activity) {
		super(activity);

		initDrawables();
	}

	
	@Override
	public View getView(int position, View cf, ViewGroup parent) {
		// Reuses the recycled view when one is passed in; otherwise builds a new container.
		RelativeLayout rl = (RelativeLayout) cf;
		
		if (rl == null) {
			rl = makeView();
		}
		// A final copy is needed because rl may be reassigned above and the Runnable below can
		// only capture an effectively final local.
		final RelativeLayout containerView = rl;

		String url = items.get(position).getValue(R.string.K_HEADSHOT);
		final BitmapManager.Parameters params = new BitmapManager.Parameters(url, rl.getChildAt(0));

		params.scaleType = null;
		params.preCacheRunnable = new Runnable() {
			@Override
			public void run() {
				sizeProfileImage(params);
			}
		};

		params.imageFinished = new Runnable() {
			@Override
			public void run() {
				Bitmap bm = params.bitmap;
				if (bm != null) {
					Point size =
							UrlUtils.calculateMaxFit(bm.getWidth(), bm.getHeight(), fitInX, fitInY);

					// The container is the fitted image plus a margin, e.g. a fitted size of 100
					// by 150 gives 100 + pix(25) wide and 150 + pix(20) high; the frame is
					// stretched to the same size and the image centred in it.
					final int containerX = size.x + Utils.pix(25);
					final int containerY = size.y + Utils.pix(20);

					containerView.setLayoutParams(new CoverFlow.LayoutParams(containerX, containerY));

					ImageView imageView = (ImageView) containerView.getChildAt(0);
				
					RelativeLayout.LayoutParams imageViewLp = new RelativeLayout.LayoutParams(size.x, size.y);
					imageViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(imageViewLp);
					
					ImageView frameView = (ImageView) containerView.getChildAt(1);
					frameView.setImageDrawable(frame);
					frameView.setLayoutParams(new RelativeLayout.LayoutParams(containerX, containerY));
					
				}
			}
		};

		bitmapMgr.loadBitmap(params);

		return rl;
	}
	

	private RelativeLayout makeView() {

		RelativeLayout rl = new RelativeLayout(activity);
		
		ImageView profileView = new ImageView(activity);
		// Child order matters: getView reads the image at index 0 and the frame at index 1, and
		// the later child is drawn over the image.
		rl.addView(profileView);

		ImageView frameView = new ImageView(activity);
		rl.addView(frameView);
		
		return rl;
	}

	private void sizeProfileImage(BitmapManager.Parameters params) {
		if (params.bitmap != null) {
			Point size =
					UrlUtils.calculateMaxFit(params.bitmap.getWidth(), params.bitmap.getHeight(),
							CoverFlow.DEFAULT_SIZE.x, CoverFlow.DEFAULT_SIZE.y);

			// Skipped when there is no bitmap; the scaled copy is made before the original is
			// recycled, since recycling first would leave nothing to scale from.
			Bitmap bm = GraphicsHelper.getScaledBitmap(params.bitmap, size.x, size.y);
			params.bitmap.recycle(); // original bitmap is replaced by the scaled one
			params.bitmap = bm;
		}
	}

	@SuppressWarnings("deprecation")
	private void initDrawables() {

		frame = (BitmapDrawable) App.get().getResources().getDrawable(R.drawable.roster_frame);

	}

}
