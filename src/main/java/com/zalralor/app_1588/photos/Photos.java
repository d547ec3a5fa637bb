/*
 * Shows a grid of photos for a category, a tour show or a photocards gallery, choosing the service
 * URL from the "initiator" extra. onCreate sets up PhotosGridAdapter with a shared PhotosHelper,
 * then getPhotos starts the request. onDataReady accepts a TourPhotosModel or a PhotosModel and
 * posts photosReady, or error if no photos came back. Tapping a locked item starts ContentUnlock
 * for a result, and an ITEM_UNLOCKED result refreshes the helper and redraws the grid. Unlocked
 * items open PhotosGallery with guid, initiator, showId and categoryId.
 */
package com.zalralor.app_1588.photos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.ContentUnlock;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.tour.TourPhotosModel;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class Photos extends AbstractActivityII implements AdapterView.OnItemClickListener {

	public static final String TAG = Photos.class.getName();
	
	private PhotosHelper helper;
	private PhotosGridAdapter gridAdapter;
	private List<DataRow> photos = new ArrayList<DataRow>();
	private String initiator;
	private MediaPlayerLayout mediaPlayer;
	private GridView gridView;
	private RelativeLayout progress;
	private String showId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos);

		// title is inherited. An empty title falls back to the "photos" string.
		title = Utils.isEmpty(title) ? getString(R.string.photos) : title;

		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		    
		helper = new PhotosHelper();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
    	mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    	
    	gridAdapter = new PhotosGridAdapter(this, helper);
    	// The adapter runs this callback to hide the progress view once it has finished with the
    	// photos.
    	gridAdapter.setPhotosFinishedCallback(photosFinished);
    	
    	gridView = (GridView) findViewById(R.id.photos_grid);
    	gridView.setHorizontalSpacing(PhotosGridAdapter.HORIZONTAL_SPACING);
    	gridView.setVerticalSpacing(PhotosGridAdapter.VERTICAL_SPACING);
    	gridView.setOnItemClickListener(this);

    	gridView.setAdapter(gridAdapter);
    	setGridProperties();
    	
    	// Without extras, initiator and showId stay null, so getPhotos uses the default category
    	// URL.
    	if(extras != null){
    		initiator = extras.getString(IntentExtras.get("initiator"));
    		showId = extras.getString(IntentExtras.get("showId"));
    	}
    	
    	getPhotos();
	}

	
	private void getPhotos() {
		progress.setVisibility(View.VISIBLE);
		String type = "Photos";
		
		// "TourPhotos" loads by showId with type "TourPhotos". "PhotocardsGallery", sent by the
		// gallery's menu item, uses the photocards-gallery URL. Any other value, including null,
		// uses getPhotosUrl(categoryId).
		if (Utils.isEqual(initiator, "TourPhotos")){
			serviceUrl = confMan.getTourPhotosUrl(showId);
			type = "TourPhotos";
		} else if (Utils.isEqual(initiator, "PhotocardsGallery")){
			serviceUrl = confMan.getPhotocardsGalleryUrl(categoryId);
			type = "Photos";
		} else {
			serviceUrl = confMan.getPhotosUrl(categoryId);
		}
		
		DataAccess.newInstance().getData(serviceUrl, type, this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.cleanup();
	}

	/**
	 * After rotation it reapplies the column count and orientation, then forces the grid to
	 * rebuild its cells.
	 */
	@Override
	protected void handleConfigurationChange() {
		if (gridView != null) {
			setGridProperties();
			gridAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		}
	}
	
	
	@SuppressLint("NewApi")
	private void setGridProperties(){
		if (Utils.isLandscapeMode()){
			gridView.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_HORIZONTAL);
		} else {
			gridView.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
		}
		
		// The adapter gets the current orientation so it can size its cells for it.
		gridAdapter.setOrientation(Utils.getScreenOrientation()); 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes the list that onDataReady stored.
		DataRow row = photos.get(position);
		if (helper.isLocked(row))
			handleLockedItem(row);
		else {
			Intent intent = new Intent(context, PhotosGallery.class);
			
			if (Utils.isEqual(initiator, "TourPhotos")){
				intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
			} else {
				intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
			}
			
			intent.putExtra(IntentExtras.get("initiator"), initiator);	
			intent.putExtra(IntentExtras.get("showId"), showId);	
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			startActivity(intent);
		}
	}

	public void handleLockedItem(DataRow row) {
		String lockType = row.getValue(R.string.K_UNLOCK_METHOD);
		// With no unlock method on the row, "qr" is used.
		if(Utils.isEmpty(lockType)){
			lockType = "qr";
		}
		Context appCtx = App.get();
		Intent intent = new Intent(appCtx, ContentUnlock.class);
		
		populateIntent(intent, row, lockType);

		// The whole row is sent along with the individual fields from populateIntent.
		intent.putExtra(IntentExtras.get("dataRow"), row);
		startActivityForResult(intent, RequestCodes.UNLOCK);
	}
	
	private void populateIntent(Intent intent, DataRow row, String lockType){
		intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_CAPTION));
		intent.putExtra(IntentExtras.get("image"), row.getValue(R.string.K_THUMBNAIL));
		intent.putExtra(IntentExtras.get("groupId"), row.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra(IntentExtras.get("lockType"), lockType);
		intent.putExtra(IntentExtras.get("section"), "Photos");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. Any request that returns ITEM_UNLOCKED refreshes the
		// unlock state and redraws the grid.
		if (resultCode == ResultCodes.ITEM_UNLOCKED) {
			helper.refreshContentManager();
			gridAdapter.notifyDataSetChanged();
		}
	}

	private Runnable photosFinished = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable photosReady = new Runnable() {
		public void run() {
			gridAdapter.setItems(photos);
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// Any other data type leaves photos as it was, for example the initial empty list, which
		// then posts error.
		if (data instanceof TourPhotosModel) {
			TourPhotosModel dataModel = (TourPhotosModel) data;
			photos = dataModel.getData();
		} else if (data instanceof PhotosModel) {
			PhotosModel dataModel = (PhotosModel) data;
			photos = dataModel.getData();
		}
		if (!Utils.isEmpty(photos)) {
			handler.post(photosReady);
		} else {
			handler.post(error);
		}
	}

}
