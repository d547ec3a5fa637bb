/*
 * Fragment for the location info tab. In onAttach it reads the parent LocationsDetail's row and
 * turns the row's fields into a list of maps for LocationsInfoListAdapter. The entries are a
 * reservation link, a check-in link, the address, the phone, the hours and the website, each added
 * only when its field has a value. onActivityCreated puts a header above the list holding the
 * name, an optional HTML description in a WebView, and an information label. Check-in results come
 * back through onActivityResult and go to the adapter.
 */
package com.zalralor.app_1588.locations;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.MoroWebViewClient;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationsInfo extends AbstractListFragment {
	public static final String TAG = LocationsInfo.class.getName();
	private WebView webView;
	private LocationsInfoListAdapter listAdapter;
	private String name;
	/**
	 * Each map is one list entry keyed by Keys strings, and the order in which entries are added
	 * is the order they are displayed.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>(); 
	private StringBuffer locationBody;
	private String description;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast requires that the host activity is LocationsDetail.
		DataRow row = ((LocationsDetail)getActivity()).getDataItem();
		// With no row yet, the adapter gets an empty list, and name and description stay null, so
		// the header shows no description section.
		if (row == null) {
			listAdapter = new LocationsInfoListAdapter(getActivity());
			listAdapter.setListHasBackground(hasBackgroundImage());
			listAdapter.setItems(items);
			return;
		}
		name = row.getValue(R.string.K_NAME);
		String address = row.getValue(R.string.K_ADDRESS);
		String city = row.getValue(R.string.K_CITY);
		String state = row.getValue(R.string.K_STATE);
		String country = row.getValue(R.string.K_COUNTRY);
		String postal_code = row.getValue(R.string.K_POSTAL_CODE);
		String opentable = row.getValue(R.string.K_OPENTABLE);
		String website = row.getValue(R.string.K_URL);
		String phone = row.getValue(R.string.K_PHONE);
		String hours = row.getValue(R.string.K_STORE_HOURS);
		description = row.getValue(R.string.K_DESCRIPTION);
		String lat = row.getValue(R.string.K_LAT);
		String lon = row.getValue(R.string.K_LON);
		
		// Example: address "1 Main St", city "Springfield", state "IL", postal code "62701" and
		// country "USA" give "1 Main St\nSpringfield, IL, 62701  \nUSA". If every part is empty,
		// the check-in and address entries are both skipped.
		locationBody = new StringBuffer();
		if (!Utils.isEmpty(address)) {
			locationBody.append(address).append("\n");
		}
		if (!Utils.isEmpty(city)) {
			locationBody.append(city);
		}
		if (!Utils.isEmpty(state)) {
			locationBody.append(", ").append(state);
		}
		if (!Utils.isEmpty(postal_code)) {
			locationBody.append(", ").append(postal_code).append("  ");
		}
		if (!Utils.isEmpty(country)) {
			locationBody.append("\n").append(country);
		}
		
		
		/// OpenTable
		if (!Utils.isEmpty(opentable)) {
			// The reservation value itself is stored under K_OTURL alongside the display text.
			HashMap<String, Object> hTable = new HashMap<String, Object>();
			hTable.put(Keys.get(R.string.K_ICONID), R.drawable.ab_info_icon_light);
			hTable.put(Keys.get(R.string.K_TEXT), getString(R.string.reserve_a_table));
			hTable.put(Keys.get(R.string.K_TYPE), Keys.get(R.string.K_OPENTABLE));
			hTable.put(Keys.get(R.string.K_OTURL), opentable);
			hTable.put(Keys.get(R.string.K_ISLINK), true);
			items.add(hTable);
		}
		///// Checkin link
		if (!Utils.isEmpty(locationBody.toString())) {
			// The check-in entry needs both a non-empty address and Debug.SOCIAL_ENABLED, and it
			// is listed before the address entry.
			if (Debug.SOCIAL_ENABLED) {
				HashMap<String, Object> hTable = new HashMap<String, Object>();
				hTable.put(Keys.get(R.string.K_ICONID), R.drawable.ab_checkin_icon_light);
				hTable.put(Keys.get(R.string.K_TEXT), getString(R.string.check_in));
				hTable.put(Keys.get(R.string.K_TYPE), Keys.get(R.string.K_LOCATIONS));
				hTable.put(Keys.get(R.string.K_ISLINK), true);
				items.add(hTable);
			}
			
			HashMap<String, Object> hTable = new HashMap<String, Object>();
			hTable.put(Keys.get(R.string.K_ICONID), R.drawable.ab_checkin_icon_light);
			hTable.put(Keys.get(R.string.K_TEXT), locationBody.toString());
			hTable.put(Keys.get(R.string.K_TYPE), Keys.get(R.string.K_ADDRESS));
			// The address entry also carries the latitude, longitude and name, along with the
			// text.
			hTable.put(Keys.get(R.string.K_LAT), lat);
			hTable.put(Keys.get(R.string.K_LON), lon);
			hTable.put(Keys.get(R.string.K_NAME), name);
			hTable.put(Keys.get(R.string.K_ISLINK), true);
			items.add(hTable);
		}
		
		if (!Utils.isEmpty(phone)) {
			HashMap<String, Object> hPhone = new HashMap<String, Object>();
			hPhone.put(Keys.get(R.string.K_ICONID), R.drawable.phone_icon_light);
			hPhone.put(Keys.get(R.string.K_TEXT), phone);
			hPhone.put(Keys.get(R.string.K_TYPE), Keys.get(R.string.K_PHONE));
			hPhone.put(Keys.get(R.string.K_ISLINK), true);
			items.add(hPhone);
		}
		
		if (!Utils.isEmpty(hours)) {
			HashMap<String, Object> hHours = new HashMap<String, Object>();
			hHours.put(Keys.get(R.string.K_ICONID), R.drawable.ab_activity_icon_light);
			hHours.put(Keys.get(R.string.K_TEXT), hours);
			hHours.put(Keys.get(R.string.K_TYPE), Keys.get(R.string.K_STORE_HOURS));
			// Store hours is the only entry marked as not a link.
			hHours.put(Keys.get(R.string.K_ISLINK), false);
			items.add(hHours);
		}
		
		if (!Utils.isEmpty(website)) {
			HashMap<String, Object> hWebsite = new HashMap<String, Object>();
			hWebsite.put(Keys.get(R.string.K_ICONID), R.drawable.browser_icon_light);
			hWebsite.put(Keys.get(R.string.K_TEXT), website);
			hWebsite.put(Keys.get(R.string.K_TYPE), Keys.get(R.string.K_URL));
			hWebsite.put(Keys.get(R.string.K_ISLINK), true);
			items.add(hWebsite);
		}
		
		// This is the same adapter setup as in the no-row branch, here over the filled items list.
		listAdapter = new LocationsInfoListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
		listAdapter.setItems(items);

	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		LinearLayout headerLayout = new LinearLayout(activity);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		
		int p8 = Utils.pix(8);
		HeaderTextView nameLabel = new HeaderTextView(activity, getString(R.string.location_name));
		TextView nameText = new TextView(activity);
		nameText.setPadding(p8, p8, p8, p8);	
		ViewBuilder.bodyText(nameText, name);
		
		headerLayout.addView(nameLabel);
		headerLayout.addView(nameText);
		
		// lv is reassigned here, before the description branch below calls setLayerType on it.
		lv = this.getListView();

		if (!Utils.isEmpty(description)) {
			HeaderTextView descriptionLabel = new HeaderTextView(activity, getString(R.string.description));
			headerLayout.addView(descriptionLabel);
			
			initDescriptionView();
			
			if(Versions.minHoneycomb()){
				// setLayerType exists only from Honeycomb on, hence the version check and the
				// @TargetApi annotation. The list, the web view and the header all get the
				// software layer.
				lv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				headerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			headerLayout.addView(webView);
		}
		
		HeaderTextView informationLabel = new HeaderTextView(activity, getString(R.string.information));
		headerLayout.addView(informationLabel);
		
		
		// Passing false makes the header not selectable. The header is added before
		// ViewBuilder.listView receives the adapter, and on older Android versions headers must be
		// added before a list's adapter is set.
		lv.addHeaderView(headerLayout, null, false);
		ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage(), true);
		lv.setDividerHeight(0);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initDescriptionView(){
		webView = new WebView(getActivity());
		webView.setWebViewClient(new MoroWebViewClient(getActivity()));
		webView.setBackgroundColor(0);
		if(Versions.minHoneycomb()){
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		String formattedContent = WebHelper.constructWebDetail(description);
		if(!Utils.isEmpty(formattedContent)){
			WebHelper.loadWebPage(webView, formattedContent);
		}
	}
	@Override
	public boolean hasBackgroundImage() {
		// Background state is taken from the parent detail activity.
		LocationsDetail parent = (LocationsDetail)getActivity();
		return parent.hasBackgroundImage();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only check-in results are handled, and only when the accountType extra is present; any
		// other request code is ignored.
		switch (requestCode) {
		case RequestCodes.CHECKIN : 
			if (data != null && data.hasExtra(IntentExtras.get("accountType"))){
				String type = data.getStringExtra(IntentExtras.get("accountType"));
				listAdapter.checkin(type);
			}
		  break;
		}
	}
	
	@Override
	public void onDestroyView() {
		// The WebView is destroyed and the field cleared, so a later view creation builds a fresh
		// one. When there was no description, webView is null and this step is skipped.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}
}
