/*
 * Runs the checkout sign-in screen: it reuses the member form layout, hides the fields sign-in
 * does not need, checks the email and password locally and then passes them to
 * DataServicesCheckout.signIn through the inner SignInHandler callback. On success the returned
 * member is saved in TmCheckoutPreferences and the activity finishes with RESULT_CODE_OK; on
 * failure the loading shield is dismissed and an error dialog is shown. Other buttons open sign-up
 * for a result, a reset-password web page and a TRUSTe page. Views are looked up lazily by getters
 * that register this activity as click listener on first use. onUpdateCustomUI applies theme
 * colours and backgrounds to the same layout.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrenor.app.DataCallback;
import com.obrenor.app.Progress;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Member;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmCheckoutPreferences;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.dataservices.DataServicesCheckout;
import com.obrenor.mobile.android.library.checkout.dataservices.action.DataActionHandler;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to log in using an email address and password.
 * 
 */
public class TmSignInActivity extends TmAbstractTitleBarActivity implements View.OnClickListener {

	private static Logger logger = LoggerFactory.getLogger(TmSignInActivity.class);

	private EditText emailField;
	private EditText passwordField;
	private Button signInButton;
	private Button signUpButton;
	private Button resetPasswdButton;
	private TextView forgetPasswordLabel;
	/**
	 * Created in onCreated and used by onClick and cancelRequest; it holds the request that is in
	 * flight so that it can be cancelled.
	 */
	private SignInHandler signInHandler;
	/**
	 * Set on the first call to getTrustEImageButton, which also decides its visibility.
	 */
	ImageButton trustEImageButton;

	@Override
	protected void onCreated(Bundle savedInstanceState) {
		signInHandler = new SignInHandler();
		// The layout must be set before initUI, because every lazy getter calls findViewById and
		// then calls methods on the result, which would be null with no content view.
		setContentView(R.layout.tm_activity_signin);
		initUI();

	}

	@Override
	protected void cancelRequest() {
		// The guard covers a call that arrives before onCreated has created the handler.
		if (signInHandler != null) {
			signInHandler.cancel();
		}
	}

	/**
	 * init and set up UI component 
	 */
	public void initUI() {
		// Sign-in is the entry screen of this flow, so neither title bar button is shown.
		setLeftImageButtonVisibility(View.INVISIBLE);
		setRightImageButtonVisibility(View.INVISIBLE);
		setHeaderText(getString(R.string.tm_sign_in_title));
		// hide not required UI components
		findViewById(R.id.first_name_label).setVisibility(View.GONE);
		findViewById(R.id.country_label).setVisibility(View.GONE);
		findViewById(R.id.postcode_label).setVisibility(View.GONE);
		findViewById(R.id.first_name_field).setVisibility(View.GONE);
		findViewById(R.id.memberform_spinner_country).setVisibility(View.GONE);
		findViewById(R.id.postcode_field).setVisibility(View.GONE);
		// set SignIn button text
		getSignInButton().setText(R.string.tm_sign_in_title);
		// show or hide ForgetPassword button
		getSignUpButton();
		// These getters are called for their side effect: the first call caches the button and
		// registers this activity as its click listener. The sign-up button's return value is not
		// needed.
		getResetPasswordButton();
		// The reset-password button and its label are shown or hidden together, based on the
		// checkout preference.
		boolean showResetPassword = TmCheckoutPreferences.getInstance().isResetPasswordEnabled();
		if (showResetPassword) {
			getResetPasswordButton().setVisibility(View.VISIBLE);
			getForgetPasswordLabel().setVisibility(View.VISIBLE);
		} else {
			getResetPasswordButton().setVisibility(View.GONE);
			getForgetPasswordLabel().setVisibility(View.GONE);
		}

		TextView instTxt = (TextView) findViewById(R.id.signin_textview_instructions);
		TmToolkitCheckout.applyHelveticaTypeface(instTxt, false);
		TextView signupPromptTxt = (TextView) findViewById(R.id.signin_textview_signup_prompt);
		TmToolkitCheckout.applyHelveticaTypeface(signupPromptTxt, false);
		// Called here so the TRUSTe button gets its listener and its visibility from the boolean
		// resource before any click.
		getTrustEImageButton();
	}
	
	

	/**
	 * Lazily caches the label. It registers no listener, so the label never reaches onClick.
	 */
	public TextView getForgetPasswordLabel() {
		if (forgetPasswordLabel == null) {
			forgetPasswordLabel = (TextView) findViewById(R.id.signin_textview_forgot_password);

		}
		return forgetPasswordLabel;
	}

	/**
	 * The typeface is applied once, on the first lookup, because later calls return the cached
	 * field.
	 */
	private EditText getEmailField() {
		if (emailField == null) {
			emailField = (EditText) findViewById(R.id.email_field);
			TmToolkitCheckout.applyHelveticaTypeface(emailField, false);
		}

		return emailField;
	}

	private EditText getPasswordField() {
		if (passwordField == null) {
			passwordField = (EditText) findViewById(R.id.password_field);
			TmToolkitCheckout.applyHelveticaTypeface(passwordField, false);
		}

		return passwordField;
	}

	/**
	 * onClick compares the clicked view by identity with the instance cached here, so this getter
	 * and the listener registration always refer to the same object.
	 */
	private Button getSignInButton() {
		if (signInButton == null) {
			signInButton = (Button) findViewById(R.id.member_button_submit);
			signInButton.setOnClickListener(this);
			TmToolkitCheckout.applyHelveticaTypeface(signInButton, true);
		}

		return signInButton;
	}

	private Button getSignUpButton() {
		if (signUpButton == null) {
			signUpButton = (Button) findViewById(R.id.signin_button_signup);
			signUpButton.setOnClickListener(this);
			TmToolkitCheckout.applyHelveticaTypeface(signUpButton, true);
		}

		return signUpButton;
	}

	private Button getResetPasswordButton() {
		if (resetPasswdButton == null) {
			resetPasswdButton = (Button) findViewById(R.id.signin_button_reset_password);
			resetPasswdButton.setOnClickListener(this);
			TmToolkitCheckout.applyHelveticaTypeface(resetPasswdButton, true);
		}
		return resetPasswdButton;
	}

	@Override
	public void onClick(View view) {
		// Both conditions must hold. If the sign-in button is pressed with invalid data, none of
		// the else-if branches match that view either, so the only effect is the toast shown by
		// hasValidFormData.
		if (getSignInButton() == view && hasValidFormData()) {

			// Retrieve field data
			String email = getEmailField().getText().toString();
			// The fields are read again after validation, and the same strings that passed the
			// checks are sent to signInHandler.
			String password = getPasswordField().getText().toString();
			// request sign in
			signInHandler.start(email, password);
			// display loading UI
			showShield();

		} else if (getSignUpButton() == view) {
			// Launch sign up activity
			Intent intent = new Intent(getApplicationContext(), TmSignUpActivity.class);
			// Started for a result so that onActivityResult can finish this screen as well once
			// sign-up succeeds.
			startActivityForResult(intent, TmActivityResultCode.ACTIVITY_CODE_SIGN_UP_ACTIVITY);

		} else if (getResetPasswordButton() == view) {
			// Launch reset password activity
			Intent intent = new Intent(this, TmWebViewActivity.class);
			// Both web pages are passed to TmWebViewActivity as a URL extra and a page-title extra
			// under these keys.
			intent.putExtra("BUNDLE_KEY_URL", TmCheckoutPreferences.getInstance()
					.getResetPasswordUrl());
			intent.putExtra("BUNDLE_KEY_PAGE_TITLE", getString(R.string.tm_reset_password));
			startActivity(intent);

		} else if (view == getTrustEImageButton()) {
			Intent webIntent = new Intent(TmSignInActivity.this, TmWebViewActivity.class);
			webIntent.putExtra("BUNDLE_KEY_URL", getString(R.string.tm_trust_e_url));
			// The TRUSTe page is opened with an empty page title.
			webIntent.putExtra("BUNDLE_KEY_PAGE_TITLE", "");
			startActivity(webIntent);

		}
	}

	/**
	 * Valid sign in against a set of rules
	 * @return true if rules apply, false otherwise
	 */
	private boolean hasValidFormData() {

		// Valid input conditions
		boolean isValid;

		// Retrieve field data
		String email = getEmailField().getText().toString();
		// The checks run in order: empty email, malformed email, then empty password. Only the
		// first failure is reported; for example, an empty email with an empty password shows only
		// tm_no_email.
		String password = getPasswordField().getText().toString();

		if (Utils.isEmpty(email)) {
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_email), Toast.LENGTH_LONG).show();
			isValid = false;
		} else if (!Utils.isValidEmailAddress(email)) {
			Toast.makeText(getApplicationContext(), getString(R.string.tm_invalid_email), Toast.LENGTH_LONG).show();
			isValid = false;
		} else if (Utils.isEmpty(password)) {
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_password), Toast.LENGTH_LONG).show();
			isValid = false;
		}

		else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Keeps track of the sign in handling request
	 * 
	 */
	private class SignInHandler implements DataCallback<Member> {
		/**
		 * Set by start to the handle returned by signIn and used by cancel. It stays null until
		 * start runs.
		 */
		DataActionHandler handler;

		public void start(String username, String password) {
			handler = DataServicesCheckout.signIn(username, password, this);
		}

		@Override
		public void onProgress(Progress progress) {

		}

		@Override
		public void onSuccess(Member result) {
			// Only a non-null member completes the sign-in. A null result changes nothing here.
			if (result != null) {

				logger.debug("onSuccess, member returned.");
				// User already logged in
				setResult(TmActivityResultCode.RESULT_CODE_OK);
				// Save result member
				TmCheckoutPreferences.getInstance().setMember(result);

				dismissShield();

				finish();
			}

		}

		@Override
		public void onFailure(Throwable errorMsg) {
			// The shield is dismissed first so the error dialog is not hidden behind the loading
			// UI.
			dismissShield();

			AlertDialog errorAlert = AlertDialogBox.createErrorDialog(TmSignInActivity.this,
					getString(R.string.tm_sorry_dialog_title), errorMsg, null);
			// createErrorDialog can return null, and the dialog is shown only when one was built.
			if (errorAlert != null)
				errorAlert.show();
		}

		@Override
		public void onFinish() {

		}

		/**
		 * Does nothing if start was never called, because handler is then null.
		 */
		public void cancel() {
			if (handler != null) {
				handler.cancel();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// user has sign up by clicking in "sign up",
		if ((requestCode == TmActivityResultCode.ACTIVITY_CODE_SIGN_UP_ACTIVITY) && (resultCode == TmActivityResultCode.RESULT_CODE_OK)) {
			setResult(TmActivityResultCode.RESULT_CODE_OK);
			finish();

		}
	}
	
	/**
	 * Returns the TRUSTe button, setting it up on first use.
	 */
	public ImageButton getTrustEImageButton() {
		// Visibility is decided once from the boolean resource, when the button is first looked
		// up. The listener is registered even when the button is hidden.
		if (trustEImageButton == null) {
			trustEImageButton = (ImageButton) findViewById(R.id.image_button_trust_e);
			trustEImageButton.setOnClickListener(this);
			if (getResources().getBoolean(R.bool.tm_show_trust_e_button)) {
				trustEImageButton.setVisibility(View.VISIBLE);
			} else {
				trustEImageButton.setVisibility(View.GONE);
			}
		}
		return trustEImageButton;
	}
	
	
    @Override 
    protected void onUpdateCustomUI(){     
        logger.debug("Activity: " + this.getClass()+"onUpdateCustomUI");  
        
        // Backgrounds
        LinearLayout  linearLayout  = (LinearLayout) findViewById(R.id.activity_signin_layout);
        // The outer layout gets the plain background and the form table gets the inset one, so the
        // form stands out from the page.
        UIFactory.updateBackground(linearLayout, UICompontentType.TM_BACKGROUND);
        
        // instructions view
        TextView instructionsTV = (TextView) findViewById(R.id.signin_textview_instructions);
        UIFactory.updateTextColor(instructionsTV, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        
        // table used as form layout
        TableLayout tableLayout = (TableLayout) findViewById(R.id.view_member_form_table);
        UIFactory.updateBackground(tableLayout, UICompontentType.TM_BACKGROUND_INSET);
        
        // First name label and field
        TextView firstNameLabelTV = (TextView) findViewById(R.id.first_name_label);
        // The first-name, country and postcode views are themed even though initUI hides them,
        // which keeps their styling in line with the shared form layout.
        UIFactory.updateTextColor(firstNameLabelTV, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        TextView firstNameFieldTV = (TextView) findViewById(R.id.first_name_field);
        UIFactory.updateTextColor(firstNameFieldTV, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        
        // email label and field
        TextView emailLabelTV = (TextView) findViewById(R.id.email_label);
        UIFactory.updateTextColor(emailLabelTV, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        TextView emailfieldTV = (TextView) findViewById(R.id.email_field);
        UIFactory.updateTextColor(emailfieldTV, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        
        // password label and field
        TextView passwordLabelTV = (TextView) findViewById(R.id.password_label);
        UIFactory.updateTextColor(passwordLabelTV, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        TextView passwordFieldTV = (TextView) findViewById(R.id.password_field);
        UIFactory.updateTextColor(passwordFieldTV, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        // country list
        TextView countrLabelTV = (TextView) findViewById(R.id.country_label);
        UIFactory.updateTextColor(countrLabelTV, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        Spinner countrySpiner = (Spinner) findViewById(R.id.memberform_spinner_country);
        // The country spinner is a Spinner rather than a text view, so it gets a drop-down
        // background instead of a text colour.
        UIFactory.updateBackground(countrySpiner, UICompontentType.TM_BACKGROUND_DROP_DOWN);
    
        // postcode label and field
        TextView postCodeLabelTV = (TextView) findViewById(R.id.postcode_label);
        UIFactory.updateTextColor(postCodeLabelTV, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        TextView postCodeFieldTV = (TextView) findViewById(R.id.postcode_field);
        UIFactory.updateTextColor(postCodeFieldTV, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
       
        // Submit button
        Button submitBtn = (Button) findViewById(R.id.member_button_submit);
        // The submit button uses the positive button style, while sign-up and reset password use
        // the neutral style.
        UIFactory.updateButton(submitBtn, UICompontentType.TM_BUTTON_POSITIVE);
        
        // signup prompt
        TextView signupPromptTV = (TextView) findViewById(R.id.signin_textview_signup_prompt);
        UIFactory.updateTextColor(signupPromptTV, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        
        // Sign Up button
        Button signupBtn = (Button) findViewById(R.id.signin_button_signup);
        UIFactory.updateButton(signupBtn, UICompontentType.TM_BUTTON_NEUTRAL);
    
        // forget password
        TextView forgetPasswordTV = (TextView) findViewById(R.id.signin_textview_forgot_password);
        UIFactory.updateTextColor(forgetPasswordTV, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN); 
    
        // reset password button
        Button resetPasswordBtn = (Button) findViewById(R.id.signin_button_reset_password);
        UIFactory.updateButton(resetPasswordBtn, UICompontentType.TM_BUTTON_NEUTRAL); 
    } 
	
}
