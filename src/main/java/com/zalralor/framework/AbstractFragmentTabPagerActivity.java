package com.zalralor.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.zalralor.app_1588.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen whose tabs (android.R.id.tabhost) page through fragments in a ViewPager (R.id.pager).
 */
public abstract class AbstractFragmentTabPagerActivity extends AbstractActivityII {

	protected TabHost mTabHost;
	protected TabsAdapter mTabsAdapter;
	protected ViewPager mViewPager;
	protected FragmentManager fragmentManager;

	protected void initTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		fragmentManager = getSupportFragmentManager();
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
	}

	/**
	 * Keeps a TabHost and a ViewPager in step: each tab is a fragment, made from its class and
	 * arguments, all of them kept by the pager (Videos refreshes each tab's on return from an unlock).
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
			ViewPager.OnPageChangeListener {

		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final List<TabInfo> mTabs = new ArrayList<TabInfo>();

		private static final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(Class<?> clss, Bundle args) {
				this.clss = clss;
				this.args = args;
			}
		}

		/** The tabs' content is the pager, so each tab shows an empty view. */
		private static class EmptyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			EmptyTabFactory(Context context) {
				mContext = context;
			}

			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new EmptyTabFactory(mContext));
			mTabs.add(new TabInfo(clss, args));
			mTabHost.addTab(tabSpec);
			notifyDataSetChanged();
			mViewPager.setOffscreenPageLimit(mTabs.size()); // every tab's fragment is kept: screens find each by tag
		}

		public void clearTabs() {
			mTabHost.setCurrentTab(0);
			mTabHost.clearAllTabs();
			mTabs.clear();
			notifyDataSetChanged();
		}

		/** @return the tag under which the pager keeps the fragment of the tab */
		public String getFragmentName(int position) {
			return "android:switcher:" + mViewPager.getId() + ":" + position;
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}

		public void onTabChanged(String tabId) {
			mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Keep the focus where it was: selecting the tab would move it to the tab widget
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		public void onPageScrollStateChanged(int state) {
		}
	}
}
