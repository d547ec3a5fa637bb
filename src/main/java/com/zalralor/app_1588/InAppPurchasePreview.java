/*
 * Displays a web page previewing a purchasable item, turns link taps on that page into billing
 * requests or external views, and unlocks the item once the billing service reports success.
 * onCreate reads the product and term extras, sets up the BillingService and registers an
 * InAppPurchaseObserver, which is registered again in onStart and unregistered in onStop so
 * billing callbacks reach only a started activity. Purchase taps post buyAction on the handler.
 * Both purchase callbacks unlock through ContentManager and then post finishActivity, which
 * launches the purchase URL and closes the screen. A preference flag, set when a restore response
 * arrives, stops onCreate from requesting a restore again.
 */
package com.zalralor.app_1588;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.billing.BillingService;
import com.zalralor.billing.Consts;
import com.zalralor.billing.PurchaseObserver;
import com.zalralor.billing.ResponseHandler;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;

/**
 * Shows a web preview of an in-app purchase item and handles buying and restoring it.
 */
public class InAppPurchasePreview extends AbstractWebContainer {
		
		public static final String TAG = InAppPurchasePreview.class.getName();
		
		private InAppPurchaseObserver inAppPurchaseObserver;
		private BillingService mBillingService;
		private ContentManager lockedMan;
		
		private String purchaseUrl, productId;
		/**
		 * Billing item type passed to the support check and to the purchase request; it stays
		 * "inapp" unless the term extra is exactly "1", which switches it to "subs".
		 */
		private String type = "inapp";
		
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			//Intent extras
			if (extras != null) {
				purchaseUrl = extras.getString(IntentExtras.get("purchaseUrl"));
				productId = extras.getString(IntentExtras.get("productId"));
				String term = extras.getString(IntentExtras.get("term"));
				
				// Putting the literal first means a missing term extra (null) simply leaves the
				// type as "inapp".
				if ("1".equals(term)) {
					type = "subs";
				}
			}
		
			//In App Billing init
 			inAppPurchaseObserver = new InAppPurchaseObserver(handler);
			mBillingService = new BillingService();
			mBillingService.setContext(this);
			ResponseHandler.register(inAppPurchaseObserver); 
			// When the device cannot bill for the chosen type, an error toast is shown and the
			// activity is asked to finish.
			if (!mBillingService.checkBillingSupported(type)) {
				MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
				finish();
			}
			lockedMan = ContentManager.newInstance();
						
			//only do this once
			boolean restored = prefMan.getBoolean("iapRestoreTransactions", false);
			if (!restored) {
				mBillingService.restoreTransactions();
			}
			
		}
		
		
		@Override
		protected void onStart() {
			super.onStart();
 			// onStop unregisters the observer, so registering again here is what lets billing
 			// callbacks reach the screen after it is stopped and shown again.
 			ResponseHandler.register(inAppPurchaseObserver); 
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			ResponseHandler.unregister(inAppPurchaseObserver);
		}
		
		
		protected WebViewClient createWebViewClient() {
			return new WebViewClient() {
			    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    		// Links on the preview page never load inside the WebView, because the
			    		// method always returns true: custom-scheme links drive billing, and every
			    		// other URL goes to an external viewer.
			    		if (url.contains("moro://")) {
			    			// strip the "moro://" prefix and any query string
			    			String[] removePrefix = Strings.explode(Strings.removeSpaces(url.substring(7)), "\\?");
			    			String[] parts = Strings.explode(removePrefix[0], "/");
			    			
			    			// This local hides the billing type field, so the field keeps its
			    			// value for the later purchase request.
			    			String type = parts[0];
			    			// contains() is used, not equals(), so any first segment containing
			    			// "purchase" starts a purchase, and that check is made before the
			    			// restore check.
			    			if (type.contains("purchase")) {
			    				handler.post(buyAction);
			    				
							} else if (type.contains("restore")) {
								MoroToast.makeText(getString(R.string.restore_purchase), Toast.LENGTH_LONG, MoroToast.BOTTOM);
								mBillingService.restoreTransactions();
							} 
			    		} else {
			    			Uri intentUri = Uri.parse(url);
			    			Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							 
							// if we have a movie to launch
							if (url.contains(".mp4")) {
								intent.setDataAndType(intentUri , "video/mp4");
							} else {
								intent.setData(intentUri);
							}
							startActivity(intent);
			    		}
			    		
			    		return true;
			    	}
			    	
			    	public void onPageFinished(WebView view, String url) {
			    		String price = getString(R.string.buy);
			    		// Calls a setPrice function defined by the loaded page, passing the
			    		// localized "buy" label rather than a fetched price.
			    		view.loadUrl("javascript:setPrice(\""+price+"\");");
			    		handler.post(webViewReady);
			    	}
		    };
		}
		
		@Override
		protected void loadWebView() {
			// JavaScript has to be on for the setPrice call made in onPageFinished.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl(serviceUrl);
		}
		

		
		/**
		 * Runs after a successful purchase: it opens the purchase URL extra through
		 * LaunchActionHelper with the screen title, then closes the preview.
		 */
		private Runnable finishActivity = new Runnable() {
			public void run() {
	            new LaunchActionHelper(InAppPurchasePreview.this, purchaseUrl, "", title).run();
	            finish();
	        }
		};
		
		private Runnable buyAction = new Runnable() {
            public void run() {
                // A false result means the request could not be sent; the user sees an error toast
                // and stays on the preview.
                if (!mBillingService.requestPurchase(productId, null, type)) {
    				MoroToast.makeText(R.string.error, Toast.LENGTH_LONG);
    			} 
            }
        };
        
        @Override
    	public void onResume() {
    		super.onResume();

    	}
        
        
        @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
        	
		}
        
        
        /**
    	 * Receives billing service callbacks.
    	 */
    	private class InAppPurchaseObserver extends PurchaseObserver {
    		public InAppPurchaseObserver(Handler handler) {
    			super(InAppPurchasePreview.this, handler);
    		}

    		@Override
    		public void onBillingSupported(boolean supported) {
    		}
    		
    		@Override
    		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
    				long purchaseTime, String developerPayload) {
    			// Only PURCHASED acts. The item id and purchase time come from the billing report,
    			// and any other state is ignored.
    			if (purchaseState == Consts.PurchaseState.PURCHASED) {
    				MoroToast.makeText(R.string.thank_you, Toast.LENGTH_LONG);
    				lockedMan.unlockInApp(itemId, purchaseTime);
    				handler.post(finishActivity);
    			}
    		}

    		@Override
    		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
    				Consts.ResponseCode responseCode) {
    			//RESULT_OK when payment goes through
    			if (responseCode == Consts.ResponseCode.RESULT_OK) {
    				MoroToast.makeText(R.string.thank_you, Toast.LENGTH_LONG);
    				// This path unlocks using the productId extra and the current time instead of
    				// values from the billing report.
    				lockedMan.unlockInApp(productId, System.currentTimeMillis());
    				handler.post(finishActivity);
    			}
    		}

    		
    		@Override
    		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
    				Consts.ResponseCode responseCode) {
    			// The flag is set whatever the response code, so a failed restore also stops the
    			// automatic restore in onCreate.
    			prefMan.setBoolean("iapRestoreTransactions", true);
    		}
    	}
}
