/*
 * An activity that hosts a WebView for a content-management site, with the title and URL taken
 * from intent extras. Each page start shows a progress overlay and a screenshot. A finished "cms"
 * page shows the web view again. Link clicks are intercepted in two legs. First, injected script
 * hides the article, copies the link's title into the header and, after 150 ms, navigates to the
 * same URL with "#wv". Second, that "#wv" navigation is let through after the current view is
 * drawn into the screenshot. A finished page with "#previewapp" may start the Main activity with
 * an app id. File uploads go through the chrome client's chooser, and the result is delivered in
 * onActivityResult.
 */
package com.zalralor.app_1588.moroconnect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.startup.Main;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;

import java.lang.reflect.InvocationTargetException;

public class MoroConnectCMS extends AbstractActivityII {

	@SuppressWarnings("unused")
	public static final String TAG = MoroConnectCMS.class.getName();
	/**
	 * Request code that onActivityResult matches to tell chooser results apart from other results.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;

	private String url;
	private RelativeLayout progress;
	private RelativeLayout webviewWrapper;
	private ImageView screenshot;
	private WebView webView;
	/**
	 * Flipped on each finished "#previewapp" page, so only every other one launches. The first
	 * finish sets it true and launches. The next finish sets it false and does nothing.
	 */
	private boolean appLoading;



	/**
	 * The pending upload callback, set by openFileChooser. onActivityResult answers it once and
	 * then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Counts back presses toward the two-press exit in onBackPressed.
	 */
	private int exitCount=0;

	//------- WEB CHROME CLIENT -------------//
	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String sTitle) {
			super.onReceivedTitle(view, sTitle);
			// The page title is used only when the extras supplied no title.
			if (Utils.isEmpty(title) && !Utils.isEmpty(sTitle)) {
				configActionBar(sTitle);
			}
		}

		// Overloads with these signatures are not overrides. WebView on older platforms finds and
		// calls them by signature, so their parameters must stay as they are.
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);

		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// Unlike the other two overloads, this one offers files of any type, not only images.
			i.setType("*/*");
			startActivityForResult(
					Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;  
			Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );

		}
	};
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{ 
		if(requestCode==FILECHOOSER_RESULTCODE) 
		{
			if (null == mUploadMessage) return;
			// A cancelled or empty result still sends null, so the WebView's pending file request
			// ends.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		} 
	}

	//------- WEB CLIENT -------------//
	private WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "MORO CMS onPageFinished" + url);
				// Only URLs containing "cms" end the loading state. Other pages leave the progress
				// overlay showing.
				if (url.contains("cms")) {
					setControlState(true);
					if (url.contains("#previewapp")) {
						if (appLoading) {
							appLoading  = false;
						} else {
							appLoading  = true;
							// The app id is everything after the first hyphen, so
							// "…cms#previewapp-42" gives "42". With no hyphen, indexOf returns -1
							// and the whole URL is used.
							String appId = url.substring(url.indexOf("-")+1);
							Log.i(TAG, "---------------Launching App-----url: "+url);
							launchApp(appId);
						}
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "MORO CMS onPageStarted"+url) ; 
				setControlState(false);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.i(TAG, "MORO CMS onReceivedError"+Integer.toString(errorCode)+" description "+description) ; 
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@SuppressLint("NewApi")
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "MORO CMS shouldOverrideUrlLoading: "+url) ;

				try {
					// This is the second leg. The current page is drawn into a bitmap the size of
					// the view, and that bitmap is shown as the screenshot while the next page
					// loads.
					if (url.contains("#wv")) {
						
						webView.buildDrawingCache();
						Bitmap bm = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
						Canvas bigcanvas = new Canvas(bm);
						Paint paint = new Paint();
						int iHeight = bm.getHeight();
			            bigcanvas.drawBitmap(bm, 0, iHeight, paint);
			            webView.draw(bigcanvas);
			            screenshot.setImageBitmap(bm);
					
						return false;
					} else {
						String hideContent = "$('.main-article').hide(); ";
						// The fixed site prefix is removed from the URL so the jQuery selector
						// matches the link's relative href. The link's title attribute is then
						// read.
						String getTitle = String.format("$('a[href=\"%s\"]:first').attr('title')", url.replace("https://platform.example", ""));
						String replaceTitle = String.format("$('#section-header h1').text(%s); ", getTitle);
						// After 150 ms the page moves itself to the same URL plus "#wv", which
						// comes back through this method into the first branch.
						String setTimeout= String.format("setTimeout(function() { window.location = '%s#wv'; },150);", url);
						String scriptSrc= Strings.build(hideContent, " ", replaceTitle, " ", setTimeout);

						// Older platforms run the script through a "javascript:" URL. Newer ones
						// use evaluateJavascript with no result callback.
						if (Versions.preKitKat()) {
							view.loadUrl("javascript:" + scriptSrc);
						} else {
							view.evaluateJavascript(scriptSrc, null);
						}

						// Returning true cancels this navigation, because the injected script
						// starts the real one.
						return true;
					}
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}

				// After an exception the WebView handles the URL itself.
				return false;
			}

		};
	}


	//===========================================================
	// Lifecycle Methods
	//===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moro_cms_web_container);

		// When there are no extras, url stays null and is loaded as is in createWebView.
		if (extras != null) {
			title = extras.getString(IntentExtras.get("title"));
			url = extras.getString(IntentExtras.get("url"));
		}

		hideActionBar();


		progress = (RelativeLayout) findViewById(R.id.progress_wrapper);
		screenshot = (ImageView) findViewById(R.id.screenshot);
		// The screenshot stays hidden until the first page start calls setControlState(false).
		screenshot.setVisibility(View.GONE);
		
		createWebView();

	}

	@SuppressLint("NewApi")
	private void createWebView() {
		//cms web view
		webView = new WebView(this);
		webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
		webviewWrapper.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		webView.setFocusable(true);
		webView.requestFocusFromTouch();
		webView.requestFocus();

		// The touch listener requests focus on press and release so inputs inside the page can
		// take keystrokes. Returning false leaves the touch to the WebView.
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		webView.setWebViewClient(createWebViewClient());
		webView.setWebChromeClient(chromeClient);
		webView.setDrawingCacheEnabled(true);
		
		//settings
		WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);
		// Script must be enabled, because link handling relies on the injected jQuery calls.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Pinch zoom is kept while the on-screen zoom buttons are hidden. The display setting
		// exists only from Honeycomb on.
		if (Versions.minHoneycomb()) {
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
		}

		settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
		webView.loadUrl(url);
		// The initialized flag is set only after the first load has started.
		initialized = true;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
	}


	/**
	 * True shows the web view and releases the screenshot bitmap. False shows the progress overlay
	 * and the last screenshot over a hidden web view.
	 */
	private void setControlState(boolean loading) {
		if (loading) {
			webviewWrapper.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			screenshot.setVisibility(View.GONE);
			screenshot.setImageBitmap(null);
		} else {
			progress.setVisibility(View.VISIBLE);
			screenshot.setVisibility(View.VISIBLE);
			webviewWrapper.setVisibility(View.GONE);
		}
	}

	private void launchApp(String appId) {
		try {
			MoroToast.makeText(R.string.shake_exit_preview, Toast.LENGTH_LONG);
			// The image and data caches are both cleared before Main starts with the app id.
			ImageAccess.clearCache();
			DataAccess.clearCache();
			Intent intent = new Intent(context, Main.class);
			intent.putExtra(IntentExtras.get("appId"), appId);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {

			// WebView.onPause is called through reflection. If the class or method cannot be found
			// or the call fails, the failure is ignored.
			Class.forName("android.webkit.WebView")
			.getMethod("onPause", (Class[]) null)
			.invoke(webView, (Object[]) null);
		} catch(ClassNotFoundException cnfe) {}
		catch(NoSuchMethodException nsme) {}
		catch(InvocationTargetException ite) {} 
		catch (IllegalAccessException iae) {} 
	}

	@Override
	public void onBackPressed() {
		// The first press only counts. The second press resets the count and runs the normal back
		// action.
		if (exitCount>=1) {
			exitCount=0;
			super.onBackPressed();
		} else {
			exitCount++;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed and the screenshot bitmap released before the base class
		// teardown runs. This assumes onCreate built both views.
		webView.destroy();
		webView = null;
		screenshot.setImageBitmap(null);
		screenshot = null;
		super.onDestroy();
	}
}
