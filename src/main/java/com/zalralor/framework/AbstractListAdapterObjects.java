package com.zalralor.framework;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over plain objects (strings, maps of row values) instead of DataRows. */
public abstract class AbstractListAdapterObjects extends AbstractListAdapter {

	protected List<Object> items = new ArrayList<Object>();

	public AbstractListAdapterObjects(Activity activity) {
		super(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
}
