/*
 * Runs the final purchase step of checkout. The activity registers itself as a progress listener
 * on the shared TmCartManager, starts the purchase and moves a progress bar as TmCartProgress
 * events arrive. When the tickets-updated event arrives, it unregisters and returns a success
 * result carrying event and order details from the cart's purchase order. Failure callbacks go
 * through displayErrorDialog, which either finishes at once or shows one reusable DialogBox whose
 * OK button finishes with the result code stored in that box. The listener is removed on success,
 * in cancelRequest and in onDestroy.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgress;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgressListener;
import com.obrenor.mobile.android.library.checkout.model.TmPurchaseOrder;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmPurchaseProgressActivity extends TmAbstractActivity implements TmCartProgressListener {
	private static Logger logger = LoggerFactory.getLogger(TmPurchaseProgressActivity.class);
	private ProgressBar progressBar;
	/**
	 * Created lazily by getErrorDialog and then reused, so every error path shares this one dialog
	 * slot.
	 */
	DialogBox errorDialogBox;
	
	@Override
	public void onCreated(Bundle savedInstanceState) {
		setContentView(R.layout.tm_activity_cart_progress);
		// The maximum equals the value of the last expected event, so the bar is full exactly when
		// setProgress receives EVENT_TICKETS_UPDATED and the activity finishes.
		getProgressBar().setMax(TmCartProgress.EVENT_TICKETS_UPDATED.getValue());		
		// The layout's button stays hidden for the whole purchase, though onUpdateCustomUI still
		// applies its theme.
		findViewById(R.id.cartprogress_btn).setVisibility(View.GONE);
		
		TmCartManager cartManager = TmCartManager.getInstance();		
		// Registered before startPurchase so that no progress or error callback fired by the
		// purchase is missed.
		cartManager.addCartProgressListener(this);
		logger.debug("onCreate() ..starting purchase...");
		cartManager.startPurchase();
	}

	@Override
	protected void cancelRequest() {
		TmCartManager.getInstance().removeCartProgressListener(this);
	}

	/**
	 * Looks the bar up once and caches it; it must not run before setContentView in onCreated, or
	 * findViewById has no layout to search.
	 */
	private ProgressBar getProgressBar() {
		if(progressBar==null){
			progressBar = (ProgressBar) findViewById(R.id.cartprogress_progressbar);
		}
		return progressBar;
	}
	
	@Override
	public void setProgress(TmCartProgress progress) {
		getProgressBar().setProgress(progress.getValue());
		// Tickets-updated is the final step, and unregistering first stops further callbacks from
		// reaching an activity that is finishing.
		if(TmCartProgress.EVENT_TICKETS_UPDATED==progress){
			//cleanup
			TmCartManager.getInstance().removeCartProgressListener(this);
			finish(TmActivityResultCode.RESULT_CODE_PURCHASE_SUCCESSFUL);
		}
	}

	@Override
	public void noTicketsFound() {
		logger.debug("noTicketsFound() this should never be called as tickets have already been reserved");

	}

	@Override
	public void noDeliveryOptionsFound() {
		logger.debug("noDeliveryOptionsFound() this should never be called as delivery options have already been request at this point");

	}
	
	/**
	 * The captcha, polling, upsell, promotion and payment-method callbacks do nothing here; this
	 * screen reacts only to progress and to failures.
	 */
	@Override
	public void captchaNotRequired() {
	}

	@Override
	public void displayCaptcha(Captcha captcha) {
	}

	@Override
	public void polling() {

	}
	@Override
	public void upsellsUpdated() {

	}	

	@Override
	public void badPromotionCode(Throwable ex) {

	}
	
	@Override
	public void captchaVerified(boolean captchRequired, Throwable error) {

	}	
	
	@Override
	public void paymentRejected(Throwable ex) {
		logger.debug("PurchaseProgressActivity paymentRejected");
		displayErrorDialog(TmActivityResultCode.RESULT_CODE_PAYMENT_REJECTED, ex);	
	}	
	
	@Override
	public void paymentMethodUpdateComplete(boolean statusboolean, PaymentMethod paymentMethod, Throwable error) {
	}	
	
	@Override
	public void paymentRemoved(Throwable ex) {
		// Default result when the error carries no recognised code; it is routed through
		// displayErrorDialog like the other failures.
		int errorCode=416;
		if(ex instanceof DataOperationException) {
			final String code = ((DataOperationException)ex).getErrorCode();	
			// Only a DataOperationException with error code "20004" switches to the cart-expired
			// result and its own dialog title; any other throwable keeps the default.
			if("20004".equals(code)) {
				//cart expired error
				errorCode=TmActivityResultCode.RESULT_CODE_CART_EXPIRED;
			}
		}
		displayErrorDialog(errorCode, ex);		
	}
	
	@Override
	public void orderRemediation(Throwable ex) {
		logger.debug("PurchaseProgressActivity orderRemediation");
		displayErrorDialog(TmActivityResultCode.RESULT_CODE_ORDER_REMEDIATION, ex);	
	}

	@Override
	public void onCartProcessingError(Throwable error) {
		//Stop and display error dialog
		logger.debug("PurchaseProgressActivity onCartProcessingError(" + error +")");
		displayErrorDialog(TmActivityResultCode.RESULT_CODE_PURCHASE_FAIL, error);	
	}
	
	/**
	 * Holds at most one AlertDialog and the result code to finish with when the user presses OK;
	 * every dismiss resets resultCode to RESULT_CODE_CANCEL.
	 */
	private class DialogBox{
		AlertDialog dialog;
		int resultCode = TmActivityResultCode.RESULT_CODE_CANCEL;
	    public void show(Context context, Throwable t, int resultCode) 
	    {
	    	//Only one DialogBox at a time
	    	if(dialog!=null){
	    		dismiss();
	    	}
	    	// The stored code is replaced only while it is positive, otherwise the earlier value
	    	// is kept, although the passed code still picks which dialog is built below.
	    	if(this.resultCode>0){
	    		this.resultCode = resultCode;
	    	}
        	// Order remediation gets its own dialog, cart expiry gets an error dialog with the
        	// expired title, and every other code gets the generic sorry title.
        	if(resultCode==TmActivityResultCode.RESULT_CODE_ORDER_REMEDIATION){
	    		dialog = AlertDialogBox.orderRemediationDialog(context, t, getOnClicklistenerOKButton());
	    	}else if(resultCode==TmActivityResultCode.RESULT_CODE_CART_EXPIRED){
	    		dialog = AlertDialogBox.createErrorDialog(context,getString(R.string.tm_cart_expired_title), t, getOnClicklistenerOKButton());
	    	}else{
	    		dialog = AlertDialogBox.createErrorDialog(context,getString(R.string.tm_sorry_dialog_title), t, getOnClicklistenerOKButton());	    		
	    	}
        	dialog.show();
	    }
	    
	    public boolean isDisplayed(){
	    	return dialog==null?false:dialog.isShowing();
	    }
	    
	    public DialogInterface.OnClickListener getOnClicklistenerOKButton(){
	    	return new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {        
	            	  // Read before dismiss, because dismiss resets resultCode to
	            	  // RESULT_CODE_CANCEL and the activity would otherwise finish with the wrong
	            	  // code.
	            	  int code = DialogBox.this.resultCode;
	            	  dismiss();
	            	  finish(code);//Send the result code returned
	              }
	          };
	    }
	    
	    /**
	     * Expects a dialog to be present: show calls this only when dialog is non-null, and the OK
	     * handler runs while its dialog is open.
	     */
	    public void dismiss(){
	    	dialog.dismiss();
	    	dialog=null;
	    	resultCode=TmActivityResultCode.RESULT_CODE_CANCEL;
	    }	    
	}	
	
	/**
	 * Returns the given code with an intent whose extras hold the event name, event id, order
	 * number and user id from the cart's current purchase order, and saves the payment method
	 * first on success.
	 */
	public void activityFinish(int errorCode) {
		int resultCode = errorCode;
		if(errorCode==TmActivityResultCode.RESULT_CODE_PURCHASE_SUCCESSFUL) {
			//save payment method if one was used for authentication
			TmCartManager.getInstance().savePaymentMethod();
		}
		
		//create the intent i.e.Bundle
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		TmPurchaseOrder purchaseOrder = TmCartManager.getInstance().getPurchaseOrder();
		bundle.putSerializable("TM_CHECKOUT_BUNDLE_KEY_EVENT_NAME",purchaseOrder.getEventName());
		bundle.putSerializable("TM_CHECKOUT_BUNDLE_KEY_EVENT_ID",purchaseOrder.getEventId());
		bundle.putSerializable("TM_CHECKOUT_BUNDLE_KEY_PURCHASE_ORDER_ID",purchaseOrder.getOrderNumber());
		bundle.putSerializable("TM_CHECKOUT_BUNDLE_KEY_USERNAME",purchaseOrder.getUserId());	
		intent.putExtras(bundle);			
		this.setResult(resultCode, intent);
		finish();
	}	

	/**
	 * Success, cancel and any unlisted code finish straight away through activityFinish. Rejected
	 * payment, purchase failure, cart expiry and single-venue remediation show the error dialog
	 * with the code its OK button later passes to finish(int).
	 */
	public void displayErrorDialog(int errorCode, Throwable t) {
		if(errorCode == TmActivityResultCode.RESULT_CODE_PURCHASE_SUCCESSFUL){
			//save payment method if one was used for authentication
			TmCartManager.getInstance().savePaymentMethod();
			//finish the activity
			activityFinish(errorCode);

		}else if(errorCode==TmActivityResultCode.RESULT_CODE_PAYMENT_REJECTED) {
			getErrorDialog().show(this, t, 417);
		}else if(errorCode==TmActivityResultCode.RESULT_CODE_PURCHASE_FAIL) {
			// A failed purchase shows the dialog with RESULT_CODE_CANCEL as its OK code, so OK
			// leads to finish(RESULT_CODE_CANCEL), which falls to the final branch of finish(int)
			// and sets that result.
			getErrorDialog().show(this, t, TmActivityResultCode.RESULT_CODE_CANCEL);
		}else if(errorCode==TmActivityResultCode.RESULT_CODE_CANCEL) {
			activityFinish(errorCode);
		}else if(errorCode==TmActivityResultCode.RESULT_CODE_ORDER_REMEDIATION){ //Show order remediation dialog
			//save payment method if one was used for authentication
			TmCartManager.getInstance().savePaymentMethod();
			
			//check if multiple venues are configured
			if(TmToolkitCheckout.hasMultipleVenueNumbers()){
				//if there are multiple venues show the phone numbers dialog
				showPhoneNumbersDialog(this).show();
			}
			else{
				getErrorDialog().show(this, t, TmActivityResultCode.RESULT_CODE_ORDER_REMEDIATION);
			}
		}else if(errorCode==TmActivityResultCode.RESULT_CODE_CART_EXPIRED){
			getErrorDialog().show(this, t, TmActivityResultCode.RESULT_CODE_CART_EXPIRED);			
		}else{
			activityFinish(errorCode);
		}
	}	
	
	/**
	 * Success builds the same result intent as activityFinish and payment rejection leaves the
	 * activity open. Payment-removed and remediation codes finish only when the DialogBox is not
	 * showing, and any other code sets the result and finishes.
	 */
	public void finish(int errorCode) {
		int resultCode = errorCode;
		if(errorCode==TmActivityResultCode.RESULT_CODE_PURCHASE_SUCCESSFUL) {//Success
			//save payment method if one was used for authentication
			TmCartManager.getInstance().savePaymentMethod();
			
			//create the intent i.e.Bundle
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			TmPurchaseOrder purchaseOrder = TmCartManager.getInstance().getPurchaseOrder();
			bundle.putSerializable("TM_CHECKOUT_BUNDLE_KEY_EVENT_NAME",purchaseOrder.getEventName());
			bundle.putSerializable("TM_CHECKOUT_BUNDLE_KEY_EVENT_ID",purchaseOrder.getEventId());
			bundle.putSerializable("TM_CHECKOUT_BUNDLE_KEY_PURCHASE_ORDER_ID",purchaseOrder.getOrderNumber());
			bundle.putSerializable("TM_CHECKOUT_BUNDLE_KEY_USERNAME",purchaseOrder.getUserId());	
			intent.putExtras(bundle);			
			this.setResult(resultCode, intent);
			finish();
		} else if(errorCode == TmActivityResultCode.RESULT_CODE_PAYMENT_REJECTED) {
			//do nothing. displayErrorDialog handles this state
		} else if(errorCode == TmActivityResultCode.RESULT_CODE_PAYMENT_REMOVED){
			// The OK handler dismisses the box before it calls finish, so by then isDisplayed is
			// false and the activity does finish with this code.
			if(getErrorDialog().isDisplayed()){
				//do nothing. displayErrorDialog handles this state
			}else{
				this.setResult(resultCode);
				finish();				
			}
		}else if(errorCode == TmActivityResultCode.RESULT_CODE_ORDER_REMEDIATION){
			//verify order remediation dialog is displayed
			if(getErrorDialog().isDisplayed()){
				//do nothing. displayErrorDialog handles this state
			}else{
				this.setResult(resultCode);
				finish();				
			}			
		}else{
			this.setResult(resultCode);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		//Remove the back press functionality
	}
		
	@Override
	protected void onDestroy() {
		//cleanup
		TmCartManager.getInstance().removeCartProgressListener(this);
		super.onDestroy();
	}	
	
	public DialogBox getErrorDialog () {
		if(errorDialogBox==null){
			errorDialogBox = new DialogBox();
		}
		return errorDialogBox;
	}		
	
	@Override
	protected void onUpdateCustomUI() {
		logger.debug("Activity: "+getClass() + "onUpdateCustomUI");
		LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_cart_progress_layout);		
		UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);
		
		LinearLayout navigationInfoLayout = (LinearLayout)findViewById(R.id.bg_navigation_info_layout);
		UIFactory.updateBackground(navigationInfoLayout, UICompontentType.TM_BACKGROUND_SUMMARY);	
		
		TextView searchingLabel = (TextView)findViewById(R.id.searching_label);
		UIFactory.updateTextColor(searchingLabel, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		
		TextView cancelWarningLabel = (TextView)findViewById(R.id.cart_cancel_warning);
		UIFactory.updateTextColor(cancelWarningLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		UIFactory.updateBackground(cancelWarningLabel,UICompontentType.TM_BACKGROUND_INSET);
		
		Button cartProgressButton = (Button)findViewById(R.id.cartprogress_btn);
		UIFactory.updateButton(cartProgressButton, UICompontentType.TM_BUTTON_NEGATIVE);

	}	
}
