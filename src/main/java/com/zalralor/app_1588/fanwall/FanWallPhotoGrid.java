/*
 * Shows fan wall comments as a photo grid for one sort order received in the intent, and opens the
 * photo gallery on a tap or long press. onCreate wires the adapter and calls getPhotos.
 * onDataReady posts photosReady, which hands the rows to the adapter, and the adapter's finished
 * callback ends the busy state. onDataError or an empty result posts error, which shows an empty
 * view with a button to post a comment. The host FanWall, two levels up, shows the refresh
 * indicator and is told which sub-activity is active.
 */
package com.zalralor.app_1588.fanwall;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.photos.PhotosGallery;
import com.zalralor.app_1588.photos.PhotosGridAdapter;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;

import java.util.ArrayList;
import java.util.List;

public class FanWallPhotoGrid extends AbstractActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	public static final String TAG = FanWallPhotoGrid.class.getName();
	private FanWall fanWall;
	private GridView gridView;
	private PhotosGridAdapter gridAdapter;
	private RelativeLayout progress, emptyView;
	private int sortingType;
	private List<DataRow> photos = new ArrayList<DataRow>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		// Set by FanWallPhotos for each tab; passed unchanged to getCommentsUrl and to the
		// gallery.
		sortingType = extras.getInt(IntentExtras.get("sortingType"));
		
		gridAdapter = new PhotosGridAdapter(this, new PhotosHelper());
		// The adapter runs callback when it has finished with the photos, which ends the loading
		// state.
		gridAdapter.setPhotosFinishedCallback(callback);
		gridView = (GridView) findViewById(R.id.photos_grid);
		gridView.setHorizontalSpacing(PhotosGridAdapter.HORIZONTAL_SPACING);
		gridView.setVerticalSpacing(PhotosGridAdapter.VERTICAL_SPACING);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setAdapter(gridAdapter);
		
		setColumns();
		// The grid sits in a tab of FanWallPhotos, which itself sits in FanWall, hence the
		// grandparent.
		fanWall = (FanWall) this.getParent().getParent();
		getPhotos(false);
	}
	
	/**
	 * ptr true asks for fresh data instead of going through getData. A category id that is neither
	 * empty nor "0" replaces the app id in the request.
	 */
	public void getPhotos(boolean ptr) {  
		hideEmptyView();
		operationRunning(true);
		
		String cUid = confMan.getAppId();
		if ( !Utils.isEmpty(categoryId) && !categoryId.equals("0") ) 
			cUid = categoryId;
		serviceUrl = confMan.getCommentsUrl("fanwall", cUid, "0", sortingType);
		if (ptr)
			DataAccess.newInstance().getFreshData(serviceUrl, "FanWall", this, null);
		else
			DataAccess.newInstance().getData(serviceUrl, "FanWall", this);
	}
	
	private void setColumns() {
		// Column count follows the orientation and is recomputed in onConfigurationChanged.
		if (Utils.isLandscapeMode())
			gridView.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_HORIZONTAL);
		else
			gridView.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	private Runnable error = new Runnable() {
		
		@Override
		public void run() {
			showEmptyView();
			operationRunning(false);
		}
	};
	
	private void showEmptyView() {
		// The empty view is filled and wired on first use only; later calls just show it again.
		// Its button runs the host's comment action.
		if (null == emptyView) {
			emptyView = (RelativeLayout) findViewById(R.id.container);
			
			TextView tv;
			int rgb = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			tv = (TextView) findViewById(R.id.title);
			tv.setText(getString(R.string.empty_fanwall_title));
			tv.setTextColor(rgb);
			tv = (TextView) findViewById(R.id.body);
			tv.setText(getString(R.string.empty_fanwall_body));
			tv.setTextColor(rgb);
			((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.fanwall_icon_light);
			MoroButton b = (MoroButton) findViewById(R.id.btn);
			b.setText(R.string.post_comment);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fanWall.getCommentClickListener().execute();
				}
			});
		}
		emptyView.setVisibility(View.VISIBLE);
	}
	
	private void hideEmptyView() {
		if (null != emptyView)
			emptyView.setVisibility(View.GONE);
	}
	
	@Override
	public void onDataReady(Object arg0) {
		CommentsModel dataModel = (CommentsModel) arg0;
		photos.clear();
		// The list is replaced by the model's rows, and the adapter and both click handlers then
		// index into this same list by grid position.
		photos = dataModel.getData();
		if (photos.size() > 0)
			handler.post(photosReady);
		else
			handler.post(error);
	}
	
	private Runnable photosReady = new Runnable() {
		public void run() {
			gridAdapter.setItems(photos);
		}
	};
	
	/**
	 * Marks the screen initialized after the first completed load; after that, only the host's
	 * indicator reflects loading.
	 */
	private Runnable callback = new Runnable() {
		@Override
		public void run() {
			operationRunning(false);
			initialized = true;
		}
	};
	
	private void operationRunning(boolean running) {
		if (null != fanWall)
			fanWall.setRefreshProgressVisibility(running);
		// The full-screen progress is toggled only until the first completed load; later refreshes
		// show just the host's indicator.
		if (!initialized)
			progress.setVisibility(running?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The grid position indexes photos, the same list given to the adapter.
		DataRow post = photos.get(position);
		Intent intent = new Intent(context, PhotosGallery.class);
		intent.putExtra(IntentExtras.get("guid"), post.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("categoryId"), categoryId);
		intent.putExtra(IntentExtras.get("initiator"), "FanWall");
		intent.putExtra(IntentExtras.get("sortingType"), sortingType);
		intent.putExtra(IntentExtras.get("commentId"), post.getValue(R.string.K_ID));
		intent.putExtra(IntentExtras.get("itemId"), post.getValue(R.string.K_ITEM_ID));
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Cleanup failures are only logged, so photos is still cleared and the super call still
		// runs.
		try {
			gridView.destroyDrawingCache();
			gridView.removeAllViewsInLayout();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		photos.clear();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		fanWall.setActiveSubActivity(this);
		super.onResume();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		DataRow post = photos.get(position);
		Intent intent = new Intent(context, PhotosGallery.class);
		intent.putExtra(IntentExtras.get("guid"), post.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("initiator"), "FanWall");
		intent.putExtra(IntentExtras.get("sortingType"), sortingType);
		intent.putExtra(IntentExtras.get("commentId"), post.getValue(R.string.K_ID));
		intent.putExtra(IntentExtras.get("itemId"), post.getValue(R.string.K_ITEM_ID));
		startActivity(intent);
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Skips column setup when the grid has not been built.
		if (gridView != null)
			setColumns();
	}
	
}
