/*
 * Implements ViewPager.OnPageChangeListener with empty callbacks, so subclasses override only the
 * page events they use.
 */
package com.zalralor.events;

import android.support.v4.view.ViewPager;

/** An empty ViewPager.OnPageChangeListener. */
public class PageChangedAdapter implements ViewPager.OnPageChangeListener {

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
