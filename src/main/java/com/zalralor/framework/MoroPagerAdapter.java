/*
 * Shows a list of ready-made views in a ViewPager: each view is added to the container when its
 * page is built and removed when its page is dropped.
 */
package com.zalralor.framework;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** A pager over ready-made views. */
public class MoroPagerAdapter extends PagerAdapter {

	private ArrayList<View> items = new ArrayList<View>();

	public void setItems(ArrayList<View> items) {
		// Keeps the caller's list itself, so any later change to it shows only after another
		// notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = items.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		int index = items.indexOf(object);
		// A view gone from the list answers POSITION_NONE, so a refresh drops its page.
		return index < 0 ? POSITION_NONE : index;
	}
}
