/*
 * Builds the checkout flow's AlertDialog objects from string resources and caller-supplied click
 * listeners, and returns them without showing them. Nearly every factory goes through the private
 * createDialog, which makes a non-cancelable dialog that consumes the Search key. The factory then
 * attaches an OK, Yes/No, Buy/Cancel or OK/Later button set. The item-picker dialog is the one
 * exception: it is built straight from an AlertDialog.Builder. Failures that arrive as
 * DataOperationException are turned into text by createErrorDialog, which looks up the exception's
 * error code in two lazily built static maps of resource ids; destroy() drops the message map so
 * the next lookup rebuilds it.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only static members; the mutable state is the two cached maps below, which every caller in
 * the process shares.
 */
public class AlertDialogBox
{
	
    private static Logger logger = LoggerFactory.getLogger(AlertDialogBox.class);
	
	/**
	 * Maps error code to message string resource id; null until getMessageMap() first runs, and
	 * reset to null by destroy().
	 */
	private static Map<String, Integer> messageMap;
	/**
	 * Maps error code to replacement button label resource id; built on the first
	 * getButtonTextMap() call and never cleared by destroy().
	 */
	private static Map<String, Integer> buttonTextMap;
	/**
	 * Fallback message for a DataOperationException whose code is not mapped and whose own message
	 * is not flagged as user-friendly.
	 */
	private static final int SERVER_ERROR = R.string.tm_server_unavailable;
	/**
	 * Last-resort message, used whenever createErrorDialog finishes with no text, for example for
	 * a null throwable or one that is not a DataOperationException.
	 */
	private static final int UNKNOWN_ERROR = R.string.tm_unknown_error;

	public static AlertDialog timerExpiredDialog(Context context,
			DialogInterface.OnClickListener onClicklistenerOKButton) {
		String message = context.getString(R.string.tm_timer_dialog_msg);
		String title = context.getString(R.string.tm_timer_dialog_title);
		
		AlertDialog dialog = createDialog(context, message, title);
		// setButton(CharSequence, listener) fills the positive button slot; because createDialog
		// made the dialog non-cancelable, this button is the user's way out, since Back and
		// outside touches do not dismiss it.
		dialog.setButton(context.getString(R.string.tm_dialog_box_ok_text), onClicklistenerOKButton);
		
		return dialog;
	}

	public static AlertDialog purchaseFailDialog(Context context, Throwable t,
                                                 DialogInterface.OnClickListener onClicklistenerOKButton) {
		String title = context.getString(R.string.tm_purchase_dialog_title);
		AlertDialog dialog;
		
		// Only a DataOperationException carries an error code that createErrorDialog can map; any
		// other throwable, or null, gets the generic purchase-failure text instead.
		if (t != null && t instanceof DataOperationException) {
		    dialog = createErrorDialog(context, title, t, onClicklistenerOKButton);
		} else {
		    String message = context.getString(R.string.tm_purchase_dialog_msg);
		
		    dialog = createDialog(context, message, title);
		    dialog.setButton(context.getString(R.string.tm_dialog_box_ok_text), onClicklistenerOKButton);
		}
		
		return dialog;
	}
	
	public static AlertDialog orderRemediationDialog(Context context, Throwable t,
            DialogInterface.OnClickListener onClicklistenerOKButton) {
		String title = context.getString(R.string.tm_purchase_dialog_title);
		// The message is the remediation text, a single space, then the venue phone number as
		// formatted by TmToolkitCheckout.
		String message = context.getString(R.string.tm_error_order_remediation) + 
				" " + TmToolkitCheckout.formatPhoneNumber(TmToolkitCheckout.getSingleVenuePhoneNumber());
		
		AlertDialog dialog = createDialog(context, message, title);
		dialog.setButton(context.getString(R.string.tm_dialog_box_ok_text), onClicklistenerOKButton);
		
		return dialog;
	}
	
	public static AlertDialog reserveTicketsFailDialog(Context context, Throwable t,
	        DialogInterface.OnClickListener onClicklistenerOKButton) 
	{
		String title = context.getString(R.string.tm_reserve_fail);
		AlertDialog dialog;
		
		if (t != null && t instanceof DataOperationException) {
		    dialog = createErrorDialog(context, title, t, onClicklistenerOKButton);
		} else {
		    // For other throwables the exception's raw message is used unchanged; with a null
		    // throwable the dialog is given a null message.
		    dialog = createDialog(context, t != null ? t.getMessage() : null, title);
		    dialog.setButton(context.getString(R.string.tm_dialog_box_ok_text), onClicklistenerOKButton);
		}
		
		return dialog;
	}

	public static AlertDialog exitCartDialog(Context context,
			DialogInterface.OnClickListener onClicklistenerYesButton,
			DialogInterface.OnClickListener onClicklistenerNoButton) {
		String message = context.getString(R.string.tm_cancel_cart_dialog_message);
		String title = context.getString(R.string.tm_cancel_cart_dialog_title);
		
		// Yes goes in the positive slot and No in the negative slot (setButton2), each with its
		// own listener.
		AlertDialog dialog = createConfirmationDialog(context, message, title,
							onClicklistenerYesButton, onClicklistenerNoButton);
		return dialog;
	}
	
	public static AlertDialog dateTimeDiscrepancyDialog(Context context,
			DialogInterface.OnClickListener onClicklistener) {

		String message = context.getString(R.string.tm_check_time);
		String title = context.getString(R.string.tm_warning_title);

		AlertDialog dialog = createDialog(context, message, title);
		// Uses the same button label that createErrorDialog applies for the RequestTimeTooSkewed
		// code, whose mapped message is also tm_check_time.
		dialog.setButton(context.getString(R.string.tm_i_understand), onClicklistener);

		return dialog;
	}
    
    // Offline Mode Dialog (OK Button Only)
    public static AlertDialog offlineModeDialog(Context context, DialogInterface.OnClickListener onClicklistenerOKButton)
    {
        String title = context.getString(R.string.tm_offline_mode_title);

        String message = context.getString(R.string.tm_offline_mode_message);

        return createNotificationDialog(context, message, title, onClicklistenerOKButton);
    }

    public static AlertDialog noConnectivityNetworkDialog(Context context, DialogInterface.OnClickListener onClicklistenerOKButton)
    {
        String title = context.getString(R.string.tm_cannot_connect);

        String message = context.getString(R.string.tm_no_connectivity_dialog_text);

        return createNotificationDialog(context, message, title, onClicklistenerOKButton);
    }


    public static AlertDialog createAppUpdateDialog(Context context, DialogInterface.OnClickListener onClicklistenerOKButton)
    {
        Resources res = context.getResources();
        String message = res.getString(R.string.tm_please_update);
        String title = res.getString(R.string.tm_update_available);
        return createNotificationDialog(context, message, title, onClicklistenerOKButton);
    }

    public static AlertDialog createAppUpdateOptionalDialog(Context context, DialogInterface.OnClickListener onClickListenerYesButton, DialogInterface.OnClickListener onClickListenerNoButton)
    {
        Resources res = context.getResources();
        String message = res.getString(R.string.tm_please_update);
        String title = res.getString(R.string.tm_update_available);
        AlertDialog dialog = createDialog(context, message, title);
        // The positive button uses the OK label and takes the accept listener; setButton2 puts the
        // Later label and the decline listener in the negative slot.
        dialog.setButton(context.getString(R.string.tm_dialog_box_ok_text), onClickListenerYesButton);
        dialog.setButton2(context.getString(R.string.tm_dialog_box_later_text), onClickListenerNoButton);
        return dialog;
    }

	
	// Notification Dialog (OK Button Only)
	public static AlertDialog createNotificationDialog(Context context, String message, String title,
			DialogInterface.OnClickListener onClicklistenerOKButton) {

		AlertDialog dialog = createDialog(context, message, title);
		dialog.setButton(context.getString(R.string.tm_dialog_box_ok_text), onClicklistenerOKButton);

		return dialog;
	}
	
	public static AlertDialog createConfirmationDialog(Context context, String message, String title,
			DialogInterface.OnClickListener onClicklistenerYesButton, DialogInterface.OnClickListener onClicklistenerNoButton) {

		AlertDialog dialog = createDialog(context, message, title);
		// Yes is the positive button and No the negative one, so the listeners receive the
		// matching DialogInterface button constants.
		dialog.setButton(context.getString(R.string.tm_dialog_box_yes_text), onClicklistenerYesButton);
		dialog.setButton2(context.getString(R.string.tm_dialog_box_no_text), onClicklistenerNoButton);

		return dialog;
	}
    
    public static AlertDialog createItemsSelectionDialog(Context context, String [] items, 
            DialogInterface.OnClickListener onClicklistenerSelectItem)
    {
        // The title is a fixed resource string; the items appear as a plain list, and tapping one
        // calls the listener with that item's index as which.
        AlertDialog dialog = createItemsDialog(context, items, context.getString(R.string.tm_select_click_2_call_phone), onClicklistenerSelectItem);
        return dialog;
    }
    
    /**
     * Resolution order: a mapped error code wins, then the exception's own message if it is
     * flagged user-friendly, then SERVER_ERROR; anything that leaves the message null falls back
     * to UNKNOWN_ERROR. For example, code "20129" gives tm_payment_not_accepted with an OK button,
     * while "RequestTimeTooSkewed" gives tm_check_time and relabels the button tm_i_understand.
     */
    public static AlertDialog createErrorDialog(Context context, String title, Throwable ex,
            DialogInterface.OnClickListener onClicklistenerOKButton)
	{
    	logger.debug("createErrorDialog() ex=" + ex);

        String message = null;
        String buttonText = null;
        
        if (ex != null && ex instanceof DataOperationException) 
        {
            DataOperationException doe = (DataOperationException) ex;
            // The error code is a String key, so it must match the map's text exactly, for example
            // "20004" and not a number.
            Integer messageId = getMessageMap().get(doe.getErrorCode());
        	
            if (messageId != null) 
            {
            	logger.debug("createErrorDialog() messageId="+messageId);
                message = context.getString(messageId);
            } 
            else
            {
            	// An unmapped code shows the server's own text only when the exception marks it as
            	// fit for users; Utils upper-cases its first character.
            	if (doe.isUserFriendlyMessage())
            	{
                	logger.debug("createErrorDialog()  ex.getMessage()="+ex.getMessage());
                	message = Utils.upperCaseFirstChar(ex.getMessage());            		
            	}
            	else
            	{
                	message = context.getString(SERVER_ERROR);
                	logger.debug("createErrorDialog()  SERVER_ERROR="+message);
            	}
            }

            // The button label is looked up separately from the message; this map holds a single
            // entry, RequestTimeTooSkewed.
            Integer buttonTextId = getButtonTextMap().get(doe.getErrorCode());
            if (buttonTextId!=null) {
                buttonText = context.getString(buttonTextId);
            }
        }

        // The message is still null here for a null throwable, for one that is not a
        // DataOperationException, or if the user-friendly path produced null.
        if (message == null)
        {
        	message = context.getString(UNKNOWN_ERROR);
        	logger.debug("createErrorDialog()  UNKNOWN_ERROR="+message);
        }
        
        // createNotificationDialog installs the default OK label first; the relabel below replaces
        // the positive button's text and keeps the same listener.
        AlertDialog dialog = createNotificationDialog(context, message, title, onClicklistenerOKButton);

        if (buttonText!=null) {
            dialog.setButton(buttonText, onClicklistenerOKButton);
        }
        
        return dialog;
	}
    
	public static AlertDialog createPurchaseConfirmationDialog(
			Context context, 
			String message, 
			String title,
			DialogInterface.OnClickListener onClicklistenerBuyButton, 
			DialogInterface.OnClickListener onClicklistenerCancelButton) 
	{
		AlertDialog dialog = createDialog(context, message, title);
		dialog.setCancelable(false);
		dialog.setButton(context.getString(R.string.tm_dialog_box_buy_text), onClicklistenerBuyButton);
		dialog.setButton2(context.getString(R.string.tm_dialog_box_cancel_text), onClicklistenerCancelButton);

		return dialog;
	}
	
    /**
     * Shared base for most factories; it sets no buttons, and each caller adds its own. Being
     * non-cancelable means Back and outside touches do not dismiss the dialog, so only the
     * caller's button listeners decide what happens next. The key listener returns true only for
     * KEYCODE_SEARCH, which consumes that key; every other key goes on to the dialog's normal
     * handling.
     */
    private static AlertDialog createDialog(Context context, String message, String title)
    {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				logger.debug("createDialog() DialogInterface.OnKeyListener.onKey() KeyEvent.KEYCODE_SEARCH == keyCode="+(KeyEvent.KEYCODE_SEARCH == keyCode));
				return KeyEvent.KEYCODE_SEARCH == keyCode;
			}
		});
        return dialog;
    }
	
    /**
     * Unlike createDialog, this path keeps the Builder default of cancelable and adds no key
     * listener, so Back can close the list without any selection.
     */
    private static AlertDialog createItemsDialog(Context context, String [] items, 
            String title, DialogInterface.OnClickListener onClicklistenerSelectItem)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setItems(items, onClicklistenerSelectItem);
        b.setTitle(title);
        return b.create();
    }

	// Notification Dialog (OK Button Only)
	public static AlertDialog createUserLeftCartDialog(Context context, String message, String title, DialogInterface.OnClickListener onClicklistenerOKButton) {
	
		// Same shape as createNotificationDialog: a non-cancelable dialog with one OK button wired
		// to the listener.
		AlertDialog dialog = createDialog(context, message, title);
		dialog.setButton(context.getString(R.string.tm_dialog_box_ok_text), onClicklistenerOKButton);
	
		return dialog;
	}

    /**
     * Clears only the message map, so the next getMessageMap() call rebuilds it; buttonTextMap
     * keeps its cached instance.
     */
    public static void destroy() {
    	messageMap = null;
    }
    
    /**
     * Built on the first call and cached in the static field; callers get the live map itself, so
     * any entry they change stays changed for every later lookup until destroy().
     */
    public static Map<String, Integer> getMessageMap() {
    	
        if (messageMap != null) {
            return messageMap;
        }
        
        messageMap = new HashMap<String, Integer>();
        
        // Keys are the String error codes from DataOperationException, and several codes share one
        // message; for example, "20128", "20129" and "20130" all map to tm_payment_not_accepted.
        messageMap.put("10008", new Integer(R.string.tm_bad_country));
        messageMap.put("10013", new Integer(R.string.tm_bad_password));
        messageMap.put("10017", new Integer(R.string.tm_bad_email));
        messageMap.put("10022", new Integer(R.string.tm_bad_postal));
        messageMap.put("10023", new Integer(R.string.tm_bad_issuer));
        messageMap.put("10031", new Integer(R.string.tm_invalid_captcha));

        messageMap.put("20001", new Integer(R.string.tm_niterun));
        messageMap.put("20003", new Integer(R.string.tm_error_order_remediation));
        messageMap.put("20004", new Integer(R.string.tm_cart_expired));
        messageMap.put("20008", new Integer(R.string.tm_select_payment));
        messageMap.put("20009", new Integer(R.string.tm_select_payment));        
        messageMap.put("20010", new Integer(R.string.tm_error_order_remediation));
        messageMap.put("20069", new Integer(R.string.tm_invalid_creditcard));
        messageMap.put("20122", new Integer(R.string.tm_cannot_process_payment));
        messageMap.put("20123", new Integer(R.string.tm_cannot_process_payment));
        messageMap.put("20127", new Integer(R.string.tm_payment_expired));
        
        messageMap.put("20128", new Integer(R.string.tm_payment_not_accepted));
        messageMap.put("20129", new Integer(R.string.tm_payment_not_accepted));
        messageMap.put("20130", new Integer(R.string.tm_payment_not_accepted));
        
        messageMap.put("20149", new Integer(R.string.tm_cart_expired));
        messageMap.put("20152", new Integer(R.string.tm_invalid_cin));
        messageMap.put("20153", new Integer(R.string.tm_invalid_cin));
        messageMap.put("20163", new Integer(R.string.tm_cannot_process_payment));
        messageMap.put("20166", new Integer(R.string.tm_payment_not_accepted));
        messageMap.put("20167", new Integer(R.string.tm_payment_not_accepted));
        messageMap.put("20168", new Integer(R.string.tm_payment_not_accepted));
        messageMap.put("20174", new Integer(R.string.tm_payment_not_accepted));
        messageMap.put("20176", new Integer(R.string.tm_exceeds_credit_limit));
        messageMap.put("20180", new Integer(R.string.tm_region_specific));
        messageMap.put("20184", new Integer(R.string.tm_missing_promotion_password));
        messageMap.put("20186", new Integer(R.string.tm_bad_promotion_password));
        messageMap.put("20187", new Integer(R.string.tm_select_fewer_tickets_promotion));
        messageMap.put("20188", new Integer(R.string.tm_bad_promotion_password));
        messageMap.put("20204", new Integer(R.string.tm_no_po_box));
        messageMap.put("20205", new Integer(R.string.tm_change_delivery));
        messageMap.put("20208", new Integer(R.string.tm_incompatible_delivery));
        
        messageMap.put("40000", new Integer(R.string.tm_member_failure));
        messageMap.put("40002", new Integer(R.string.tm_invalid_credentials));
        messageMap.put("40013", new Integer(R.string.tm_member_email_already_exist));
        messageMap.put("40033", new Integer(R.string.tm_empty_cc_val));
        messageMap.put("40032", new Integer(R.string.tm_invalid_cc));
        messageMap.put("40034", new Integer(R.string.tm_card_exists_for_member));
        
        messageMap.put("41007", new Integer(R.string.tm_invalid_region));

        // A non-numeric key; createErrorDialog also swaps the button label for this code through
        // getButtonTextMap().
        messageMap.put("RequestTimeTooSkewed", new Integer(R.string.tm_check_time));

        // Android specific.
        messageMap.put("android_4000", new Integer(R.string.tm_no_connectivity_dialog_text));

        // null_error resolves to the same resource as SERVER_ERROR, tm_server_unavailable, so a
        // mapped null_error and an unmapped, unfriendly code produce the same text.
        messageMap.put("null_error", new Integer(R.string.tm_server_unavailable));
        
        return messageMap;
    }
    
    /**
     * Lazily created in the same way as getMessageMap but never reset; any code present here
     * relabels the positive button in createErrorDialog.
     */
    public static Map<String, Integer> getButtonTextMap()
    {
        if (buttonTextMap != null) {
            return buttonTextMap;
        }
      buttonTextMap = new HashMap<String, Integer>();
      buttonTextMap.put("RequestTimeTooSkewed", R.string.tm_i_understand);
      
      return buttonTextMap;
    }
    
}
