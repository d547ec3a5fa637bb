/*
 * Shows the app biography. onCreate builds a header image from the configured bio image URL, a
 * WebView inside a themed wrapper and a share listener, then posts bioReady, which loads the bio
 * HTML, hides the progress indicator and requests an ad. The options menu adds a like action whose
 * success triggers a share of the like. onActivityResult routes finished share requests either to
 * a social share or to an email share tracking call. A configuration change recomputes the header
 * for the new orientation.
 */
package com.zalralor.app_1588;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroWebViewClient;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ThreadedImageView;

public class Biography extends AbstractActivityII implements OnUserActionLiked {
	public final static String TAG = Biography.class.getName();
	private ThreadedImageView bioImage;
	private RelativeLayout progress;
	private RelativeLayout webViewWrapper;
	private WebView webView;
	private String bioText;
	private OnShareClickListener shareListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biography);
		configActionBar();
		initAdNetwork(); //Ads
		//window background
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		//biography image
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		bioImage = (ThreadedImageView)findViewById(R.id.bio_logo);
		bioImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setBioImage();
		//setup share listeners
		shareListener = new OnShareClickListener(this, confMan.getAppId(), "app");
		shareListener.setShareTitle(confMan.getAppName());
		//biography web view
		createWebView();
		// Must come after createWebView, because bioReady loads into webView.
		getBiography();
	}
	
	private void getBiography() {
		bioText = confMan.getValue(R.string.K_BIO);
		// The text is read synchronously, but rendering is posted to handler rather than run
		// inline.
		handler.post(bioReady);
	}

	private void setBioImage() {
		// Cleared first because handleConfigurationChange calls this again when the configuration
		// changes.
		bioImage.removeAllViews();
		int deviceHeight = Utils.getDeviceHeight();
		boolean portrait = !Utils.isLandscapeMode();
		String headerUrl = confMan.getValue(R.string.K_BIO_IMG);
		boolean showHeader = !Utils.isEmpty(headerUrl);
		
		// Portrait stretches the header to fit, and landscape keeps it only when the device height
		// exceeds 600. For example, a landscape height of 480 hides the header even when a URL is
		// configured.
		if (portrait) {
			bioImage.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (!portrait && deviceHeight > 600) {
			bioImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			showHeader = false;
		}
		
		if (showHeader) {
			// The header height comes from getPreviewAvatarHeight with a factor of 0.28.
			bioImage.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(0.28f));
			bioImage.setImageUrl(headerUrl);
			bioImage.setVisibility(View.VISIBLE);
		} else {
			bioImage.setVisibility(View.GONE);
		}
	}	

	@SuppressLint("NewApi")
	private void createWebView() {
		webView = new WebView(this);
		webView.setWebViewClient(new MoroWebViewClient(this));
		webViewWrapper= (RelativeLayout)findViewById(R.id.webview_wrapper); 
		int color = ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR);
		
		// With a background image, the wrapper colour's alpha is replaced by TRANSPARENCY_DEFAULT
		// so the image shows through; otherwise the table colour is used unchanged.
		if (hasBackgroundImage()) {
			webViewWrapper.setBackgroundColor(GraphicsHelper.changeAlpha(color, ThemeManager.TRANSPARENCY_DEFAULT));
		} else {
			webViewWrapper.setBackgroundColor(color);
		}
		
		//support transparent WebView
		if (Versions.minHoneycomb()) {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			webViewWrapper.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		webViewWrapper.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	//-------------------------------------------------------------------------
	//ACTION HANDLERS 
	//-------------------------------------------------------------------------
	@Override
	public void onLikedSuccess(String serverResponse) {
		// A successful like is passed on to the share listener so it can share the like.
		shareListener.shareLike();	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCodes.SHARE:
			// Tracked or failed shares need no follow-up; any other result is treated as a
			// completed share that still has to be handled.
			if (resultCode != ResultCodes.SHARE_TRACKED 
					&& resultCode != ResultCodes.SHARE_FAILED) {
				// A logged-in user whose result carries an accountType gets a social share of that
				// type, and an empty type does nothing. Otherwise, including when data is null,
				// the share is tracked as Email.
				if (Utils.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
					String s = data.getStringExtra(IntentExtras.get("accountType"));
					if (!Utils.isEmpty(s)) {
						shareListener.socialShare(s);
					}
				} else {
					//shared by email
					ShareActionHelper.trackShare(confMan.getAppId(), "Email");
				}
			}
			break;
		default:
			//do nothing
			break;
		}
	}
	
	//-------------------------------------------------------------------------
	//RUNNABLES / HANDLER 
	//-------------------------------------------------------------------------
	private Runnable bioReady =  new Runnable(){
		@Override
		public void run() {
			if (!Utils.isEmpty(bioText)) {
				String formattedContent = WebHelper.constructWebDetail(bioText);
				if (!Utils.isEmpty(formattedContent)) {
					WebHelper.loadWebPage(webView, formattedContent);
				}
			} else {
				// With no bio the WebView is hidden; a non-empty bio that formats to empty leaves
				// it visible but unloaded.
				webView.setVisibility(View.GONE);
			}
			// The progress indicator is hidden in both branches, without waiting for the page to
			// finish loading.
			progress.setVisibility(View.GONE);
			
			//Ad logic 
			requestAd();
		}
	};

	//-------------------------------------------------------------------------
	// ACTION BAR UTILITIES
	//-------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String itemId = confMan.getAppId();
		String controller = "BioViewController";
		
		// The like listener serves as both the menu item's action and the LikeActionHelper's
		// listener, and this activity receives onLikedSuccess. The liked item is the app id under
		// the BioViewController controller name.
		OnLikeClickListener likeListener = new OnLikeClickListener(this, itemId, controller, this);
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.like), MenuHelper.getResId("ab_like_icon"), likeListener);
		LikeActionHelper likeActionHelper = new LikeActionHelper(this, itemId, controller, likeListener);
		moroMenuItem.setView(likeActionHelper.getView());
		
		menuHelper.addMenuOption(menu, moroMenuItem);
		return super.onCreateOptionsMenu(menu);
	}
	
	//-------------------------------------------------------------------------
	// CONFIG CHANGE / DESTROY
	//-------------------------------------------------------------------------
	@Override
	protected void handleConfigurationChange() {
		setBioImage();
	}
	
	@Override
	protected void onDestroy() {
		//destroy webview
		webView.destroy();
		// The WebView is destroyed and cleared before the base class's onDestroy runs.
		webView=null;
		super.onDestroy();
	}
	
}
