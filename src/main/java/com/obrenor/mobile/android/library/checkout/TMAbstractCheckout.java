package com.obrenor.mobile.android.library.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Member;
import com.obrenor.mobile.android.library.checkout.activity.TmCheckoutMainActivity;
import com.obrenor.mobile.android.library.checkout.activity.TmSignInActivity;

/**
 * This provide the Checkout library APIs to external Android application to integrate with
 */
public abstract class TMAbstractCheckout {

	public static final int TM_CHECKOUT_RESULT_CODE_CANCEL = 101010001;
	public static final int TM_CHECKOUT_RESULT_CODE_PURCHASE_SUCCESSFUL = 101010002;
	public static final int TM_CHECKOUT_RESULT_CODE_ERROR = 101010003;
	public static final int TM_CHECKOUT_RESULT_CODE_TICKET_NOT_FOUND = 101010004;

	public static final String TM_CHECKOUT_BUNDLE_KEY_EVENT_ID = "TM_CHECKOUT_BUNDLE_KEY_EVENT_ID";
	public static final String TM_CHECKOUT_BUNDLE_KEY_PURCHASE_ORDER_ID = "TM_CHECKOUT_BUNDLE_KEY_PURCHASE_ORDER_ID";
	public static final String TM_CHECKOUT_BUNDLE_KEY_USERNAME = "TM_CHECKOUT_BUNDLE_KEY_USERNAME";
	public static final String TM_CHECKOUT_BUNDLE_KEY_EVENT_NAME = "TM_CHECKOUT_BUNDLE_KEY_EVENT_NAME";
	
	/**
	 * TmCheckoutInit.setup runs for every instance, but the toolkit is set up only while it is not
	 * yet initialised. initCheckoutApp is called from this constructor, so a subclass override
	 * runs before the subclass's own field initialisers and must not rely on them.
	 */
	public TMAbstractCheckout(Context context) {
		TmCheckoutInit.setup(context);

		if (!TmToolkitCheckout.isInit()) {

			TmAbstractAppConfiguration app = initCheckoutApp(context);
			TmToolkitCheckout.init(app);
		}
	}

	/**
	 * The toolkit is static, so this tears it down for every instance, not only this one.
	 */
	public void destroy(){
		TmToolkitCheckout.destroy();
	}
	/**
	 * start Find Ticket Activity with a specific event ID in a new task.
	 * Does nothing if the event ID is empty or the context is null.
	 * 
	 * @param context
	 * @param eventId
	 */
	public void startFindTicketActivity(Context context, String eventId) {
		if (Utils.isEmpty(eventId) || context == null) {
			return;
		}

		Intent intent = new Intent(context, TmCheckoutMainActivity.class);
		intent.putExtra(TM_CHECKOUT_BUNDLE_KEY_EVENT_ID, eventId);
		// Needed because the context may be a non-Activity Context, and Android refuses to start
		// an activity from one without this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * start a Find Ticket Activity for the given event ID; does nothing if the event ID is empty.
	 * The result is returned to the starting activity with one of the TM_CHECKOUT_RESULT_CODE_* codes;
	 * on a successful purchase the return data holds TM_CHECKOUT_BUNDLE_KEY_PURCHASE_ORDER_ID.
	 *   
	 * @param activity
	 * @param eventId
	 * @param requestcode
	 */
	public void startFindTicketActivityForResult(Activity activity, String eventId, int requestcode) {
		if (Utils.isEmpty(eventId)) {
			return;
		}
		Intent intent = new Intent(activity, TmCheckoutMainActivity.class);
		intent.putExtra(TM_CHECKOUT_BUNDLE_KEY_EVENT_ID, eventId);
		// There is no NEW_TASK flag here, because an activity launched into a new task returns
		// RESULT_CANCELED at once instead of its result.
		activity.startActivityForResult(intent, requestcode);
	}

	/**
	 * Sign in Activity
	 * 
	 * @param activity
	 * @param resultcode
	 */
	public void startSignInActivityForResult(Activity activity, int resultcode) {
		// Does nothing when already signed in, and then no result arrives, so callers should check
		// isSignIn() first. The resultcode argument is used as the request code.
		if (!isSignIn()) {
			// If the member is not logged in, do so now
			Intent intent = new Intent(activity, TmSignInActivity.class);
			activity.startActivityForResult(intent, resultcode);
		}
	}

	/**
	 * return current user name
	 * @return the member's first name, or an empty string if not signed in
	 */
	public String getMemberName() {
		String name = "";
		Member member = TmCheckoutPreferences.getInstance().getMember();
		if (member != null){
			name = member.getFirstName();
		}
		return name;
	}

	public abstract TmAbstractAppConfiguration initCheckoutApp(Context context);

	public boolean isSignIn() {
		// Signed in means only that a Member is stored in the preferences.
		return TmCheckoutPreferences.getInstance().getMember() != null;
	}

	public void signOut() {
		TmCheckoutPreferences.getInstance().setMember(null);
		TmCheckoutPreferences.getInstance().save();
	}

}
