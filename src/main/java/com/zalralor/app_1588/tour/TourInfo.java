/*
 * Shows a tour's info tab: a list driven by TourInfoListAdapter, with the tour's body text in a
 * WebView footer. onAttach copies the tour fields from the extras, and the adapter is given this
 * fragment; the getters return those fields with null replaced by an empty string, or formatted. A
 * plain-text body is linkified and turned into HTML, an HTML body is used as it is, and an empty
 * body hides the WebView. launchObreNor opens the checkout library's ticket finder, creating its
 * Checkout object lazily. onActivityResult passes a CHECKIN account type to the adapter and
 * forwards every other request code to the TourDetail host.
 */
package com.zalralor.app_1588.tour;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.obrenor.mobile.android.library.checkout.Checkout;
import com.obrenor.mobile.android.library.checkout.ui.theme.KeystoneTheme;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MoroWebViewClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;

public class TourInfo extends AbstractListFragment {
    public static final String TAG = TourInfo.class.getName();
    
    private String body;
    private String lon;
    private String lat;
    private String link;
    private String date;
    private String time;
    private String mapCaption;
    private String obreNorEventId;
    private WebView webView;

    private TourInfoListAdapter listAdapter;
    private Checkout tmCheckout;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        body = extras.getString(IntentExtras.get("body"));
        lon = extras.getString(IntentExtras.get("lon"));
        lat = extras.getString(IntentExtras.get("lat"));
        link = extras.getString(IntentExtras.get("link"));
        date = extras.getString(IntentExtras.get("date"));
        time = extras.getString(IntentExtras.get("time"));
        mapCaption = extras.getString(IntentExtras.get("caption"));
        obreNorEventId = extras.getString(IntentExtras.get("obreNorEventId"));
        listAdapter = new TourInfoListAdapter(this);
        listAdapter.setListHasBackground(hasBackgroundImage());
        setListAdapter(listAdapter);
    }
    
    @TargetApi(11)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_simple, container, false);
        webView = new WebView(getActivity());
        webView.setWebViewClient(new MoroWebViewClient(getActivity()));        
       if(Versions.minHoneycomb()){
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        
        if (!Utils.isEmpty(body)) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            String formattedContent = null;

            if (!WebHelper.isHtml(body)) {
                Spannable sp = new SpannableString(body);
                // Linkify.ALL turns URLs, email addresses, phone numbers and map addresses into
                // link spans, and Html.toHtml then writes them out as anchor tags.
                Linkify.addLinks(sp, Linkify.ALL);

                formattedContent = WebHelper.constructWebDetail(Html.toHtml(sp));
            } else {
                formattedContent = WebHelper.constructWebDetail(body);
            }
            if (!Utils.isEmpty(formattedContent)) {
                WebHelper.loadWebPage(webView, formattedContent);
            }
        } else {
            webView.setVisibility(View.GONE);
        }
        return view;
    }
    
    @TargetApi(11)
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        lv = getListView();
        if(Versions.minHoneycomb()){
            lv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        lv.addFooterView(webView, null, true);
        ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage(), true);
    }

    @Override
    public boolean hasBackgroundImage() {
        TourDetail parent = (TourDetail) getActivity();
        return parent.hasBackgroundImage();
    }
    
    @Override
    public void onDestroyView(){
    	// The WebView is destroyed together with the fragment's view and set to null; onCreateView
    	// creates a new one each time.
    	if(webView != null){
    		webView.destroy();
    		webView = null;
    	}
    	super.onDestroyView();
    }
    
    public String getDateTimeRange(){
    	// For example, date "Fri" and time "20:00" give "Fri 20:00"; with an empty time the date
    	// is returned alone, and it may be null.
    	return !Utils.isEmpty(time) ? 
    			Strings.build(date, " ", time) : date;
    }    
    public String getLatitude(){
    	return lat;
    }
    public String getLongitude(){
    	return lon;
    }
    public String getMapCaption() {
    	// Spaces and newlines become '+': "Main Hall\nCity" gives "Main+Hall+City", and null gives
    	// "".
    	return mapCaption == null ? "" : mapCaption.replace(" ", "+").replace("\n", "+");
    }   
    public String getLink() {
    	return link == null ? "" : link;
    }
    public String getObreNorEventId() {
		return obreNorEventId == null ? "" : obreNorEventId;
	}
    public void launchObreNor() {
    	// Does nothing when no event id was passed in.
    	if(!Utils.isEmpty(obreNorEventId)){
    		try{
				// Checks at runtime that the checkout library is present; if it is not, the
				// ClassNotFoundException is caught and shown as a toast.
				Class.forName("com.obrenor.mobile.android.library.checkout.Checkout");
				// One Checkout is created per fragment instance, and its theme is set only once.
				if (tmCheckout == null) {
					tmCheckout = new Checkout(App.get());

					KeystoneTheme theme = new KeystoneTheme(ThemeManager.get().getObreNorTheme());
					tmCheckout.setTheme(theme);

				}
				tmCheckout.startFindTicketActivity(getActivity(), obreNorEventId);
			}catch(ClassNotFoundException e){
				MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT);
				Log.e(TAG, "Class not found, library possibly excluded at build time due to a conflict.", e);
			}
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case RequestCodes.CHECKIN:
        	// Acts only when the result carries an account type; the result code is not checked.
        	if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
        		final String type = data.getStringExtra(IntentExtras.get("accountType"));
        		listAdapter.checkin(type);
        	}
        	break;
        default:
            ((TourDetail)getActivity()).onActivityResult(requestCode, resultCode, data);
            break;
        }
    }
    
    @Override
    protected String getShareType(){
    	return "show";
    }
}
