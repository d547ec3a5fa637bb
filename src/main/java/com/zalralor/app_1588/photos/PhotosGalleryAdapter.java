/*
 * Builds the full-size gallery pages for photo rows. For each position it picks one of two views:
 * a normal view whose bitmap the inherited bitmap manager loads, or a locked view that dims the
 * photo under a dark overlay and centers a lock image. The items, urlKey, scaleType, activity,
 * bitmapMgr and currentView members come from the superclass. handleLockedItem packs the row's
 * fields into an intent and starts the unlock screen under the UNLOCK request code, so the result
 * comes back to the hosting activity.
 */
package com.zalralor.app_1588.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zalralor.app_1588.ContentUnlock;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.GalleryImageView;

public class PhotosGalleryAdapter extends AbstractGalleryAdapter {

	public static final String TAG = PhotosGalleryAdapter.class.getName();
	
	private PhotosHelper helper;
	/**
	 * Lock drawable, loaded from resources the first time a locked view is built and reused for
	 * every later locked view.
	 */
	private BitmapDrawable lockIcon;
	
	public PhotosGalleryAdapter(Activity activity, PhotosHelper helper) {
		super(activity);
		this.helper = helper;
	}

	@Override
	protected GalleryImageView makeImageView(int i) {
		GalleryImageView view;
		// Lock state is asked of the helper each time a view is built, so an unlocked row gets the
		// normal view the next time its page is made.
		if (helper.isLocked(items.get(i)))
			view = makeLockedView(i);
		else {
			view = new GalleryImageView(activity);
			
			DataRow item = items.get(i);
			String url = item.getValue(urlKey);
			
			BitmapManager.Parameters params = new BitmapManager.Parameters(url, view.getImageView());
			params.scaleType = scaleType;
			params.fadeImageIn = false;
			// The final copy lets the anonymous Runnable capture the view; the progress indicator
			// stays visible until the loader runs imageFinished.
			final GalleryImageView loadedView = view;
	        params.imageFinished = new Runnable() {
	            public void run() {
	            	loadedView.setProgressVisibility(View.GONE);
	            }
	        };
			bitmapMgr.loadBitmap(params);
		}
		
		
		return view;
		
	}

	@SuppressWarnings("deprecation")
	private GalleryImageView makeLockedView(int i) {
		GalleryImageView view = new GalleryImageView(activity);
		// Progress is hidden at once because no imageFinished callback is set here and the overlay
		// covers the image anyway.
		view.setProgressVisibility(View.GONE);
		DataRow photo = items.get(i);
		BitmapManager.Parameters params = new BitmapManager.Parameters(
				photo.getValue(urlKey), view.getImageView());
		params.scaleType = scaleType;
		bitmapMgr.loadBitmap(params);
		
		
		// Make semi-opaque rectangle
		ShapeDrawable background = new ShapeDrawable(new RectShape());
		background.getPaint().setColor(Color.BLACK);
		// An alpha of 245 out of 255 makes the black rectangle hide nearly all of the photo
		// beneath it.
		background.setAlpha(PhotosModel.LOCKED_PHOTO_ALPHA);
		RelativeLayout secondaryview = new RelativeLayout(activity);
		LayoutParams viewParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		viewParams.setMargins(0, 0, 0, 0);
		secondaryview.setLayoutParams(viewParams);
		secondaryview.setBackgroundDrawable(background);
		view.addView(secondaryview);
		
		// Place lock centered and size it
		ImageView lockImageView = new ImageView(activity);
		// The lock image is 125 by 250 raw pixels, not scaled for screen density.
		LayoutParams lockLayout = 
				new LayoutParams(
						125, 
						250);
		
		lockLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		lockImageView.setLayoutParams(lockLayout);
		if (lockIcon == null)
			lockIcon = (BitmapDrawable)
					App.get().getResources().getDrawable(R.drawable.lock);
			
		lockImageView.setImageDrawable(lockIcon);
		view.addView(lockImageView);
		// Overwrites the caption on the shared row itself, so later reads of K_CAPTION, including
		// the title that populateIntent sends, get the locked text.
		photo.updateValue(R.string.K_CAPTION, App.get().getString(R.string.item_locked));
		return view;
	}
	
	void handleLockedItem(DataRow row) {
        String lockType = row.getValue(R.string.K_UNLOCK_METHOD);
        // A missing or empty unlock method falls back to "qr".
        if (Utils.isEmpty(lockType)) lockType = "qr";
        
        Context context = App.get();
        Intent intent = new Intent(context, ContentUnlock.class);
        populateIntent(intent, row, lockType);
        // The whole row also travels as an extra, which putExtra accepts only because DataRow is
        // serializable or parcelable.
        intent.putExtra(IntentExtras.get("dataRow"), row);
        activity.startActivityForResult(intent, RequestCodes.UNLOCK);
	}
	
	private void populateIntent(Intent intent, DataRow row, String lockType) {
        intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
        intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_CAPTION));
        intent.putExtra(IntentExtras.get("image"), row.getValue(R.string.K_THUMBNAIL));
        intent.putExtra(IntentExtras.get("groupId"), row.getValue(R.string.K_UNLOCK_GROUP_ID));
        intent.putExtra(IntentExtras.get("lockType"), lockType);
        // The section extra is fixed to "Photos" for every unlock started from this adapter.
        intent.putExtra(IntentExtras.get("section"), "Photos");
	}

	@Override
	public GalleryImageView getCurrentView() {
		// The cast assumes the superclass stored a GalleryImageView as the current view.
		return (GalleryImageView)this.currentView;
	}

}
