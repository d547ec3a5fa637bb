package com.obrenor.mobile.android.library.checkout.activity;

/**
 * TMActivityResultCode class contains corelating code returned from Activity
 * result.
 * 
 */
public class TmActivityResultCode
{
	/**
	 * Request codes use 2xx for general screens and 4xx for checkout cart screens; result codes
	 * use 3xx and 415 to 420. All are positive and above Activity.RESULT_FIRST_USER (1), so none
	 * equals RESULT_OK (-1) or RESULT_CANCELED (0). A new value must not reuse a number already
	 * taken in the same role.
	 */
	public static final int ACTIVITY_CODE_NO_TICKETS_REQUEST_CODE = 202;
	public static final int ACTIVITY_CODE_ORDER_DETAIL = 203;
	public static final int ACTIVITY_CODE_HOME_ACTIVITY = 204;
	public static final int ACTIVITY_CODE_CHECKOUT_PROGRESS = 205;
	public static final int ACTIVITY_CODE_CAPTCHA_ACTIVITY = 206;
	public static final int ACTIVITY_CODE_SIGN_UP_TAB_ACTIVITY = 207;
	public static final int ACTIVITY_CODE_SIGN_IN_TAB_ACTIVITY = 208;
	public static final int ACTIVITY_CODE_SIGN_UP_ACTIVITY = 209;
	public static final int ACTIVITY_CODE_SIGN_IN_ACTIVITY = 210;
	public static final int ACTIVITY_CODE_FAVORITE_ARTIST_ACTIVITY = 211;
	public static final int ACTIVITY_CODE_NOTIFICATION_ACTIVITY = 212;
	public static final int ACTIVITY_CODE_LOCATION_ACTIVITY = 213;
	public static final int ACTIVITY_CODE_SETTINGS_ACTIVITY = 214;
	public static final int ACTIVITY_CODE_SEARCH_ACTIVITY = 215;
    public static final int ACTIVITY_CODE_CATEGORY_SELECTOR_ACTIVITY = 216;
    public static final int ACTIVITY_CODE_NO_CONNECTIVITY_ACTIVITY = 217;
    public static final int ACTIVITY_CODE_NO_DELIVERY_OPTIONS_REQUEST_CODE = 218;
	
	// Specific for Checkout Activity
	public static final int ACTIVITY_CODE_CHECKOUT = 201;
	
	//Codes specific for CheckOutActivity - 4xx
	public static final int CART_ACTIVITY_CODE_CIN_VALIDATION = 402;
	public static final int CART_ACTIVITY_CODE_PURCHASE_PROGRESS = 403;
	public static final int CART_ACTIVITY_CODE_TICKET_DETAILS = 404;
	public static final int CART_ACTIVITY_CODE_DELIVERY_OPTION = 405;
	public static final int CART_ACTIVITY_CODE_SEATING_CHART_OPTION = 406;
	public static final int CART_ACTIVITY_CODE_PAYMENT_OPTION = 407;
	public static final int CART_ACTIVITY_CODE_NEW_CREDIT_CARD = 408;
	/**
	 * Although it is a general code, it sits in the 4xx cart block, so 409 is taken for new cart
	 * request codes.
	 */
	public static final int ACTIVITY_CODE_DATE_PICKER_ACTIVITY = 409;
	public static final int CART_ACTIVITY_CODE_CHECKOUT_PROGRESS = 410;
    public static final int CART_ACTIVITY_CODE_UPSELL = 411;
	
	// **************************************************************************
	// Following codes are reserved for codes defined for ticket module.
	// (Deliver Option, Seating Chart, Payment Option, Cin Validation)
	// **************************************************************************
	
	// Result code indicate that messages send from activity
	// is successful; such as select options, select payment methods.
	public static final int RESULT_CODE_OK = 301;
	// Result code indicate that messages send from activity
	// is not successful; such as provided invalid cin code.
	public static final int RESULT_CODE_FAIL = 302;
	// Result code indicate that messages send from activity
	// is canceled. ex: Cancel delivery option.
	public static final int RESULT_CODE_CANCEL = 303;
	// Result code indicate that activity has timeouts.
	// All activities definitely need to finish include CheckOutActivity.
	public static final int RESULT_CODE_TIMER_EXPIRED = 304;
	// Result code indicate that activity sends the result successfully
	// all activities except CheckOutActivity need to finish
	// CheckOutActivity will do the clean up after receives the code.
	public static final int RESULT_CODE_PURCHASE_SUCCESSFUL = 305;
	public static final int RESULT_CODE_PURCHASE_FAIL = 306;
	// Result code indicates that child activity wants parent activities to press
	// back.
	public static final int RESULT_CODE_BACK = 307;
	public static final int RESULT_CODE_SHOW_EXIT_DIALOG = 308;
	// Indicates that location has changed. This code should life beyond
	// any activity involving order. Refresh home to be triggered.
	public static final int RESULT_CODE_LOCATION_CHANGED = 309;
	// indicates that order has be paid successfully, checkout need to do clean up
	// work and the whole  activities need to be relaunch.
	public static final int RESULT_CODE_RELAUNCH = 310;
	// indicates that captcha need to be refreshed.
	public static final int RESULT_REFRESH_CAPTCHA = 311;
    public static final int RESULT_CATEGORY_UPDATE = 312;
    public static final int RESULT_NO_CATEGORY_UPDATE = 313;
    //Indicating that can not continue as the promo code would not break the remedial order
    public static final int RESULT_BAD_PROMO_CODE = 314;
    // Indicates that user left cart without purchasing tickets
    public static final int RESULT_CODE_USER_LEFT_CART = 415;
    /**
     * These result codes share the 4xx numbering with the cart request codes. The numbers do not
     * overlap today, because request codes stop at 411. Still, only the onActivityResult parameter
     * they arrive in tells a request code from a result code.
     */
    public static final int RESULT_CODE_PAYMENT_REJECTED = 416;
    // Payment Option has been removed
    public static final int RESULT_CODE_PAYMENT_REMOVED = 417;
    //ERROR
    public static final int RESULT_CODE_ERROR = 418;

    public static final int RESULT_CODE_ORDER_REMEDIATION = 419;

    // Indicates that checkout cart timed out after a payment
    public static final int RESULT_CODE_CART_EXPIRED = 420;
    
}
