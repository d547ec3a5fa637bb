/*
 * Binds the detail rows of one location, each a map of keyed values, and acts on taps. getView
 * draws every row as a themed action row with text and an optional icon. onItemClick turns a
 * tapped link row into a URI to launch, or into a check-in. One OnCheckinClickListener, made in
 * the constructor, serves both tap check-ins and checkin calls from outside.
 */
package com.zalralor.app_1588.locations;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapterObjects;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnCheckinClickListener;
import com.zalralor.viewHolders.ActionRowViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

class LocationsInfoListAdapter extends AbstractListAdapterObjects {

	static final String TAG = LocationsInfoListAdapter.class.getName();
	private OnCheckinClickListener checkinClickListener;

	LocationsInfoListAdapter(Activity activity) {
		super(activity);
        this.checkinClickListener = new OnCheckinClickListener(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row swaps this new holder for the one stored in its tag, so view lookups run
        // only when a row is inflated.
        ActionRowViewHolder holder = new ActionRowViewHolder();
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.action_row, parent, false);
            holder.contentWrapper = (RelativeLayout) rowView.findViewById(R.id.action_row_wrapper);
            holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
            holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
            rowView.setTag(holder);
        } else {
            holder = (ActionRowViewHolder) rowView.getTag();
        }
        HashMap<String, Object> row = (HashMap<String, Object>) items.get(position);

        holder.contentWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox(true));
        int padding = Utils.pix(8);
        holder.contentWrapper.setPadding(padding, padding, padding, padding);
        holder.contentWrapper.setMinimumHeight(55);
        holder.parentHasBackground = listHasBackground;

        String body = (String) row.get(Keys.get(R.string.K_TEXT));
        // Rows without K_ICONID keep icon id 0, which is passed to ViewBuilder.actionRow as is.
        int iconId = 0;
        if (null != row.get(Keys.get(R.string.K_ICONID))) {
            iconId = (Integer) row.get(Keys.get(R.string.K_ICONID));
        }
        rowView.setPadding(0, Utils.pix(12), 0, 0);
        return ViewBuilder.actionRow(rowView, body, null, iconId, false, position, false, false);
    }

	/**
	 * Refills the inherited list in place and notifies, so the attached list view redraws.
	 */
	void setItems(ArrayList<HashMap<String, Object>> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Offline taps only show a toast and launch nothing, whatever the row.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			
		} else if (position > 0) {
            // Position 0 is ignored, and a tap at position n reads item n - 1.
            HashMap<String, Object> row = (HashMap<String, Object>) items.get(position - 1);
			String uri = "";
			String otUrl = "";
			String sLat;
			// Only rows whose K_ISLINK is present and true act. The uri starts as K_OTURL for the
			// K_OPENTABLE type and as the row text otherwise, and the type checks below may
			// replace or prefix it.
			if(null != row.get(Keys.get(R.string.K_ISLINK))){
                Boolean isLink = (Boolean) row.get(Keys.get(R.string.K_ISLINK));
                if (isLink){
                    String type = (String) row.get(Keys.get(R.string.K_TYPE));
                    if(Keys.get(R.string.K_OPENTABLE).equals(type)){
                        otUrl = (String) row.get(Keys.get(R.string.K_OTURL));
                        uri = otUrl;
                    } else {
                        uri = (String) row.get(Keys.get(R.string.K_TEXT));
                    }
                    if (Keys.get(R.string.K_ADDRESS).equals(type)) {
                        sLat = (String) row.get(Keys.get(R.string.K_LAT));
                        String sLon = (String) row.get(Keys.get(R.string.K_LON));
                        // Both coordinates parsing as zero, such as "0" and "0.0", means no
                        // position: a toast shows and nothing launches. Null or non-numeric values
                        // are not zero and go on to the map query.
                        if (isZero(sLat) && isZero(sLon)) {
                            MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            // Spaces and line breaks become '+', so "1 Main St\nTown" enters the
                            // query as "1+Main+St+Town", followed by '@', the latitude, ',' and
                            // the longitude.
                            String locBody = ((String) row.get(Keys.get(R.string.K_TEXT))).replace(" ", "+").replace("\n", "+");
                            uri = Strings.build(new String[]{"http://maps.google.com/maps?q=", locBody, "@", sLat, ",", sLon});
                        }
                    } else if (Keys.get(R.string.K_PHONE).equals(type)) {
                        uri = "tel:" + uri;
                    } else if (Keys.get(R.string.K_LOCATIONS).equals(type)) {
                        // Location rows start a check-in and return before the launcher runs.
                        checkinClickListener.execute();
                        return;
                    }
                    new LaunchActionHelper(activity, uri, "LocationsDetail").run();
                }
            }
		}
	}

	// true only for a numeric value equal to zero
	private static boolean isZero(String value) {
		if (value == null) {
			return false;
		}
		try {
			// Trimming lets " 0 " parse, and "0.00" and "-0" also have signum 0.
			return new BigDecimal(value.trim()).signum() == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	void checkin(String serviceType) {
		// Empty service types are dropped without reaching the listener.
		if (null != checkinClickListener && !Utils.isEmpty(serviceType)) {
			checkinClickListener.checkin(serviceType);
		}
	}
}
