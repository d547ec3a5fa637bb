package com.zalralor.map;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zalralor.app_1588.R;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

/**
 * A view representing a map marker information balloon for locations,
 * inflated from layout/map_balloon_overlay.xml.
 */
public class LocationsBalloonOverlayView extends FrameLayout {

    
    public static final String TAG = LocationsBalloonOverlayView.class.getName();
    
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ThreadedImageView icon;

	/**
	 * Create a new LocationsBalloonOverlayView.
	 * 
	 * @param balloonBottomOffset the offset of the views 'balloon tip' from the
	 *            bottom of the overlay item. In case of a standard Android
	 *            marker this value might be calculated as marker.getIntrinsicHeight()
	 *            * 0.25. If your marker does not have any 'tip', you may set
	 *            balloonBottomOffset to 0.
	 */
	public LocationsBalloonOverlayView(Context context, int balloonBottomOffset) {

		super(context);
		// The bottom padding lifts the content by balloonBottomOffset so the balloon tip clears
		// the marker.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		// Unlike BalloonOverlayView, this uses the inflater of the context passed in.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		icon = (ThreadedImageView) v.findViewById(R.id.avatar);
		icon.init(null, null, 32, 32);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}


	/**
	 * Sets/updates the data to be displayed by the balloon view.<br>
	 * 
	 * @param item the Marker this LocationsBalloonOverlayView has been inflated for.
	 * @param data the {@link DataRow} holding the location data for the marker
	 */
	public void setData(final Marker item, DataRow data) {

		layout.setVisibility(VISIBLE);
		
		final String image = data.getValue(R.string.K_ICON_IMGURL);
		// A value of "0" is treated like a missing URL: no icon is loaded and the icon view is
		// hidden.
		if(!Utils.isEmpty(image) && !image.equals("0")) {
		    // Re-showing the info window after the icon loads makes the balloon redraw with the
		    // image.
		    icon.setOnLoadedRunnable(new Runnable(){
                @Override
                public void run() {
                    item.showInfoWindow();
                }
            });
		    icon.setImageUrl(image);
		} else {
		    icon.setVisibility(GONE);
		}
		
		// The title and snippet are taken from the Marker. Empty values collapse their views to
		// GONE.
		if(!Utils.isEmpty(item.getTitle())) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}

		if (!Utils.isEmpty(item.getSnippet())) {
			snippet.setVisibility(View.VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(View.GONE);
		}

    }
}
