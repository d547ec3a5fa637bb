/*
 * Adapts photocard rows to grid cells showing locally cached thumbnails. setItems stores the rows
 * and starts a background thread that resolves each row's thumbnail URL to a path through
 * ImageAccess. It then posts to the UI handler three steps in order: swap in the path list, notify
 * the grid and hide the progress view, and run the optional callback. The count comes from the
 * path list, not the rows, so the grid stays empty until the worker's result is installed.
 */
package com.zalralor.app_1588.photos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsGridAdapter extends BaseAdapter  {
	
	public static final String TAG = PhotocardsGridAdapter.class.getName();
	/**
	 * Column counts that PhotocardsGallery applies to the grid: 2 in portrait and 3 in landscape.
	 */
	public final static int PHOTOS_GRID_COL = 2;
	public final static int PHOTOS_GRID_COL_HOR = 3;
	
	private List<DataRow> photos = new ArrayList<DataRow>();
	private List<String> cachedBitmapPath = new ArrayList<String>();
	private RelativeLayout progress;
	private Runnable callback;
	private Context context;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the adapter, so posts
	 * from the worker thread run there.
	 */
	private Handler handler =  new Handler();
	
	
	
	public PhotocardsGridAdapter(Context context, Runnable callback, RelativeLayout progress){
		this.context = context;
		this.callback = callback;
		this.progress = progress;
		
		// The check runs after the fields are assigned, but any null still makes construction
		// fail.
		if(context == null || progress == null){
			throw new RuntimeException("The params 'progress' and 'context' cannot be null.");
		}
	}
	
	
	
	@Override
	public int getCount() {
		// Stays 0 until setItems' posted swap installs the path list.
		return cachedBitmapPath.size();
	}


	@Override
	public Object getItem(int position) {
		Object o = null;
		
		// An out-of-range position returns null instead of throwing.
		try{ 
			o = cachedBitmapPath.get(position);
		} catch (Exception e) {
		}
		
		return o;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		View view = null;
				
		// With no rows, a bare TextView is returned. The reuse check below skips TextViews so such
		// a placeholder is never cast to RelativeLayout.
		if(photos.isEmpty()){
			view = new TextView(context);
		} else {
			ImageView iv;
			
			if(row != null && !(row instanceof TextView)){
				view = (RelativeLayout) row;
				iv = (ImageView) ((RelativeLayout) view).getChildAt(0);
				iv.setImageBitmap(null);
				
			} else {
				iv = new ImageView(context);
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setBackgroundColor(Color.argb(100, 0, 0, 0));
				
				RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				imageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				imageLp.addRule(RelativeLayout.CENTER_VERTICAL);
				iv.setLayoutParams(imageLp);
				
				view = new RelativeLayout(context);
				((RelativeLayout) view).addView(iv);
				
				AbsListView.LayoutParams gridLp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
			
				view.setLayoutParams(gridLp);
				// Keeps each cell at least 200 by 200 pixels, even before its image is laid out.
				view.setMinimumHeight(200);
				view.setMinimumWidth(200);
			}
			
			// The bitmap is loaded from its cached path on every getView call, on the calling
			// thread.
			BitmapDrawable bDrawable = new BitmapDrawable(App.get().getResources(), 
					ImageAccess.getImageByPath(cachedBitmapPath.get(position)));
			iv.setImageDrawable(bDrawable);
		}
		
		return view;
	}
	
	
	
	public void setItems(final List<DataRow> photos){
		// The rows change right away, but the path list and count change only when the worker's
		// posted swap runs.
		this.photos = photos;
		ThreadFactory.newThread(
			new Runnable() {
				@Override
				public void run() {
					final List<String> paths = new ArrayList<String>();
	
					// One path per row, in row order, so path index i lines up with row i and with
					// the gallery's click position.
					for(int i = 0; i < PhotocardsGridAdapter.this.photos.size(); i++){
						// Reads the thumbnail URL that PhotocardsModel added to each card's urls.
						String thumb = ImageAccess.getImagePath(photos.get(i)
								.getChild(R.string.K_IMAGE).getChild(R.string.K_URLS)
								.getValue(R.string.K_THUMBNAIL));
						
						paths.add(thumb);
					}
					// The swap is posted so the list read by getCount and getView is only replaced
					// on the handler's thread.
					handler.post(new Runnable() {
						public void run() {
							cachedBitmapPath = paths;
						}
					});
					// The handler runs posts in order, so the notify already sees the new paths.
					handler.post(allImagesReady);
					if(callback != null){
						handler.post(callback);
					}
				}
			},
			Strings.build(new String[]{TAG, "->", "setItems()"})
		).start();
	}
	
	
	
	private Runnable allImagesReady = new Runnable() {
		public void run() {
			notifyDataSetChanged();
			progress.setVisibility(View.GONE);
		}
	};
	
}
