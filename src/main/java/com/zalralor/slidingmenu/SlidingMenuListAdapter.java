/*
 * List adapter for the sliding menu, built on the framework's AbstractListAdapter and constructed
 * with the hosting activity.
 */
package com.zalralor.slidingmenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.framework.AbstractListAdapter;

class SlidingMenuListAdapter extends AbstractListAdapter {
	
	SlidingMenuListAdapter(Activity act) {
		super(act);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
