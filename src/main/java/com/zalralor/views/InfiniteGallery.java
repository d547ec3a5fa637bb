package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The gallery of the home screen; its adapter (AbstractInfiniteBaseAdapter) repeats the photos. */
@SuppressWarnings("deprecation")
public class InfiniteGallery extends Gallery {

	public InfiniteGallery(Context context) {
		super(context);
	}

	public InfiniteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfiniteGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
