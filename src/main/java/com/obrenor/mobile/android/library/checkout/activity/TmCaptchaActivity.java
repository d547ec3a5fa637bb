/*
 * Shows a captcha image with a text field, and reports back to the caller whether the typed
 * solution was accepted. The captcha and an event id arrive as intent extras. Submitting, by the
 * keyboard action or the submit button, stores the text as the captcha's solution and registers
 * the activity as a cart progress listener. It then asks the cart manager to verify the captcha
 * and covers the screen with a shield until captchaVerified answers. The refresh link asks the
 * cart manager to restart the ticket reservation, and the new captcha comes back through
 * displayCaptcha; the listener is added in onResume and removed in onPause and finish.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgress;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgressListener;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;
import com.obrenor.mobile.android.library.tmcheckout.imagecache.WebImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Activity for displaying a captcha prior to purchase.
 */
public class TmCaptchaActivity extends TmAbstractTitleBarActivity implements
        View.OnClickListener, TmCartProgressListener, TextView.OnEditorActionListener {

	private static Logger logger = LoggerFactory.getLogger(TmCaptchaActivity.class);
	private WebImageView imageView;
	/**
	 * Stays null until initUI reads the CAPTCHA intent extra, and is replaced whenever
	 * displayCaptcha delivers a new captcha.
	 */
	private Captcha captcha = null;
	private TextView textView = null;
	private TextView textViewRefresh = null;
	private View submitButton = null;
	private View cancelButton = null;
	/**
	 * Id of the event this captcha was opened for; onResume compares it with the cart's current
	 * event.
	 */
	private String eventId ="";
	
	public TmCaptchaActivity() {
		super();
	}

	@Override
    protected void onCreated(Bundle savedInstanceState) {
		setContentView(R.layout.tm_activity_captcha);
		setHeaderText(getString(R.string.tm_captcha_page_title));
		// initUI fills the captcha field from the intent, so it has to run before refreshCaptcha
		// below reads that field.
		initUI();
		getRefreshTextView();
		// Passing the field back in only starts the image load; without a CAPTCHA extra the field
		// stays null and no image is requested.
		refreshCaptcha(captcha);
		//show the keyboard when the page is loaded
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		//show keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(textView, 0);
	}

    public void initUI(){

    	setLeftImageButtonVisibility(View.INVISIBLE);
    	setRightImageButtonVisibility(View.INVISIBLE);

		submitButton = findViewById(R.id.captcha_submit_btn);
		submitButton.setOnClickListener(this);
		textView = (TextView)findViewById(R.id.captcha_text);
		// getSerializableExtra returns null when the caller supplied no CAPTCHA extra.
		captcha = (Captcha)getIntent().getSerializableExtra("CAPTCHA");
		eventId = getIntent().getStringExtra("BUNDLE_KEY_EVENT_ID");
		textView.setOnEditorActionListener(this);
		textView.setFocusable(true);
		textView.requestFocus();
		// Asks the keyboard not to offer word suggestions while the code is typed.
		textView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    	// Called here so the cancel button gets its click listener when the screen is built, not
    	// on first use.
    	getCancel();

    }

	/**
	 * Looks up and configures the image view once, then returns the cached view; the size is the
	 * full display width by a quarter of it, so a 1080 px wide screen gives 1080 by 270.
	 */
	public WebImageView getCaptchaImageview() {
		if(imageView == null) {
			imageView = (WebImageView) findViewById(R.id.webimageview);
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			imageView.setSize(width,width/4);
			imageView.cacheImage(false);
			imageView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.skipDefaultFetchingImage(true);
		}
		return imageView;
	}

	//stores the captcha and loads its image, if any
	public void refreshCaptcha(Captcha captcha) {
		this.captcha = captcha;
		if(captcha !=null){
			getCaptchaImageview().loadImageOnly(captcha.getUrl());
		}
	}

	/**
	 * Lazy lookup: the listener is attached only on the first call, and onClick compares against
	 * the cached view.
	 */
	public View getCancel(){
		if(cancelButton == null){
			cancelButton = findViewById(R.id.captcha_cancel_btn);
			cancelButton.setOnClickListener(this);
		}
		return cancelButton;
	}

	public TextView getRefreshTextView() {
		if(textViewRefresh == null) {
			textViewRefresh  = (TextView) findViewById(R.id.captcha_textview_refresh);
			textViewRefresh.setOnClickListener(this);
		}
		return textViewRefresh;
	}
	/*---------------TextView.OnEditorActionListener----------------*/
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(v == textView){
			//hide keyboard after submit
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

	    	// A null text is treated as empty, so nothing is submitted.
	    	String text = (textView.getText() == null) ? "" : textView.getText().toString();
			if (!Utils.isEmpty(text)) {

				// clear the text field
				textView.setText("");

				// Submit the captcha solution to be verified.
				logger.debug("captcha onClick() ok button was clicked, text = " + text);
				captcha.setSolution(text);
				// The listener has to be registered before verifyCaptcha so the captchaVerified
				// answer reaches this activity.
				TmCartManager.getInstance().addCartProgressListener(this);
				TmCartManager.getInstance().verifyCaptcha(captcha);

				// The shield stays up until captchaVerified calls dismissShield.
				showShield();
			}
		}
		return true;
	}

	public void onClick(View v) {
		if (v == submitButton) {
	    	String text = (textView.getText() == null) ? "" : textView.getText().toString();
			if (!Utils.isEmpty(text)) {
				logger.debug("captcha onClick() ok button was clicked, text = " + text);
				// Submit the captcha solution to be verified.
				captcha.setSolution(text);
				TmCartManager.getInstance().addCartProgressListener(this);
				TmCartManager.getInstance().verifyCaptcha(captcha);
				showShield();
			}
		}
		else if (v == getCancel()) {
			finish(false);
		}
		else if(v == getRefreshTextView()) {
			logger.debug("captcha onClick() 'try again' button was clicked");

			// The link stays disabled until displayCaptcha, onCartProcessingError or onResume
			// enables it again, so a second reservation cannot be started while one is pending.
			getRefreshTextView().setEnabled(false);
			TmCartManager.getInstance().startTicketReservation(true);
		}
	}

	/**
	 * Only builds the dialog; the caller must call show(). Pressing OK closes the screen with the
	 * fail result.
	 */
	public AlertDialog showErrorDialog(Throwable throwable) {

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // On error of Captcha, close this screen as unsuccessful.
            	finish(false);
            }
        };

        String title = getString(R.string.tm_invalid_captcha_title);
        return AlertDialogBox.createErrorDialog(this, title, throwable, okListener);
    }

	/*---------------TmCartProgressListener----------------*/
	public void setProgress(TmCartProgress cartProgress) {
	}

	/**
	 * This and the other empty callbacks ignore those cart events; the screen reacts only to
	 * displayCaptcha, captchaVerified and onCartProcessingError.
	 */
	public void noTicketsFound() {
	}

	public void noDeliveryOptionsFound() {
	}

	public void paymentRejected(Throwable throwable) {
	}

	public void orderRemediation(Throwable throwable) {
	}

	/**
	 * Arrives after a refresh: shows the new image, re-enables the refresh link and puts focus
	 * back in the answer field.
	 */
	public void displayCaptcha(final Captcha captcha) {
		logger.debug("CaptchaFragment.displayCaptcha(), captcha=" + captcha);
		refreshCaptcha(captcha);
		getRefreshTextView().setEnabled(true);

    	textView.setFocusable(true);
		textView.requestFocus();
	}

	public void captchaNotRequired() {
	}

	public void captchaVerified(boolean verified, Throwable throwable) {
		// Dismissed first so the shield is removed on both success and rejection.
		dismissShield();
		if(verified) {
			finish(true);
		}
		else {
			// A rejected solution does not close the screen until the user dismisses the error
			// dialog.
			showErrorDialog(throwable).show();
		}
	}

	public void polling() {
	}

	public void onCartProcessingError(Throwable throwable) {
		logger.debug("CaptchaFragment.onCartProcessingError(), throwable=" + throwable);
		// Re-enables the refresh link so the user can ask for a captcha again; the current captcha
		// is left as it is.
		getRefreshTextView().setEnabled(true);
	}

	public void upsellsUpdated() {
	}

	public void badPromotionCode(Throwable throwable) {
	}

	@Override
	public void paymentMethodUpdateComplete(boolean success, PaymentMethod payment, Throwable throwable) {
	}

	@Override
	public void paymentRemoved(Throwable throwable) {
	}
	/**
	 * While paused no cart events are received; onResume registers the listener again.
	 */
	@Override
	protected void onPause() {
		// remove listener
		TmCartManager.getInstance().removeCartProgressListener(this);
		super.onPause(); // Always call the superclass
	}

	@Override
	protected void onResume() {
		super.onResume(); // Always call the superclass method first

		Event event = TmCartManager.getInstance().getCartEvent();
		// Closes with the OK result, without registering, when an event id was given and the cart
		// holds a different event; for example, id "A" against cart event "B" finishes at once. An
		// empty id or no cart event skips the check.
		if(!Utils.isEmpty(eventId) && event !=null && !eventId.equals(event.getId())) {
			finish(true);
		}else {

		getRefreshTextView().setEnabled(true);
		// Start listening for cart progress.
		TmCartManager.getInstance().addCartProgressListener(this);
		}


	}

	/**
	 * Removes the listener before leaving so no cart callback reaches the finished activity. It
	 * maps the flag to the OK or fail result code and then closes.
	 */
	public void finish(boolean successful) {
		logger.debug("--------Captcha. finish");
		TmCartManager.getInstance().removeCartProgressListener(this);
		if (successful) {
			setResult(TmActivityResultCode.RESULT_CODE_OK);
		}
		else {
			setResult(TmActivityResultCode.RESULT_CODE_FAIL);
		}

		finish();
	}
	@Override
    protected void cancelRequest() {
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

/**
 * Applies the theme: backgrounds for the layout and inset, plain global colours for the labels and
 * input colour for the answer field. The refresh link gets bold link colouring, cancel gets the
 * negative button style and submit the positive one.
 */
@Override
protected void onUpdateCustomUI() {
	logger.debug("Activity: "+this.getClass()+"onUpdateCustomUI");
	LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_captcha_layout);
	UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);
	LinearLayout inset_shadow = (LinearLayout) findViewById(R.id.bg_inset_shadow);
	UIFactory.updateBackground(inset_shadow, UICompontentType.TM_BACKGROUND_INSET);
	TextView tv= (TextView)findViewById(R.id.TextView01);
	UIFactory.updateTextColor(tv, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	tv= getRefreshTextView();
	UIFactory.updateTextColor(tv, FontColor.LINK_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
	tv= (TextView)findViewById(R.id.textView1);
	UIFactory.updateTextColor(tv, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	tv= (TextView)findViewById(R.id.captcha_text);
	UIFactory.updateTextColor(tv, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	Button btn = (Button)findViewById(R.id.captcha_cancel_btn);
	UIFactory.updateButton(btn, UICompontentType.TM_BUTTON_NEGATIVE);
	btn = (Button)findViewById(R.id.captcha_submit_btn);
	UIFactory.updateButton(btn, UICompontentType.TM_BUTTON_POSITIVE);
}
}
