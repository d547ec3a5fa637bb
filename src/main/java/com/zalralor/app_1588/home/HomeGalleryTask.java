/*
 * Downloads the home gallery feed and turns it into the on-screen gallery. execute asks DataAccess
 * for the home pictures URL; the listener receives a HomeModel, copies its rows into homePhotos
 * and schedules the optional action modal once its image is cached. It then saves the golden
 * ticket id to preferences and posts initHomeStrategy to the main-looper handler so views are
 * built on the UI thread.
 */
package com.zalralor.app_1588.home;

import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.Keys;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class HomeGalleryTask extends HomeTaskAbstract {
	static final String TAG = HomeGalleryTask.class.getName();
	/**
	 * Cleared and refilled on each data delivery, then handed to the chosen strategy.
	 */
	private List<DataRow> homePhotos;
	private DataRow actionModalRow;

	HomeGalleryTask(AbstractActivityII activity) {
		super(activity);
		this.homePhotos = new ArrayList<DataRow>();
	}

	/**
	 * Retrieve images for the home gallery
	 */
	@Override
	public void execute() {
		Log.i(TAG, String.format("Retrieving home gallery..."));
		DataAccess.newInstance().getData(
				confMan.getHomePicturesUrl(), "Home", new OnGalleryDataReadyListener());
	}

	/**
	 * Time to init the visual gallery
	 */
	private void initHomeStrategy() {
		int size = homePhotos.size();

		// An empty feed builds no gallery.
		if (size > 0) {
			String style = confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default");
			IHomeStrategy homeStrategy;

			/*
			 * 'infinite' a dot based slideshow that slides from photo to photo, but animates
			 * the transition.
			 */
			if (style.equalsIgnoreCase("default") || size == 1) {
				homeStrategy = new InfiniteGalleryStrategy(activity, homePhotos);
			} else if (style.equalsIgnoreCase("coverflow") && confMan.isCore()) {
				homeStrategy = new CoverFlowStrategy(activity, homePhotos);
			} else if (style.equals(Keys.get(R.string.K_SLIDESHOW))) {
				homeStrategy = new SlideShowStrategy(activity, homePhotos);
			} else {
				homeStrategy = new InfiniteGalleryStrategy(activity, homePhotos);
			}
			homeStrategy.init();
		}
	}

	private void processActionModal() {
		// Shows the modal three seconds later on the main looper.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ActionModalDialog dialog = new ActionModalDialog(activity, R.style.MoroActionModalDialogStyle);
				dialog.init(actionModalRow);
				dialog.show();
			}
		}, 3000L);
	}

    /**
     * If data was successfully retrieved, get the view going...
     */
    private class OnGalleryDataReadyListener extends OnDataReadyAdapter {

		@Override
		public void onDataReady(Object data) {
			HomeModel dataModel = (HomeModel) data;
			ImageAccess images  = ImageAccess.get();

			homePhotos.clear();
			homePhotos.addAll(dataModel.getData());
			actionModalRow = dataModel.getModalDataRow();

			// Shown only if ContentManager has no view recorded for its id; the image must be
			// cached first, so a missing one is fetched and the modal is scheduled from the
			// completion callback.
			if (actionModalRow != null && ! ContentManager.newInstance().hasBeenViewed(actionModalRow.getValue(R.string.K_ID))) {
				final String url = actionModalRow.getValue(R.string.K_ONE_X);

				if (ImageAccess.exists(url)) {
					processActionModal();
				} else {
					images.put(url, true, new Runnable() {
						@Override
						public void run() {
							processActionModal();
						}
					});
				}
			}
			String goldenTicketId = dataModel.getGoldenTicketId();
			// Written on every delivery, so the preference always holds the latest feed's value.
			prefMan.setString("golden_ticket", goldenTicketId);

			handler.post(new Runnable() {
				@Override
				public void run() {
					initHomeStrategy();
				}
			});
        }

		@Override
		public void onDataError(Exception error) {
			Log.d(TAG, "", error);
		}
	}
}
