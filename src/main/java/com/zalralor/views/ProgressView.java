/*
 * Fills its parent with one padded box, centred, that holds a platform ProgressBar; the box gets
 * the theme's background only when ConfigManager.get() is non-null.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

/** The large loading indicator: a spinner centred in a small box of the theme's table colour. */
public class ProgressView extends RelativeLayout {

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout box = new RelativeLayout(context);
		int padding = Utils.pix(10);
		box.setPadding(padding, padding, padding, padding);
		// Without a config the box keeps no background of its own, and only the spinner shows.
		if (ConfigManager.get() != null) {
			box.setBackgroundDrawable(ThemeManager.FACTORY.newProgressViewBackground());
		}
		box.addView(new ProgressBar(context));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(box, lp);
	}
}
