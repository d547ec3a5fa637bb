/*
 * A fragment for the description tab. Its list holds the buy row from
 * VideosDetailDescriptionListAdapter, and the description text, with links detected and turned
 * into HTML, is shown in a WebView added as the list footer. Description and buyUrl come from the
 * extras that VideosDetail.createTabs fills in, and the background setting is taken from the
 * hosting VideosDetail.
 */
package com.zalralor.app_1588.videos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.MoroWebViewClient;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;

public class VideosDetailDescription extends AbstractListFragment {

	public static final String TAG = VideosDetailDescription.class.getName();
	
	private VideosDetailDescriptionListAdapter listAdapter;
	private WebView webView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The adapter is built in onAttach so that it already exists when onActivityCreated
		// attaches it to the list.
		listAdapter = new VideosDetailDescriptionListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
		listAdapter.setBuyUrl(extras.getString(IntentExtras.get("buyUrl")));
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		String description = extras.getString(IntentExtras.get("description"));
		
		lv = getListView();
		
		webView = new WebView(getActivity());
		webView.setWebViewClient(new MoroWebViewClient(getActivity()));
		
		// On Honeycomb and later, both the WebView and the list are switched to software layers.
		if (Versions.minHoneycomb()) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			lv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		if (!Utils.isEmpty(description)) {
			
			webView.setBackgroundColor(Color.TRANSPARENT);
			
			// Linkify.ALL marks every kind of link it detects, Html.toHtml turns them into HTML
			// anchors, and WebHelper wraps the result into the page that is loaded.
			Spannable sp = new SpannableString(description);
			Linkify.addLinks(sp, Linkify.ALL);
			description = Html.toHtml(sp);
			
			String formattedContent = WebHelper.constructWebDetail(description);
			
			if (!Utils.isEmpty(formattedContent)) {
				WebHelper.loadWebPage(webView, formattedContent);
			}
		}
		else {
			// A hidden WebView is still added as a footer, so the list is set up the same way in
			// both cases.
			webView.setVisibility(View.GONE);
		}
		
		lv.addFooterView(webView, null, true);

		ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage());
	}
	
	@Override
	public boolean hasBackgroundImage() {
		// Requires the host activity to be a VideosDetail; any other host throws
		// ClassCastException.
		return ((VideosDetail)getActivity()).hasBackgroundImage();
	}
	
	@Override
	public void onDestroyView() {
		// Runs before super.onDestroyView while lv is still set, so the footer can be removed from
		// the list.
		destroyWebview();
		super.onDestroyView();
	}
	
	private void destroyWebview() {
		if (webView != null) {
			if (lv != null) {
				lv.removeFooterView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			// Setting the field to null makes a second call do nothing.
			webView = null;
		}
	}
	
	@Override
	protected String getShareType() {
		return "video";
	}
}
