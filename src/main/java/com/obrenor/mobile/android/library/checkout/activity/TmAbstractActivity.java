/*
 * Base activity for checkout screens that controls creation, resume and teardown for its
 * subclasses. On a fresh start it calls the subclass hook onCreated, then onUpdateCustomUI when
 * UIFactory reports a custom theme. If the system re-creates the activity from a saved bundle, it
 * skips that setup and finishes at once with the relaunch result code. Each resume shows a
 * no-connectivity dialog when the toolkit instance exists but reports no connection. Dialogs are
 * built lazily and cached in fields, so each activity instance reuses one instance of each.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.obrenor.mobile.android.library.checkout.TmCheckoutPreferences;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common abstract activity for checkout for now.
 * 
 */
public abstract class TmAbstractActivity extends Activity {

    private static Logger logger = LoggerFactory.getLogger(TmAbstractActivity.class);

    /**
     * Holds only the most recent toast, so cancelToast cancels that one; a new displayToast
     * replaces the reference without cancelling an earlier toast.
     */
    private Toast toast;
    
    private AlertDialog connectivityDialog;
    private AlertDialog offlineDialog;
    
    public void displayToast(final String title, int duration){
    	// Uses the application context rather than the activity, so the toast does not hold a
    	// reference to this activity.
    	toast = Toast.makeText(getApplicationContext(), title, duration);
    	toast.show();
    }
    
    public void cancelToast(){
    	if(toast != null){
    		toast.cancel();
    	}
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate() bundle="+savedInstanceState);
        if (savedInstanceState != null) {
        	// We have a saved bundle, so our activity is being re-created, so we finish it with a result code.
			setResult(TmActivityResultCode.RESULT_CODE_RELAUNCH);
			// Returning here means onCreated and onUpdateCustomUI never run for a re-created
			// instance, so no subclass state is built before it closes.
			finish();
        } else {
	        // call abstract onCreated() method, allowing subclass access
	        onCreated(savedInstanceState);
	        // add custom theme UI for this window
	        if (UIFactory.hasCustomTheme()) {
	            onUpdateCustomUI();
	        } else {
	            logger.debug("No Custom Theme!");
	        }
        }
    }
	
    @Override
	protected void onResume() {
		super.onResume();
		logger.debug("onResume()");
		TmCheckoutPreferences.getInstance();
		// Checks the instance before the connection state, so no dialog appears while the toolkit
		// has no instance.
		if (TmToolkitCheckout.getInstance() != null && !TmToolkitCheckout.isConnected()) {
			getNoConnectivityDialog().show();
		}
	}

	@Override
    protected void onDestroy() {
		// Subclasses stop their pending work before the framework tears the activity down.
		cancelRequest();
        super.onDestroy();
    }
	
	/**
	 * Used to display message
	 */
	private AlertDialog getOfflineModeDialog() {
		if (offlineDialog == null) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			offlineDialog = AlertDialogBox.offlineModeDialog(this, onClickListener);
		}
		return offlineDialog;
	}
	
	
	/**
	 * Used to display message
	 */
	private AlertDialog getNoConnectivityDialog() {
		// Created once and cached, so a resume that repeats without connectivity shows the same
		// dialog again rather than building a new one; its button only dismisses it.
		if (connectivityDialog == null) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			connectivityDialog = AlertDialogBox.noConnectivityNetworkDialog(this, onClickListener);
		}
		return connectivityDialog;
	}
    
    
    protected abstract void onCreated(Bundle savedInstanceState);

    /**
     * Cancel any request operation when the activity is no longer used or change.
     */
    protected abstract void cancelRequest();
    
    /**
     * Method to override to handle custom skin
     */
    protected abstract void onUpdateCustomUI();
    
    
    /**
     * The labels shown come from TmToolkitCheckout, but a tap is resolved through the preferences:
     * the tapped index picks a key from the venue default list, and that key is looked up in the
     * regions override map to get the number to dial. For example, a tap on row 1 dials
     * regionsOverride.get(venueDefault.get(1)). Both lists must be in the same order so each label
     * dials its own number. The dialog is built on this activity, while the dial call uses the
     * activity passed in.
     */
    public AlertDialog showPhoneNumbersDialog(final Activity activity) {
		String[] phoneList = TmToolkitCheckout.getVenueDefaultPhoneNumberOverride();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// dials the selected phone number
				TmCheckoutPreferences pf = TmCheckoutPreferences.getInstance();
				// Negative item values are ignored, so nothing is dialed for them.
				if (item >= 0) {
					TmToolkitCheckout.dial(activity, pf.getRegionsPhoneNumberOverride().get(pf.getVenueDefaultPhoneNumberOverride().get(item)));
				}
			}
		};
		return AlertDialogBox.createItemsSelectionDialog(this, phoneList, listener);
	}

}
