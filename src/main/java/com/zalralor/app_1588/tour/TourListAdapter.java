/*
 * Draws each tour DataRow as a list row with a month and day calendar box or a downloaded image,
 * the city and state, the venue, and a date and time range. getView reuses recycled rows through a
 * ViewHolder built once by makeView. The constructor fixes the choice between calendar box and
 * image by comparing a configured cell style with the image-cell key. Images load through the
 * inherited bitmapMgr, and a row's "avatarRetrieved" value records a successful load, so a
 * recycled view does not show the loading spinner again for that row.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

public class TourListAdapter extends AbstractListAdapter {
	
	public static final String TAG = TourListAdapter.class.getName();
	
	/**
	 * One drawable instance is set as the background of every row's calendar wrapper.
	 */
	private LayerDrawable calenderBoxDrawable;
	private boolean showTourImage;

	public TourListAdapter(Activity context) {
		super(context);
		initDrawables();
		showTourImage = Utils.isEqual(getString(R.string.K_IMAGE_EVENT_TABLE_VIEW_CELL), confMan.getValue(R.string.K_SHOWS_CELL_STYLE));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final DataRow row = items.get(position);
		// Read before the view is bound, so a recycled view is reset to the spinner state only for
		// rows whose image has not yet loaded successfully.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));   
        
		ViewHolder holder;
		View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = makeView(parent, holder);
		}
		else {
			holder = (ViewHolder) rowView.getTag();
			if (!avatarRetrieved) {
				holder.eventIcon.setImageVisible(View.INVISIBLE);
				holder.eventIcon.setProgressVisibility(View.VISIBLE);
			}
		}
        
        String when = row.getValue(R.string.K_WHEN);
        
        if (!Utils.isEmpty(when)) {
        	// K_WHEN is split on spaces: the first word, upper-cased, is the month and the second
        	// is the day, so "Mar 14" gives "MAR" and "14". An empty value leaves whatever text a
        	// recycled view held.
        	String[] split = when.split(" ");
			if (split.length >= 1)
				ViewBuilder.infoText(holder.month, split[0].toUpperCase(), false);
			if (split.length >= 2)
				ViewBuilder.titleTextLarge(holder.day, split[1]);
        }                  

        String loc = Strings.build(row.getValue(R.string.K_CITY));
        String state = row.getValue(R.string.K_STATE);
        if (!Utils.isEmpty(state))
			loc = Strings.build(loc, ", ", state);

		// Display the title...
		ViewBuilder.titleText(holder.location, loc.toString());

		if (showTourImage) {
			holder.calendarWrapper.setVisibility(View.INVISIBLE);
			holder.eventIcon.setVisibility(View.VISIBLE);
			String val = row.getValue(R.string.K_FULLSIZE);
			final ViewHolder iconHolder = holder;
			final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.eventIcon.getImageView());
			params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
			// On completion the spinner is hidden. A failed load shows the default image, and a
			// success marks the row so its next draw skips the spinner.
			params.imageFinished = new Runnable() {
				
				@Override
				public void run() {
					iconHolder.eventIcon.setProgressVisibility(View.INVISIBLE);
					if (!params.success)
						iconHolder.eventIcon.getImageView().setImageResource(R.drawable.default_image);
					else if (!avatarRetrieved)
						row.addValue("avatarRetrieved", "true");
				}
			};
			
			bitmapMgr.loadBitmap(params);
		}

		// Display the Venue...
		String venue = row.getValue(R.string.K_VENUE);
		if (!Utils.isEmpty(venue)) {
			ViewBuilder.infoText(holder.venue, venue, false);
			holder.venue.setVisibility(View.VISIBLE);
		} else
			holder.venue.setVisibility(View.GONE);

		// Display the Date...
		String date = DateUtil.getDateRange(row.getValue(R.string.K_TIMESTAMP), row.getValue(R.string.K_END));
		// Start and end times are shifted by the row's timezone before the time range is built,
		// while the date range uses the raw values.
		String time = DateUtil.getTimeRange(DateUtil.adjustTimeZone(row.getValue(R.string.K_TIMESTAMP), row.getValue(R.string.K_TIMEZONE)), 
											DateUtil.adjustTimeZone(row.getValue(R.string.K_END), row.getValue(R.string.K_TIMEZONE)));

		ViewBuilder.infoText(holder.longDate, Strings.build(date, " ", time), false);
        
        return ViewBuilder.listViewRow(rowView, position);
	}
	
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		
		View rowView = mInflater.inflate(R.layout.tour_item_row, parent, false);
		
		
		holder.calendarWrapper  = (RelativeLayout) rowView.findViewById(R.id.calendar_control_wrapper);
		holder.calendarWrapper.setBackgroundDrawable(calenderBoxDrawable);
			
			
        holder.month = (TextView) rowView.findViewById(R.id.event_month);
        holder.day = (TextView) rowView.findViewById(R.id.event_day);
		
		holder.location = (TextView) rowView.findViewById(R.id.location);
		holder.venue = (TextView) rowView.findViewById(R.id.venue);
		holder.longDate = (TextView) rowView.findViewById(R.id.long_date);
		
		holder.eventIcon = (ThreadedImageView) rowView.findViewById(R.id.event_icon);
		// Initialised once at AVATAR_MEDIUM size, matching the size requested for each load in
		// getView.
		holder.eventIcon.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		
        rowView.setTag(holder);
		
		return rowView;
	}
	
	private static class ViewHolder {
		
		RelativeLayout calendarWrapper;
		TextView month;
		TextView day;
		
		TextView location;
		TextView venue;
		TextView longDate;

		ThreadedImageView eventIcon;
		
	}
	
	private void initDrawables() {
		
		calenderBoxDrawable	 =	ThemeManager.FACTORY.newTwoToneBox(false);
		
    }

}
