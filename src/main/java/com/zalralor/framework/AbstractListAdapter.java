/*
 * Holds a list's rows as DataRows for a subclass that draws them, along with a layout inflater,
 * the settings singletons and an optional bitmap manager. setItems and clearItems change the rows
 * and tell the list to redraw. destroy stops the row images, and row clicks reach the empty
 * onItemClick.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.Vals;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/** Base of the list adapters over DataRows; a row click goes to onItemClick. */
public abstract class AbstractListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/** Avatar sizes in pixels. */
	public static final int AVATAR_MEDIUM = Vals.PIX_MEDIUM;
	public static final int AVATAR_LARGE = Vals.PIX_LARGE;

	protected Activity activity;
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected LayoutInflater mInflater;
	/**
	 * Not created here; it stays null until setBitmapManager is called, and destroy checks for
	 * that.
	 */
	protected BitmapManager bitmapMgr;
	protected ConfigManager confMan = ConfigManager.get();
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected Handler handler = new Handler();
	protected Context context;
	protected boolean listHasBackground;
	protected Point avatarDips;

	public AbstractListAdapter(Activity activity) {
		this.activity = activity;
		this.context = activity;
		this.mInflater = LayoutInflater.from(activity);
	}

	public void setItems(List<DataRow> items) {
		// When the caller passes the adapter's own list back, clearing it first would empty the
		// source before the copy. In that case the copy is skipped and only the redraw is
		// requested.
		if (items != this.items) {
			this.items.clear();
			// The rows are copied into the existing list rather than replacing it, so this.items
			// stays the same object throughout.
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	/** Stops the image loading of the rows. */
	public void destroy() {
		if (bitmapMgr != null) {
			bitmapMgr.destroy();
		}
	}

	public void setListHasBackground(boolean listHasBackground) {
		this.listHasBackground = listHasBackground;
	}

	public void setBitmapManager(BitmapManager bitmapMgr) {
		this.bitmapMgr = bitmapMgr;
	}

	public String getString(int resId) {
		return activity.getString(resId);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when rows before it are added or removed.
		return position;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
