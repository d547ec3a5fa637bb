/*
 * Keeps an ordered list of pages, each with a title, a tag and a fragment, and gives them to a
 * ViewPager by position. Pages are added or removed by tag, and removing a page also takes its
 * fragment out of the FragmentManager at once. During a pager update, instantiateItem and
 * destroyItem collect their add, attach and detach steps in one shared transaction. finishUpdate
 * then commits that transaction and runs it at once. getItemPosition matches fragments by
 * identity, so after a removal the next refresh drops that fragment's page.
 */
package com.zalralor.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of titled fragment pages that can be added and removed by tag. Each fragment is kept in
 * the FragmentManager under its page tag. The activity, an IPageable, holds the pager (showPage).
 */
public class MoroFragmentPagerAdapter extends FragmentPagerAdapter {

	private final FragmentActivity activity;
	private final FragmentManager fragmentManager;
	/**
	 * The order of this list is the page order: pager positions and indexOf both index into it.
	 */
	private final List<Page> pages = new ArrayList<Page>();
	/**
	 * The open transaction for the current pager update, shared by instantiateItem and
	 * destroyItem; it is null between updates.
	 */
	private FragmentTransaction transaction;

	private static final class Page {
		private final String title;
		private final String tag;
		private final Fragment fragment;

		Page(String title, String tag, Fragment fragment) {
			this.title = title;
			this.tag = tag;
			this.fragment = fragment;
		}
	}

	public MoroFragmentPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.fragmentManager = activity.getSupportFragmentManager();
	}

	/**
	 * Duplicate tags are not checked, and indexOf finds only the first page with a given tag. With
	 * notify false, the pager sees the change only when notifyDataSetChanged is called later.
	 */
	public void addPage(String title, String tag, Fragment fragment, boolean notify) {
		pages.add(new Page(title, tag, fragment));
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public void removePage(String tag, boolean notify) {
		int index = indexOf(tag);
		if (index < 0) {
			return;
		}
		// The fragment leaves the list first, so getItemPosition answers POSITION_NONE for it on
		// the next refresh.
		Fragment fragment = pages.remove(index).fragment;
		if (fragment.isAdded()) {
			fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}

	/** Turns the activity's pager to the page. */
	public void showPage(String tag) {
		int index = indexOf(tag);
		// An unknown tag, or an activity that is no IPageable, leaves the pager where it is.
		if (index >= 0 && activity instanceof IPageable) {
			((IPageable) activity).getViewPager().setCurrentItem(index);
		}
	}

	/** @return the fragment of the page, or null when there is no such page */
	public Fragment getFragmentByTag(String tag) {
		int index = indexOf(tag);
		return index < 0 ? null : pages.get(index).fragment;
	}

	private int indexOf(String tag) {
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).tag.equals(tag)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position).fragment;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).title;
	}

	@Override
	public int getItemPosition(Object object) {
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).fragment == object) {
				return i;
			}
		}
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		Page page = pages.get(position);
		// A fragment added earlier, which destroyItem detached, is only attached again. A new
		// fragment is added to the pager's container under its page tag.
		if (page.fragment.isAdded()) {
			transaction.attach(page.fragment);
		} else {
			transaction.add(container.getId(), page.fragment, page.tag);
		}
		return page.fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			// Running the committed steps now creates the fragments' views before the pager calls
			// isViewFromObject.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches by the fragment's root view, which exists only after finishUpdate has run the
		// transaction.
		return ((Fragment) object).getView() == view;
	}
}
