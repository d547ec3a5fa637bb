/*
 * Keeps the list to show and the chosen item for subclasses that draw the rows; every accessor
 * treats a null list as empty, so getCount gives 0, getItem null and listIterator an empty
 * iterator.
 */
package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Base of the checkout's list and spinner adapters: holds the items and the selected one.
 */
public abstract class TmAbstractListAdapter<T> extends BaseAdapter {

	protected Context ctx;
	protected List<T> data;
	protected T selection;

	public TmAbstractListAdapter(Context ctx, List<T> data) {
		this.ctx = ctx;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		// Any position outside 0..size-1 gives null rather than throwing, so setSelection with
		// such a position clears the selection.
		return data == null || position < 0 || position >= data.size() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return data;
	}

	public ListIterator<T> listIterator() {
		return data == null ? Collections.<T>emptyList().listIterator() : data.listIterator();
	}

	public void setSelection(int position) {
		selection = getItem(position);
	}
}
