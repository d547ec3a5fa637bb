/*
 * Static styling helpers that set colours, sizes, typefaces, gravity and backgrounds on views
 * passed in, and return the same view so calls can be chained. Helpers that take text turn null
 * into an empty string before setting it. actionBar turns off the home, logo and up displays, sets
 * the title and background, and styles an optional title view.
 */
package com.zalralor.app_1588.moroconnect;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.zalralor.app_1588.R;
import com.zalralor.helpers.App;

public class MoroConnectBuilder {
	
	public static final String TAG = MoroConnectBuilder.class.getName();
	
	/**
	 * Sets secondary text: gray, size 12, vertically centred.
	 */
	public static TextView info(TextView txtView, String val) {
		if (val == null) {val = "";}
		int mGray = Color.GRAY;
		txtView.setTextColor(mGray);
		txtView.setText(val);
		txtView.setTextSize(12);
		txtView.setGravity(Gravity.CENTER_VERTICAL);
		return txtView;
	}

	/**
	 * Sets a heading: white, bold, size 14, with a one-pixel black shadow for contrast.
	 */
	public static TextView title(TextView txtView, String val) {
		if (val == null) {val = "";}
		txtView.setTextColor(Color.WHITE);
		txtView.setText(val);
		txtView.setTypeface(Typeface.DEFAULT_BOLD);
		txtView.setTextSize(14);
		txtView.setShadowLayer(1, 1, 1, Color.BLACK);
		txtView.setGravity(Gravity.CENTER_VERTICAL);
		return txtView;
	}

	/**
	 * Styles an input field without changing its text: dark gray on a transparent background, with
	 * slightly more padding on the left.
	 */
	public static TextView editText (TextView txtView) {
		txtView.setTextColor(Color.DKGRAY);
		txtView.setBackgroundColor(Color.TRANSPARENT);
		txtView.setTextSize(13);
		txtView.setPadding(7, 5, 5, 5);
		txtView.setGravity(Gravity.CENTER_VERTICAL);
		return txtView;
		}
	
	public static TextView titleText(TextView txt, String text) {
		if (text == null) {text = "";}
		txt.setTextColor(Color.WHITE);
		txt.setTypeface(Typeface.DEFAULT_BOLD);
		txt.setText(text);
		txt.setTextSize(16f);
		return txt;
	}
	
	/**
	 * Gives the progress container a dark gray rectangle with corner radius 10 and 15 padding on
	 * every side.
	 */
	public static RelativeLayout progress(RelativeLayout progress) {
		GradientDrawable background = new GradientDrawable();
	    background.setColor(Color.DKGRAY);
	    background.setShape(GradientDrawable.RECTANGLE);
	    background.setCornerRadius(10);
	    progress.setBackgroundDrawable(background);
	    progress.setPadding(15, 15, 15, 15);
		return progress;
	}
	
	public static TextView actionBarText(TextView txtView) {
		txtView.setTypeface(Typeface.DEFAULT_BOLD);
		txtView.setTextSize(14);
		txtView.setTextColor(Color.WHITE);
		txtView.setGravity(Gravity.LEFT);
		txtView.setGravity(Gravity.CENTER_VERTICAL);
		txtView.setPadding(10, 0, 0, 0);
		return txtView;
	}

	/**
	 * A null bar returns null with nothing else done. Otherwise the same bar is returned after
	 * styling.
	 */
	public static ActionBar actionBar(ActionBar actionBar, View titleView, String title) {
		if (actionBar == null) {return null;}
			
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(title);
			if (titleView != null) {
				// The title view must be a TextView, or the cast throws.
				actionBarText((TextView)titleView);
			}
			
			Drawable bg = App.get().getResources().getDrawable(R.drawable.moro_connect_ab);
			actionBar.setBackgroundDrawable(bg);
			
		return actionBar;
	}

}
