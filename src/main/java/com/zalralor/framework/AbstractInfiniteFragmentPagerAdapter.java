package com.zalralor.framework;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of one fragment per row that repeats its rows, so that it can be swiped either way
 * without end; page p shows row getTrueIndex(p). getCount() / 2 is the first row.
 */
public abstract class AbstractInfiniteFragmentPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Page count is rows × LOOPS: 5 rows give 5000 pages, and page 2503 shows row 2503 % 5 = 3.
	 */
	private static final int LOOPS = 1000;

	protected Activity activity;
	protected List<DataRow> items = new ArrayList<DataRow>();

	public AbstractInfiniteFragmentPagerAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		this.activity = activity;
	}

	protected abstract Fragment makeFragment(DataRow item);

	@Override
	public Fragment getItem(int position) {
		return makeFragment(items.get(getTrueIndex(position)));
	}

	@Override
	public int getCount() {
		return items.size() * LOOPS;
	}

	/** @return the index of the row that the page shows */
	public int getTrueIndex(int position) {
		// With no rows getCount() is 0; returning 0 avoids dividing by zero.
		return items.isEmpty() ? 0 : position % items.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager recreate every page after setItems, since the row at a
		// position may have changed.
		return POSITION_NONE;
	}

	public void setItems(List<DataRow> items) {
		// Copied, so later changes to the caller's list reach the pager only through another
		// setItems.
		this.items = new ArrayList<DataRow>(items);
		notifyDataSetChanged();
	}
}
