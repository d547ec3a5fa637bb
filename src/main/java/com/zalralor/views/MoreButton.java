/*
 * Builds a small icon-and-label button. The constructors only fetch a LayoutInflater, and nothing
 * is shown until init runs. init inflates the more_button layout, styles its label as a single
 * light-grey 12 sp marquee line, sets the icon, and adds the result inside a fill-parent
 * container.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;

/**
 * Simple button with limited styling
 *
 */
public class MoreButton extends LinearLayout {
	
	/** Used for debugging and logging */
	public static final String TAG = MoreButton.class.getName();
	
	private LayoutInflater mInflater;	
	private Context context;

	
	public MoreButton(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	public MoreButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	/**
	 * Each call adds another container, so calling init twice stacks two copies of the button.
	 */
	public void init(int iconId, String display) {
		 LinearLayout.LayoutParams containerLayout = 
		        new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		 	LinearLayout container = new LinearLayout(context);
		 	container.setLayoutParams(containerLayout);
			// Passing this with attach false only supplies parent layout params; the view is added
			// to container further down.
			LinearLayout buttonView = (LinearLayout) mInflater.inflate(R.layout.more_button, this, false);
			TextView tv = (TextView) buttonView.findViewById(R.id.text);			
			tv.setTextColor(Color.parseColor("#FFDDDDDD"));
			tv.setTextSize(12);
			tv.setText(display);
			tv.setLines(1);
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			ImageView iv = (ImageView) buttonView.findViewById(R.id.icon);
			// An id of zero or below falls back to the app's default icon drawable.
			if (iconId > 0) {
				iv.setImageResource(iconId);
			}
			else {
				iv.setImageResource(R.drawable.icon);
			}
			
			iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			container.addView(buttonView);
			addView(container);
	}
}
