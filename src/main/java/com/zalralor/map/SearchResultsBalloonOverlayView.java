package com.zalralor.map;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.views.ThreadedImageView;

/**
 * A view representing a map information balloon for a search result,
 * inflated from layout/map_balloon_overlay.xml.
 */
public class SearchResultsBalloonOverlayView extends FrameLayout {

    public static final String TAG = BalloonOverlayView.class.getName();
    
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ThreadedImageView avatar;

	/**
	 * Create a new SearchResultsBalloonOverlayView.
	 * 
	 * @param balloonBottomOffset the offset of the views 'balloon tip' from the
	 *            bottom of the overlay item. In case of a standard Android
	 *            marker this value might be calculated as marker.getIntrinsicHeight()
	 *            * 0.25. If your marker does not have any 'tip', you may set
	 *            balloonBottomOffset to 0.
	 */
	public SearchResultsBalloonOverlayView(Context context, int balloonBottomOffset) {

		super(context);
		// The bottom padding lifts the content so the balloon tip clears the point it marks.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		avatar = (ThreadedImageView) v.findViewById(R.id.avatar);
		// A search result carries only text, so the avatar slot of the shared layout stays hidden
		// for the life of this view.
		avatar.setVisibility(GONE);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	/**
	 * Sets/updates the text to be displayed by the balloon view.
	 */
	public void setData(String text) {
	    
	    // Only the title line is used. The snippet is always hidden, whatever the layout holds.
	    snippet.setVisibility(GONE);
		title.setVisibility(View.VISIBLE);
		title.setText(text);

    }
}
