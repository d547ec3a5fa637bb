package com.zalralor.map;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zalralor.app_1588.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

/**
 * A view representing a map marker information balloon, inflated from
 * layout/map_balloon_overlay.xml.
 */
public class BalloonOverlayView extends FrameLayout {

    public static final String TAG = BalloonOverlayView.class.getName();
    
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ThreadedImageView avatar;
	private Activity activity;

	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param balloonBottomOffset the offset of the views 'balloon tip' from the
	 *            bottom of the overlay item. In case of a standard Android
	 *            marker this value might be calculated as marker.getIntrinsicHeight()
	 *            * 0.25. If your marker does not have any 'tip', you may set
	 *            balloonBottomOffset to 0.
	 */
	public BalloonOverlayView(Activity context, int balloonBottomOffset) {

		super(context);
		this.activity = context;
		// The bottom padding lifts the balloon content by balloonBottomOffset so its tip sits
		// above the marker. The sides get a fixed 10 px.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With layout passed as root, the inflated views are attached to layout and v is layout
		// itself, so the lookups below search its children.
		View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		avatar = (ThreadedImageView) v.findViewById(R.id.avatar);
		avatar.init(null, null, 32, 32);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	/**
	 * Sets/updates the data to be displayed by the balloon view.<br>
	 * 
	 * @param item the Marker this BalloonOverlayView has been inflated for.
	 * @param row the {@link DataRow} holding the profile data for the marker
	 */
	public void setData(final Marker item, DataRow row) {
	    final DataRow data = row;
		layout.setVisibility(VISIBLE);
		final String val = data.getValue(R.string.K_PROFILE_IMAGE); 
		// The avatar image and click listener are set only when the row has a profile image URL.
		if(!Utils.isEmpty(val)) {
		    // Re-showing the info window once the avatar has loaded redraws the balloon. Without
		    // it, the balloon keeps the look it had before the image arrived.
		    avatar.setOnLoadedRunnable(new Runnable(){
                @Override
                public void run() {
                    item.showInfoWindow();
                }
            });
		    avatar.setImageUrl(val);
            avatar.setOnClickListener(new OnAvatarClickListener(activity,data.getValue(R.string.K_DEVICE_ID),data.getValue(R.string.K_NICKNAME)));
		}
		
		// The title and snippet come from the Marker, not from the DataRow. An empty value hides
		// its TextView, so no blank line takes space.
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
