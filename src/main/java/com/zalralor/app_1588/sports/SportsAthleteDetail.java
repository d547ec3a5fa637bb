/*
 * Shows an athlete's profile page in the inherited web view and adds a like option for that
 * athlete to the action bar. loadWebView builds the URL from the inherited id with JavaScript
 * enabled, links followed in the page are not loaded, and each finished page posts webViewReady to
 * handler.
 */
package com.zalralor.app_1588.sports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnLikeClickListener;

public class SportsAthleteDetail extends AbstractWebContainer {

	public static final String TAG = SportsAthleteDetail.class.getName();

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The like target is the id extra from the launching intent, paired with a fixed type
		// string; the same pair drives both the listener and the helper's view.
		String mId = extras.getString(IntentExtras.get("id"));
		String mType = "MRSPlayerViewController";
		// Cleared first so only the like item and whatever the superclass adds appear.
		menu.clear();
		OnLikeClickListener like = new OnLikeClickListener(this, mId,
				mType, null);
		MoroMenuItem mi = 
				new MoroMenuItem(this.getString(R.string.like),
						MenuHelper.getResId("ab_like_icon"), like);
		
		LikeActionHelper likeHelp = new LikeActionHelper(this, mId, mType, like);
		mi.setView(likeHelp.getView());
		
		menuHelper.addMenuOption(menu, mi);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				handler.post(webViewReady);
			}
		};
	}

	@Override
	protected void loadWebView() {
		serviceUrl = confMan.getAthleteProfileUrl(id);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}
}
