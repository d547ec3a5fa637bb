package com.zalralor.framework;

import android.support.v4.view.ViewPager;

/** A screen whose pages its fragments can turn. */
public interface IPageable {

	public ViewPager getViewPager();
}
