/*
 * Base adapter for a cover-flow gallery: holds a list of DataRow items, a BitmapManager for
 * loading images, reflection settings and a fit box taken from CoverFlow.DEFAULT_SIZE. Subclasses
 * supply getView and use these fields; setItems and clearItems refresh the list and notify
 * observers, and destroy releases the loader.
 */
package com.zalralor.coverflow;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCoverFlowAdapter extends BaseAdapter {

	public static final String TAG_ABSTRACT_CF_ADAPTER = AbstractCoverFlowAdapter.class.getName();
	
	protected List<DataRow> items;
	
	protected BitmapManager bitmapMgr;
	
	protected Activity activity;
	protected boolean reflection = true;
	
	protected float reflectionPercent = 0.33f;
	
	protected int fitInY = CoverFlow.DEFAULT_SIZE.y, fitInX = CoverFlow.DEFAULT_SIZE.x;
	
	protected Drawable defaultImage;
	
	public AbstractCoverFlowAdapter(Activity activity) {
		super();
		this.items = new ArrayList<DataRow>();
		this.activity = activity;
		this.bitmapMgr = new BitmapManager(getClass().getSimpleName());
		// With retries off, once a URL has failed, later loadBitmap calls for it are skipped.
		bitmapMgr.setAllowRetries(false);
		defaultImage = App.get().getResources().getDrawable(R.drawable.default_image);				
	}
		
	public void setReflection(boolean reflection) {
		this.reflection = reflection;
	}

	public void setReflectionPercent(float reflectionPercent) {
		this.reflectionPercent = reflectionPercent;
	}

	public void setItems(List<DataRow> newItems) {
		items.clear();
		// Copies into the adapter's own list, so later changes to the caller's list don't affect
		// the adapter.
		items.addAll(newItems);
		notifyDataSetChanged();
	}
	
	public void clearItems(){
		items.clear();
		notifyDataSetChanged();		
	}
	
	public void destroy() {
		if (bitmapMgr != null) {
			// Nulling the field makes a second destroy call a no-op.
			bitmapMgr.destroy();
			bitmapMgr = null;
		}	
	}	
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}	

}
