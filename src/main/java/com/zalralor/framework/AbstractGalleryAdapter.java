/*
 * Supplies one image page per row of items to a gallery and leaves building each page to the
 * subclass's makeImageView. setItems replaces the rows and tells the gallery to redraw. urlKey and
 * scaleType are held for subclasses to read when they build pages, and currentView holds whatever
 * page the caller last recorded with setCurrentView.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/** Base of the gallery adapters: one image page per row, its URL under urlKey. */
public abstract class AbstractGalleryAdapter extends BaseAdapter {

	protected Activity activity;
	protected BitmapManager bitmapMgr;
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	protected String urlKey;
	protected AbstractGalleryImageView currentView;

	public AbstractGalleryAdapter(Activity activity) {
		this.activity = activity;
		// The bitmap manager is named after the concrete subclass, because getClass() is resolved
		// at run time; a subclass MyGalleryAdapter gives "MyGalleryAdapter".
		this.bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	protected abstract AbstractGalleryImageView makeImageView(int position);

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a fresh page instead of reusing one.
		return makeImageView(position);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public AbstractGalleryImageView getCurrentView() {
		return currentView;
	}

	public void setCurrentView(AbstractGalleryImageView currentView) {
		this.currentView = currentView;
	}

	public void setImageUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}

	public void setItems(List<DataRow> items) {
		// Because the list is copied, later changes to the caller's list do not reach the gallery
		// until setItems is called again.
		this.items = new ArrayList<DataRow>(items);
		notifyDataSetChanged();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}
}
