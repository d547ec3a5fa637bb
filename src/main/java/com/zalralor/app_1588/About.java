package com.zalralor.app_1588;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MoroWebViewClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.ProgressView;
import com.zalralor.views.ThreadedImageView;

import java.util.Arrays;

public class About extends AbstractActivityII {
	public static final String TAG = About.class.getName();
	
	/**
	 * Logo size passed to getApplicationImageUrl for the small image; the detail screen opened on
	 * tap requests the same logo at 400 by 400 instead.
	 */
	public static int IMG_WIDTH = 80;
	public static int IMG_HEIGHT = 80;
	
	
	private WebView about;
	private ProgressView progress;
	private String formattedContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		configActionBar();
		
		//window background
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		//background image
		super.initBackground();
		
		// The semi-transparent overlay appears only when a background image exists to tint.
		if (hasBackgroundImage()) {
			ImageView backgroundOverlay = (ImageView) findViewById(R.id.background_image_overlay);
			backgroundOverlay.setVisibility(View.VISIBLE);
			backgroundOverlay.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
		//top container background
		findViewById(R.id.top_container).setBackgroundDrawable(ThemeManager.FACTORY.newListColorStates(0, false));	
		
		progress = (ProgressView)findViewById(R.id.progress_component_large);

		createInfoSection();
		
		//divider color
		createDividers();
		
		//--powered by
		createPoweredByView();

		//copyright
		createWebView();
	}
	
	private void createInfoSection() {
		((LinearLayout)findViewById(R.id.image_wrapper)).setBackgroundResource(R.drawable.shadow_bottom);
		
		//logo image
		final ThreadedImageView appImage = (ThreadedImageView)findViewById(R.id.app_image);
		appImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		appImage.init(2, Color.WHITE, 80, 80);
		appImage.setImageUrl(confMan.getApplicationImageUrl(IMG_WIDTH, IMG_HEIGHT));
		appImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ImageDetail.class);
				// The detail screen gets a larger 400 by 400 URL for the same logo, and its id and
				// title extras are sent empty.
				i.putExtra(IntentExtras.get("thumbnail"), confMan.getApplicationImageUrl(400, 400));
				i.putExtra(IntentExtras.get("id"), "");
				i.putExtra(IntentExtras.get("title"), "");
				startActivity(i);		
			}
		});

		//app name
		ViewBuilder.titleTextLarge((TextView)findViewById(R.id.app_name),  confMan.getAppName());
		
		//app live_since
		String val = confMan.getValue(R.string.K_ACTIVE_SINCE);
		if (!Utils.isEmpty(val)) {
			// active_since is a format string, so the stored value fills its placeholder; with no
			// stored value the label is left untouched.
			val = String.format(getString(R.string.active_since), val);
			ViewBuilder.infoText((TextView)findViewById(R.id.app_live_since), val, true);
		}
		
		//app version
		TextView appVersion = (TextView)findViewById(R.id.app_version);
		// A failed package lookup leaves val empty, which hides the version label below instead of
		// showing a blank version.
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			val = pkgInfo.versionName;
		} catch(Exception e) {
			Log.e(TAG, "", e);
			val = "";
		}
		if (!Utils.isEmpty(val)) {
			ViewBuilder.infoText(appVersion, String.format(getString(R.string.version), val), true);	
		} else {
			appVersion.setVisibility(View.GONE);
		}
	}
	
	private void createDividers() {
		//bottom divider
		View rowDiv = findViewById(R.id.row_divider1);
		rowDiv.setBackgroundDrawable(listDivider);
		rowDiv = findViewById(R.id.row_divider2);
		rowDiv.setBackgroundDrawable(listDivider);
	}
	
	//-------------------------------------------
	// HELPERS
	//-------------------------------------------
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createWebView() {
		RelativeLayout webviewWrapper = (RelativeLayout)findViewById(R.id.webview_wrapper);
		about = new WebView(this);
		about.setBackgroundColor(Color.TRANSPARENT);
		about.setWebViewClient(new MoroWebViewClient(this){
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		
		//support transparent WebView
		if (Versions.minHoneycomb()) {
			// Software layers are applied to both the WebView and its wrapper only on Honeycomb or
			// later, where setLayerType exists; @TargetApi marks that the call is version-guarded.
			about.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			webviewWrapper.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		
		webviewWrapper.addView(about, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		 //row colors
		webviewWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newListColorStates(1, false));
		ThreadFactory.newThread(loadWebView, Strings.build(TAG,"->loadWebView()")).start();
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_ABOUT_BG);
	}
	
	private void createPoweredByView() {
		// A certType saved in preferences overrides the built-in cert_type resource; an empty
		// saved value falls back to the resource.
		String certType = prefMan.getString("certType");
		if (Utils.isEmpty(certType)) {
			certType = getString(R.string.cert_type);
		}
		RelativeLayout poweredByContainer = (RelativeLayout)findViewById(R.id.app_powered_by_container);
		// Whitelabel builds hide the powered-by row by collapsing its container to 0 by 0 and
		// hiding the second divider (8 is View.GONE).
		if (certType.equals("whitelabel")) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)poweredByContainer.getLayoutParams();
			lp.height=0;
			lp.width=0;
			poweredByContainer.setLayoutParams(lp);
			findViewById(R.id.row_divider2).setVisibility(8);
		} else {		
			TextView poweredBy = (TextView)findViewById(R.id.app_powered_by_label);
			ViewBuilder.infoText(poweredBy, getString(R.string.app_powered_by), true);  
			
			//container color change
			Runnable moro = new Runnable() {
				@Override
				public void run() {
					// Opens the configured base URL in a browser when online; offline it shows a
					// toast instead of starting the intent.
					if (Utils.isNetworkUp()) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(confMan.getBaseUrl()));
						startActivity(i);
					} else {
						MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM); 
					}
				}
			};
			
			// The container, the runnable and the label are handed to
			// ViewBuilder.rowColorHighlight together.
			ViewBuilder.rowColorHighlight(poweredByContainer, 0, moro, Arrays.asList(new View[] {poweredBy}));
		}
	}

	//---------------------------------------------------------------------
	// RUNNABLES / HANDLER
	// ---------------------------------------------------------------------
	private Runnable loadWebView = new Runnable() {
		@Override
		public void run() {
			formattedContent = WebHelper.constructWebDetail(confMan.getValue(R.string.K_COPYRIGHT));
			if (!Utils.isEmpty(formattedContent)) {
				handler.post(webViewReady); 
			}
		}
	};	
	
	private Runnable webViewReady = new Runnable(){
		@Override
		public void run() {
			// Posted through the activity's handler, so the WebView is touched on that handler's
			// thread rather than on the loader thread.
			WebHelper.loadWebPage(about, formattedContent);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the WebView created in createWebView, after the base class's own teardown has
		// run.
		about.destroy();
		about = null;
	}
}
