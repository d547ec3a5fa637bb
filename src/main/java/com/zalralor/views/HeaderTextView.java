/*
 * Section header: a vertical LinearLayout containing a RelativeLayout with a themed stroke
 * background, which in turn holds one TextView in the alternate text colour with a fixed height of
 * Utils.pix(32). Labels given to the String constructors and to setText are shown in upper case.
 * The XML constructor takes android:text exactly as written. The wrapper, text view and colours
 * are built once in init, which every constructor calls.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class HeaderTextView extends LinearLayout {

	public static final String TAG = HeaderTextView.class.getName();
	
	private String label = "";
	
	private RelativeLayout wrapper;
	private TextView textView;
	private boolean hasPadding;

	public HeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int[] attrsArray = new int[] {
		        android.R.attr.text
		};
		TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
		// getString gives null when the attribute is absent, and this label is not upper-cased.
		label = ta.getString(0);
		init();
	}
	
	public HeaderTextView(Context context, String label) {
		super(context);
		if (!Utils.isEmpty(label)) {
			// An empty label leaves the field at its initial empty value.
			this.label = label.toUpperCase();
		}
		init();
	}
	
	public HeaderTextView(Context context, String label, boolean hasPadding) {
		super(context);
		if (!Utils.isEmpty(label)) {
			this.label = label.toUpperCase();
		}
		// Must be set before init, which reads it when building the background.
		this.hasPadding = hasPadding;
		init();
	}
	
	public void setText(String label) {
		this.label = label;
		// The raw label is stored even when it is empty, but the displayed text only changes for a
		// non-empty label.
		if (textView != null && !Utils.isEmpty(label)) {
			textView.setText(label.toUpperCase());
		}
	}
	
	public void setText(int resourceId) {
		setText(getContext().getString(resourceId));
	}
	
	private void init() {
		
		int p32 = Utils.pix(32);

		// AbsListView.LayoutParams fit a direct child of a list view.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));		
		setOrientation(VERTICAL);
		setGravity(Gravity.LEFT | Gravity.BOTTOM);

		wrapper = new RelativeLayout(getContext());
		wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		wrapper.setBackgroundDrawable(ThemeManager.FACTORY.newAltStrokeBackground(hasPadding));
		
		textView = new TextView(getContext());
		// With no label, it falls back to whatever text the new TextView already reports.
		if (Utils.isEmpty(label)) {
			final CharSequence txt = textView.getText();
			if (txt != null) {
				label = textView.getText().toString();
			}
		}
		ViewBuilder.titleText(textView, label);
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
		textView.setPadding(Utils.pix(8), 0, 0, 0);
		textView.setHeight(p32);

		wrapper.addView(textView);
		addView(wrapper);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Requests a redraw after every layout pass.
		invalidate();
	}
	
}
