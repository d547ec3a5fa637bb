/*
 * Shows a grid of photocard thumbnails for one category, loaded asynchronously through DataAccess.
 * onCreate builds the grid and its PhotocardsGridAdapter, then calls getPhotocards, which shows
 * the progress view and starts the request with this activity as listener. The result arrives in
 * onDataReady or onDataError, which post Runnables to the inherited handler: photosReady hands the
 * card list to the adapter, and error hides the progress view and shows a lazily built empty view.
 * Tapping a card opens Photocards with that card's 1x image URL and id. The optional action bar
 * item opens Photos for the same category.
 */
package com.zalralor.app_1588.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsGallery extends AbstractActivityII implements AdapterView.OnItemClickListener {

	public static final String TAG = PhotocardsGallery.class.getName();
	
	private PhotocardsModel dataModel;
	/**
	 * Replaced by onDataReady. onItemClick indexes it by grid position, which matches because the
	 * adapter builds one thumbnail path per row in the same order.
	 */
	private List<DataRow> photos = new ArrayList<DataRow>();
	private PhotocardsGridAdapter gridAdapter;
	private MediaPlayerLayout mediaPlayer;
	private GridView gridView;
	private RelativeLayout progress;
	private EmptyView emptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photocards_gallery);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		findViewById(R.id.background_image_overlay).setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		gridView = (GridView) findViewById(R.id.photos_grid);
		gridView.setHorizontalSpacing(25);
		gridView.setVerticalSpacing(35);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setPadding(0,12,0,12);
		gridView.setOnItemClickListener(this);
		// The progress view must not be null, because the adapter constructor throws otherwise.
		// The adapter also hides this view once the thumbnails are ready.
		gridAdapter = new PhotocardsGridAdapter(this, null, progress);  //Pass a callback to this constructor if needed
		gridView.setAdapter(gridAdapter);

		// Runs after the adapter is attached. It picks 3 columns in landscape and 2 in portrait
		// from the adapter constants.
		setNumColumns();

		getPhotocards();
	}	
	
	
	private void getPhotocards(){
		progress.setVisibility(View.VISIBLE);

		// serviceUrl and categoryId are inherited fields, so categoryId must already be set by the
		// superclass before onCreate reaches this point.
		serviceUrl = confMan.getPhotocardsUrl(categoryId); 
		
		// The "PhotocardsGallery" type string goes with the request, and the data comes back
		// through onDataReady or onDataError.
		DataAccess.newInstance().getData(serviceUrl, "PhotocardsGallery", this);
	}
	
	
	private void setNumColumns(){
		// Guards against a configuration change arriving before onCreate has assigned the grid.
		if(gridView != null){
			if (Utils.isLandscapeMode()){
				gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL_HOR);
			} else {
				gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL);
			}
		}
	}
	
	
	@Override
	protected String getBackgroundImageUrl(){
		return	ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
	}



	@Override
	protected void handleConfigurationChange() {
		setNumColumns();
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a camera, the card is not opened and only a short toast is shown.
		if (Utils.isCameraAvailable()){
			DataRow photo = photos.get(position);
			Intent intent = new Intent(context, Photocards.class);
			// Walks image, then urls, then the 1x entry. A card missing any of these levels fails
			// here.
			intent.putExtra(IntentExtras.get("url"), photo.getChild(R.string.K_IMAGE).getChild(R.string.K_URLS).getValue(R.string.K_ONE_X));
			intent.putExtra(IntentExtras.get("id"), photo.getValue(R.string.K_ID));
			startActivity(intent);
		} else {
			MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
		}
	}

	
	
	private void showEmptyView(){
		// Built and added to the container only once. Later errors only make it visible again, so
		// repeated failures never stack duplicate views.
		if (emptyView == null){
			emptyView = new EmptyView(this);
			emptyView.setTitle(getString(R.string.empty_photocards_title));
			emptyView.setBody(getString(R.string.empty_photocards_desc));
			emptyView.setIcon(R.drawable.photos_icon_light);
			emptyView.init();
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_TOP, R.id.background_image);
			
			((RelativeLayout) findViewById(R.id.empty_view_container)).addView(emptyView, lp);
		}
		emptyView.setVisibility(View.VISIBLE);
	}	

	
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			showEmptyView();
		}
	};
	
	
	
	/**
	 * Reads the photos field when it runs, so it passes the list that onDataReady stored before
	 * posting it.
	 */
	private Runnable photosReady = new Runnable() {
		public void run() {
			gridAdapter.setItems(photos);
		}
	};
	

	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}



	@Override
	public void onDataReady(Object data) {
		// Assumes the loader returns a PhotocardsModel, and any other type fails this cast.
		dataModel = (PhotocardsModel) data;
		photos = dataModel.getCards();
		// An empty card list is handled like a failed load, which shows the empty view instead of
		// an empty grid.
		if (!Utils.isEmpty(photos)){
			handler.post(photosReady);
		} else {
			handler.post(error);
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The gallery shortcut is added only when this debug flag is on. Otherwise the menu is
		// left to the superclass.
		if (Debug.SOCIAL_ENABLED){
			GalleryActionListener listener = new GalleryActionListener();
			
			// The item title is empty because the TextView set below is what appears, and it
			// shares the same listener.
			MoroMenuItem moroMenuItem = new MoroMenuItem("", null, listener);
			
			TextView textView = new TextView(this);
			textView = ViewBuilder.actionBarText(textView);
			textView.setText(R.string.gallery);
			textView.setOnClickListener(listener);
			moroMenuItem.setView(textView);
			menuHelper.addMenuOption(menu, moroMenuItem);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	
	/**
	 * Opens the plain Photos screen for this activity's category and title.
	 */
	private class GalleryActionListener extends MoroActionListener {
		
		public GalleryActionListener() {
			super(PhotocardsGallery.this);
		}
		
		@Override
		public void execute() {
			Intent intent = new Intent(PhotocardsGallery.this.context, Photos.class);
			intent.putExtra(IntentExtras.get("categoryId"), PhotocardsGallery.this.categoryId);
			// Photos checks this initiator value and loads from the photocards-gallery URL instead
			// of the default photos URL.
			intent.putExtra(IntentExtras.get("initiator"), "PhotocardsGallery");
			intent.putExtra(IntentExtras.get("title"), PhotocardsGallery.this.title);
			PhotocardsGallery.this.startActivity(intent);
		}
	}
	
}
