/*
 * Turns one TourInfo into a short list of tappable action rows: a date and time range, a
 * buy-tickets row, a map row and a check-in row. The constructor calls initItems once, and it
 * records which rows apply, in that fixed order, into rowItems. List positions map to row ids
 * through that list: getView draws a row by its id and onItemClick dispatches a tap by the same
 * id. The check-in listener is only created when getView draws the check-in row, so check-in taps
 * and checkin() depend on that row having been drawn first.
 */
package com.zalralor.app_1588.tour;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnCheckinClickListener;
import com.zalralor.viewHolders.ActionRowViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TourInfoListAdapter extends AbstractListAdapter {
	
	public static final String TAG = TourInfoListAdapter.class.getName();	
	
	/**
	 * Row ids are stored in rowItems and switched on in getView and onItemClick; they are not list
	 * positions, so with no date range the buy row sits at position 0 while keeping id 1.
	 */
	private static final int MAX_ROW_COUNT		= 4;
	private static final int DATE_TIME_RANGE_ROW= 0;
	private static final int BUY_BUTTON_ROW		= 1;
	private static final int VIEW_MAP_ROW		= 2;
	private static final int CHECKIN_ROW		= 3;
	
	private List<Integer> rowItems;
	private String buyUrl;
	private String obreNorEventId;
	
	private TourInfo tourInfo;

	private OnCheckinClickListener checkinClickListener;
	
	public TourInfoListAdapter(TourInfo tourInfo) {		
		super(tourInfo.getActivity());
		this.tourInfo = tourInfo;
		initItems();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so each draw gets
		// its own holder.
		View rowView = mInflater.inflate(R.layout.action_row, parent, false);
		
		ActionRowViewHolder holder = new ActionRowViewHolder();
		int rowId = rowItems.get(position);
		rowView.setTag(holder);
		
		holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
		holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
		holder.parentHasBackground = this.listHasBackground;
		
		switch (rowId) {
		case DATE_TIME_RANGE_ROW:
			ViewBuilder.actionRow(rowView, tourInfo.getDateTimeRange(), R.drawable.ab_activity_icon_light, position, false);
		break;
		case BUY_BUTTON_ROW:
			ViewBuilder.actionRow(rowView, getString(R.string.buy_tickets), R.drawable.buy_icon_light, position);
		break;
		case VIEW_MAP_ROW:
			ViewBuilder.actionRow(rowView, getString(R.string.view_map), R.drawable.directions_icon_light, position);
		break;
		case CHECKIN_ROW:
			ViewBuilder.actionRow(rowView, getString(R.string.check_in), R.drawable.ab_checkin_icon_light, position);
			checkinClickListener = new OnCheckinClickListener(activity);
		break;
		}

		return rowView;
	}
	
	private void initItems() {
		obreNorEventId = tourInfo.getObreNorEventId();
		buyUrl = tourInfo.getLink();
		rowItems = new ArrayList<Integer>(MAX_ROW_COUNT);
		
		if (!Utils.isEmpty(tourInfo.getDateTimeRange()))
			rowItems.add(DATE_TIME_RANGE_ROW);

		// The buy row appears when either a plain link or an event id exists; buy() later prefers
		// the event id.
		if (!Utils.isEmpty(buyUrl) || !Utils.isEmpty(obreNorEventId))
			rowItems.add(BUY_BUTTON_ROW);
		
		if (!Utils.isEmpty(tourInfo.getLatitude()) && !Utils.isEmpty(tourInfo.getLongitude()))
			rowItems.add(VIEW_MAP_ROW);
		
		// Check-in needs all three at once: sharing enabled, at least one configured check-in
		// service and the social debug switch.
		if (ConfigManager.get().isSharingEnabled() && 
			!Utils.isEmpty(confMan.getCheckinServices()) && Debug.SOCIAL_ENABLED)
				rowItems.add(CHECKIN_ROW);
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no network every tap only shows an offline toast. This includes taps on the date
		// row, which has no case below in any event.
		if (!Utils.isNetworkUp())
			MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
		else {
			int rowId = rowItems.get(position);

			switch (rowId) {
			case BUY_BUTTON_ROW:
				buy();
			break;
			case VIEW_MAP_ROW:
				viewMap();
			break;
			case CHECKIN_ROW:
				checkinClickListener.execute();
			break;
			
			}
		}
	}
	
	private void buy() {
		
		if (!Utils.isEmpty(obreNorEventId))
            tourInfo.launchObreNor();
        else {
        	new LaunchActionHelper(activity, buyUrl, "TourDetail").run();
        }
	}
	
	/**
	 * Parses numerically, so forms like "0", "0.000" or " 0 " all count as zero; null or
	 * non-numeric text such as "abc" gives false rather than throwing.
	 */
	private static boolean isZero(String value) {
		try {
			return value != null && new BigDecimal(value.trim()).signum() == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	private void viewMap() {
		String sLat = tourInfo.getLatitude();
		String sLon = tourInfo.getLongitude();
		String caption = tourInfo.getMapCaption();

		// The link is treated as dead only when both coordinates are numerically zero and there is
		// no caption. Otherwise a geo: URI built from latitude, longitude and caption is offered
		// to installed apps, and the web map URL is used through LaunchActionHelper when nothing
		// resolves it.
		if (isZero(sLat) && isZero(sLon) && Utils.isEmpty(caption))
			MoroToast.makeText(R.string.link_dead, 0);
		else {
			String mapUrl = Strings.build("http://maps.google.com/maps?q=", caption, "@", sLat, ",", sLon);
			String geoUrl = Strings.build("geo:", sLat, ",", sLon, "?q=", caption); 
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(geoUrl));
		    if (intent.resolveActivity(activity.getPackageManager()) != null) 
		        activity.startActivity(intent);
		    else {
				new LaunchActionHelper(activity, mapUrl, "TourDetail").run();
		    }
		}
	}

	void checkin(String serviceType) {
		if (!Utils.isEmpty(serviceType))
			checkinClickListener.checkin(serviceType);
	}
}
