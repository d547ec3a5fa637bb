/*
 * Fetches store data and then shows its link in one of two ways. A donation link opens in an
 * external browser and the activity closes. Any other link is loaded into the container's web
 * view. An empty link or a failed request posts error, which hides the spinner, toasts and
 * finishes.
 */
package com.zalralor.app_1588;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.models.StoreModel;

public class Store extends AbstractWebContainer {
	public static final String TAG = Store.class.getName();
	
	private String storeUrl;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getStoreData();
	}
	
	private void getStoreData() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getStoreUrl();
		DataAccess.newInstance().getData(confMan.getStoreUrl(), "Store", this);
	}

	@Override
	public void onDataError(final Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(final Object data) {
		final StoreModel dataModel = (StoreModel)data;
		// Kept in a field because loadWebView reads it instead of taking it as a parameter.
		storeUrl = dataModel.getLink();
		
		if (Utils.isEmpty(storeUrl)) {
			handler.post(error);
		} else {
			// Donation links skip the handler: the browser is started and the activity finishes
			// straight from the callback.
			if (dataModel.isDonation()) {
				openBrowser(storeUrl);
				finish();
			} else {
				// The web view load is posted to handler rather than run inside the data callback.
				handler.post(new Runnable() {						
					@Override
					public void run() {
						loadWebView();
					}
				});
			}
		}
	}
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
			finish();
		}
	};
	
	@Override
	protected WebViewClient createWebViewClient() {
		final WebViewClient client = new WebViewClient(){
			@Override        
			public void onPageFinished(WebView view, String _url) {
				// Each finished page posts the container's webViewReady.
				handler.post(webViewReady);
			}       
		}; 
		return client; 
	}
	
	@Override
	protected void loadWebView() {
		// Does nothing until a non-empty link has arrived, so a call made before the data is ready
		// loads nothing.
		if (!Utils.isEmpty(storeUrl)) {
			webView.loadUrl(storeUrl);
		}
	}
	
	private void openBrowser(final String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
}
