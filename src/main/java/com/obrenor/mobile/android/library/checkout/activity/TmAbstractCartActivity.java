/*
 * Cart-timer base activity that detects when the user leaves the checkout flow and then unwinds
 * the activity chain. Three events set the shared "user pressed home to exit cart" preference
 * flag: the phone going off-hook, onUserLeaveHint with no click recorded just before it, and the
 * screen turning off. The next onResume of a cart activity shows the user-left dialog, and
 * dismissing it finishes with RESULT_CODE_USER_LEFT_CART. Each parent turns that code, a
 * timer-expired code or a cancel code into RESULT_CODE_CANCEL and finishes, so the whole chain
 * closes. Setup happens in onCreated and teardown in onDestroy and cancelRequest, which must stay
 * paired.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmCheckoutPreferences;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.cart.TmCartTimerListener;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all classes that uses the Cart timer.
 * 
 * This class sends a message to the user if the user interrupt the normal flow of the Application by pressing on the home button on the device.
 * A phone call can also interrupt the application.
 */
public abstract class TmAbstractCartActivity extends TmAbstractTitleBarActivity implements TmCartTimerListener {


    private static Logger logger = LoggerFactory.getLogger(TmAbstractCartActivity.class);
    
    private TelephonyManager telephonyManager;
    
    private AlertDialog userLeftCartDialog;
    private AlertDialog dialogExpiredTimerInfo;
    
    /**
     * Tells in-app navigation apart from leaving the app: onClick and onItemClick set it, and
     * onUserLeaveHint consumes it. Subclasses must route their clicks through these methods (or
     * call setSomethingClicked(true)) before starting another screen, or that navigation is
     * treated as leaving the cart.
     */
    private boolean userClickedSomething=false;
    
    private PhoneStateListener phoneCallListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                logger.debug("CALL_STATE_IDLE");
                break;
            // Off-hook means a call is in progress, so the exit flag is set and the phone listener
            // is removed through cancelRequest, which stops any further call-state callbacks.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                TmCheckoutPreferences.getInstance().setUserPressedHomeToExitCart(true);
                cancelRequest();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                logger.debug("CALL_STATE_RINGING");
                break;
            default:
                logger.debug("CALL_STATE_UNKNOWN");
                break;
            }
        }
     };

	/**
	 * Null whenever no receiver is registered; unregisterScreenReciever depends on this.
	 */
	private BroadcastReceiver screenReceiver;
    
    @Override
    protected void onCreated(Bundle savedInstanceState) {
    	// reset the alert shown to user.
    	TmCheckoutPreferences.getInstance().setUserPressedHomeToExitCart(false);
        // The service can be null, in which case call-state tracking is skipped and only the other
        // two exit signals apply.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager!=null) {
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Registers for the cart timer's onTick and onExpired callbacks; onDestroy must remove it
        // again.
        TmCartManager.getInstance().addCartTimerListener(this);
        registerScreenReciever();
    }
    
    /**
     * Set the header panel visibility.
     * @param visibility
     */
    public void setHeaderPanelVisibility(int visibility) {
    	getHeaderLayout().setVisibility(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean userPressedHomeButtonToExitCart = TmCheckoutPreferences.getInstance().getUserPressedHomeToExitCart();
        // The flag is not cleared here; it stays set until some cart activity's onCreated resets
        // it, so every cart activity that resumes in the meantime shows the dialog.
        if (userPressedHomeButtonToExitCart) {
        	// The dialog is created with an empty message, so the text is applied before each
        	// show.
        	getUserLeftCartDialog().setMessage(getString(R.string.tm_dialog_box_user_left_cart));
            getUserLeftCartDialog().show();
        } else {
        	TmCheckoutPreferences.getInstance().setUserPressedHomeToExitCart(false);
        }
    }
    
   
    /**
     * Any other result code, including a normal OK, leaves this activity running.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Each of these result codes is propagated up to the caller as 303
    	if (resultCode == TmActivityResultCode.RESULT_CODE_USER_LEFT_CART) {
    		setResult(TmActivityResultCode.RESULT_CODE_CANCEL);
    		finish();
    	} else if (resultCode == TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED) {
    		setResult(TmActivityResultCode.RESULT_CODE_CANCEL);
    		finish();
    	} else if (resultCode == TmActivityResultCode.RESULT_CODE_CANCEL) {
    		setResult(TmActivityResultCode.RESULT_CODE_CANCEL);
    		finish();
    	}
    }

     
    
    public AlertDialog getUserLeftCartDialog() {
        if (userLeftCartDialog==null) {
            DialogInterface.OnClickListener onClicklistenerOKButton = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	userLeftCartDialog.dismiss();
                }
            };
            // The empty message here is filled in by onResume before the dialog is shown.
            userLeftCartDialog = AlertDialogBox.createUserLeftCartDialog(this, "", getString(R.string.tm_sorry_dialog_title), onClicklistenerOKButton);
            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// propagate result up to the caller
					setResult(TmActivityResultCode.RESULT_CODE_USER_LEFT_CART);
					finish();
				}
            };
            // Runs on any dismissal of the dialog, not only the OK button, so closing it always
            // ends this activity with USER_LEFT_CART, which the parent's onActivityResult then
            // turns into a cancel.
            userLeftCartDialog.setOnDismissListener(onDismissListener);
        }
        return userLeftCartDialog;
    }
    
    @Override
    public void onUserLeaveHint() {
        // One recorded click excuses one leave hint. For example, a tap that opens the next screen
        // sets the flag, and the leave hint that follows clears it without marking an exit.
        // Pressing Home with no prior tap marks the exit and stops call tracking.
        if (isSomethingClicked()) {
        	setSomethingClicked(false);
        } else {
            TmCheckoutPreferences.getInstance().setUserPressedHomeToExitCart(true);
            cancelRequest();
        }
    }

    public boolean isSomethingClicked() {
    	return userClickedSomething;
    }
    
    public void setSomethingClicked(boolean clicked) {
    	userClickedSomething = clicked;
    }
    
	/**
	 * Not annotated as an override; layouts or subclasses must route click events here for the
	 * leave-hint logic to work.
	 */
	public void onClick(View view) {
    	setSomethingClicked(true);
	}
    
    public void onItemClick(AdapterView<?> parent, View widget, int position, long id) {
       setSomethingClicked(true);
    }
    
    /* (non-Javadoc)
     * @see com.obrenor.mobile.android.library.checkout.activity.TmAbstractActivity#cancelRequest()
     */
    @Override
    protected void cancelRequest() {
        // Runs from the base onDestroy, from onUserLeaveHint and when the phone goes off-hook.
        // Subclasses that override it must call super to keep the phone listener from staying
        // registered.
        if (telephonyManager!=null) {
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    
    /**
     * Redeclared abstract so that each concrete cart screen must handle timer expiry and ticks
     * itself.
     */
    @Override
    public abstract void onExpired();

    @Override
    public abstract void onTick(String time);

    // When the screen is turned off, flag that the user has left the cart.
    class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A screen-off event counts as leaving the cart; screen-on changes nothing.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                TmCheckoutPreferences.getInstance().setUserPressedHomeToExitCart(true);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    }
    
     @Override
    protected void onDestroy() {
           // super.onDestroy calls cancelRequest first, so the phone listener is removed before
           // the receiver and the cart timer listener.
           super.onDestroy();
           unregisterScreenReciever();
           TmCartManager.getInstance().removeCartTimerListener(this);
    }
    
    /**
     * Its OK button finishes with TIMER_EXPIRED, which each parent's onActivityResult turns into a
     * cancel, closing the chain.
     */
    private AlertDialog getInfoExpiredTimerDialog() {
    	if (dialogExpiredTimerInfo == null) {
	    	DialogInterface.OnClickListener onClicklistenerOKButton = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// Propagate expired code
					TmAbstractCartActivity.this.setResult(TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED);
					finish();
				}
			};
			dialogExpiredTimerInfo = AlertDialogBox.timerExpiredDialog(this, onClicklistenerOKButton);
    	}
    	return dialogExpiredTimerInfo;
    }
    
    /**
     * Does not call super, so Back never finishes the activity by itself. It only dismisses the
     * timer dialog and the user-left dialog; closing a showing user-left dialog ends the activity
     * through its dismiss listener.
     */
    @Override
    public void onBackPressed() {
    	dismissTimerDialog();
    	getUserLeftCartDialog().dismiss();
    }
    
    public void showExpiredTimerDialog() {
    	getInfoExpiredTimerDialog().show();
    }
    
    public void dismissTimerDialog() {
    	getInfoExpiredTimerDialog().dismiss();
    }
    
    private void registerScreenReciever() {
    	// Unregistering first means a second call replaces the receiver instead of leaving two
    	// registered.
    	unregisterScreenReciever();
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
    }
   
   
    private void unregisterScreenReciever() {
    	if (screenReceiver != null) {
    		unregisterReceiver(screenReceiver);
    		screenReceiver = null;
    	}
    }
    
    
}
