package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery adapter that repeats its rows, so that the gallery seems endless; position p shows
 * row p % rows. Its middle, getCount() / 2, is the first row.
 */
public abstract class AbstractInfiniteBaseAdapter extends BaseAdapter {

	private static final int LOOPS = 1000;

	protected Activity mActivity;
	protected BitmapManager bitmapMgr;
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected String urlKey;

	public AbstractInfiniteBaseAdapter(Activity activity) {
		this.mActivity = activity;
		this.bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	/** @return the view of the row at the given index of the items */
	protected abstract View makeImageView(int position);

	public View getView(int position, View convertView, ViewGroup parent) {
		return makeImageView(position % items.size());
	}

	public int getCount() {
		return items.size() * LOOPS;
	}

	public Object getItem(int position) {
		return items.get(position % items.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public void setItems(List<DataRow> items) {
		this.items = new ArrayList<DataRow>(items);
		notifyDataSetChanged();
	}

	public void setImageUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}
}
