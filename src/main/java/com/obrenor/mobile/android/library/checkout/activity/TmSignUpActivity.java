/*
 * Collects a new member's name, email, password, country and postcode and submits them as a
 * sign-up request. On creation the activity builds two callback handlers, inflates the form and
 * starts a country-list fetch; the country spinner stays disabled until that list arrives and
 * fills the adapter. Tapping the submit button runs validation, disables the button and starts the
 * sign-up call, which shows a shield until its onFinish callback dismisses it and re-enables the
 * button. A successful sign-up stores the member, sets an OK result and finishes after the user
 * confirms a dialog. The terms text carries two clickable spans that open the terms and privacy
 * pages in a web view activity.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrenor.app.DataCallback;
import com.obrenor.app.Progress;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Country;
import com.obrenor.app.model.Member;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmCheckoutPreferences;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.dataservices.DataServicesCheckout;
import com.obrenor.mobile.android.library.checkout.dataservices.action.DataActionHandler;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmCountrySpinnerAdapter;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user is prompted to fill out the signup form.
 * 
 */

public class TmSignUpActivity extends TmAbstractTitleBarActivity implements View.OnClickListener {

    /**
     * Each of the handler fields below wraps one data-service call together with its callbacks,
     * and it keeps the returned action handle so cancelRequest can stop a request that is still
     * running.
     */
    private static Logger logger =LoggerFactory.getLogger(TmSignUpActivity.class);
    private SignUpHandler signUpHandler;
    private CountryListHandler countryListHandler;
    
    /**
     * The view fields below start out null and are filled lazily by their getters on first use, so
     * each findViewById lookup runs only once.
     */
    private Button signUpButton;
    private Spinner countrySpinner;
    private TmCountrySpinnerAdapter countryAdapter;
    private EditText nameField;
    private EditText emailField;
    private EditText passwordField;
    private EditText postcodeField;
    private TextView termTextView;
    private ClickableSpan termsClickableSpan;
    private ClickableSpan policyClickableSpan;
    
    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Both handlers are created before any UI setup, so cancelRequest and onClick always find
        // non-null handlers once this method has run.
        signUpHandler = new SignUpHandler();
        countryListHandler = new CountryListHandler();
        setContentView(R.layout.tm_activity_signup);
        initUI();
        // The country fetch starts only after initUI has disabled the spinner, so the user cannot
        // pick a country until the list has loaded.
        countryListHandler.start();
    }
        
    @Override
    protected void cancelRequest() {
        // The null checks cover a cancel that arrives before onCreated has created the handlers.
        if (countryListHandler != null) {
            countryListHandler.cancel();
        }
        if (signUpHandler != null) {
            signUpHandler.cancel();
        }
    }
    
    public void initUI() {
        // setup header text and don't display the Opener button or Cart button
        setLeftImageButtonVisibility(View.INVISIBLE);
        setRightImageButtonVisibility(View.INVISIBLE);
        setHeaderText(getString(R.string.tm_sign_up_title));
        // The getter call also registers this activity as the button's click listener, which
        // onClick depends on.
        getSignUpButton().setText(R.string.tm_sign_up_title);
        // Called only for its side effect of building and attaching the clickable terms text.
        getTermsTextView();
        getCountrySpinner().setEnabled(false);
    }
    
    public TextView getTermsTextView() {
        if (termTextView == null) {
            termTextView = (TextView) findViewById(R.id.terms_textview);
            TmToolkitCheckout.applyHelveticaTypeface(termTextView, false);
            Spannable span = Spannable.Factory.getInstance().newSpannable(getString(R.string.tm_sign_up_terms));
            String spantext = getString(R.string.tm_sign_up_span_text_terms);
            String text = getString(R.string.tm_sign_up_terms);
            // Both phrases must occur in the tm_sign_up_terms string, because indexOf returns -1
            // for a missing phrase and setSpan would then get a negative start. Only the first
            // occurrence is linked. For example, a phrase of 12 characters starting at index 10
            // gets a span over 10 to 22, end exclusive.
            int index = text.indexOf(spantext);
            // EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either edge.
            span.setSpan(getTermsClickableSpan(),  index, spantext.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spantext = getString(R.string.tm_sign_up_span_text_policy);
            index = text.indexOf(spantext);
            span.setSpan(getPolicyClickableSpan(), index, spantext.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            termTextView.setText(span);
            // Without LinkMovementMethod the TextView does not pass touches to its ClickableSpans,
            // so the links would not respond.
            termTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return termTextView;
    }
    
    /**
     * Created once and reused, so rebuilding the terms text would attach the same span instance
     * again.
     */
    public ClickableSpan getTermsClickableSpan() {
        if (termsClickableSpan == null) {
            termsClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startTermsWebView();
                }
            };
        }
        return termsClickableSpan;
    }
    
    public ClickableSpan getPolicyClickableSpan() {
        if (policyClickableSpan == null) {
            policyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startPolicyWebView();
                }
            };
        }
        return policyClickableSpan;
    }
    
    public void startPolicyWebView() {
        // TmWebViewActivity reads the page URL and title from these string extra keys. The URL
        // comes from checkout preferences at the moment of the tap.
        Intent intent = new Intent(this, TmWebViewActivity.class);
        intent.putExtra("BUNDLE_KEY_URL", TmCheckoutPreferences.getInstance().getPrivacyPolicyUrl());
        intent.putExtra("BUNDLE_KEY_PAGE_TITLE", getString(R.string.tm_about_us_privacy_policy_label));
        startActivity(intent);
    }
    
    public void startTermsWebView() {
        Intent intent = new Intent(this, TmWebViewActivity.class);
        intent.putExtra("BUNDLE_KEY_URL", TmCheckoutPreferences.getInstance().getTermsOfUsesUrl());
        intent.putExtra("BUNDLE_KEY_PAGE_TITLE", getString(R.string.tm_about_us_terms_of_uses_label));
        startActivity(intent);
    }
    
    private EditText getNameField() {
        if (nameField == null) {
            nameField = (EditText) findViewById(R.id.first_name_field);
        }
        return nameField;
    }
    
    private EditText getEmailField() {
        if (emailField == null) {
            emailField = (EditText) findViewById(R.id.email_field);
        }
        return emailField;
    }
    
    private EditText getPasswordField() {
        if (passwordField == null) {
            passwordField = (EditText) findViewById(R.id.password_field);
        }
        return passwordField;
    }
    
    private EditText getPostcodeField() {
        if (postcodeField == null) {
            postcodeField = (EditText) findViewById(R.id.postcode_field);
        }
        return postcodeField;
    }
    
    private Button getSignUpButton() {
        if (signUpButton == null) {
            signUpButton = (Button) findViewById(R.id.member_button_submit);
            signUpButton.setOnClickListener(this);
        }
        return signUpButton;
    }
    
    private Spinner getCountrySpinner() {
        if (countrySpinner == null) {
            countrySpinner = (Spinner) findViewById(R.id.memberform_spinner_country);
            // The recursive getter call is safe because countrySpinner has already been assigned,
            // so the null branch is not taken again. The adapter starts with an empty list that
            // updateCountryAdapter fills later.
            getCountrySpinner().setAdapter(getCountryAdapter());
        }
        return countrySpinner;
    }

    public void updateCountryAdapter(List<Country> list) {
        getCountryAdapter().setData(list);
        getCountryAdapter().notifyDataSetChanged();
        // The default country id is an integer resource, while the adapter looks ids up as
        // strings, so the value is converted with String.valueOf. A position of -1 means that id
        // is not in the list, and the spinner then keeps its current selection.
        int defaultCountry = getResources().getInteger(R.integer.tm_default_selected_country);
        logger.debug("updateCountryAdapter() setting selected country to  " + defaultCountry);
        int position = getCountryAdapter().getPositionForCountryId(String.valueOf(defaultCountry));
        if (position > -1) {
            getCountrySpinner().setSelection(position);
        }
        // A null or empty result leaves the spinner disabled, so validation will then stop at the
        // missing-country check.
        getCountrySpinner().setEnabled(list != null && list.size() > 0);
    }

    public TmCountrySpinnerAdapter getCountryAdapter() {
        if (countryAdapter == null) {
            countryAdapter = new TmCountrySpinnerAdapter(this,  new ArrayList<Country>());
        }
        return countryAdapter;
    }

    @Override
    public void onClick(View view) {
        // Submission needs three things: the click must come from the sign-up button, every
        // validation check must pass, and a connection must be available. If any check fails,
        // nothing happens apart from the toast shown by validation.
        if (signUpButton == view && hasValidFormData() && TmToolkitCheckout.isConnected()){
            // Disabling clicks blocks duplicate submissions. SignUpHandler.onFinish turns clicks
            // back on once the request completes.
            signUpButton.setClickable(false);
            // Values are trimmed before sending, while hasValidFormData checks the untrimmed text.
            String firstName = getNameField().getText().toString().trim();
            String email = getEmailField().getText().toString().trim();
            String password = getPasswordField().getText().toString().trim();
            Country selectedCountry = (Country) getCountrySpinner().getSelectedItem();
            String zipcode = getPostcodeField().getText().toString().trim();
            if (selectedCountry != null) {
                signUpHandler.start(firstName, email, password, Integer.valueOf(selectedCountry.getId()), zipcode);
            }
        }
        
    }
    /**
     * Checks run in a fixed order: name, email present, email format, password, country, then
     * postcode. Only the first failing check shows its toast, and the method then returns false.
     */
    private boolean hasValidFormData() {
        boolean valid = false;
        String firstName = getNameField().getText().toString();
        String email = getEmailField().getText().toString();
        String password = getPasswordField().getText().toString();
        String zipcode = getPostcodeField().getText().toString();
        Country selectedCountry = (Country) getCountrySpinner().getSelectedItem();
        if (Utils.isEmpty(firstName)) {
            Toast.makeText(getApplicationContext(), getString(R.string.tm_no_fname), Toast.LENGTH_LONG).show();
        } else if (Utils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), getString(R.string.tm_no_email), Toast.LENGTH_LONG).show();
        } else if (!Utils.isValidEmailAddress(email)) {
            Toast.makeText(getApplicationContext(), getString(R.string.tm_invalid_email), Toast.LENGTH_LONG).show();
        } else if (Utils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), getString(R.string.tm_no_password), Toast.LENGTH_LONG).show();
        } else if (selectedCountry == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.tm_no_country), Toast.LENGTH_LONG).show();
        } else {
            // check for valid postcode now for this country
            boolean isPostcodeValid = TmToolkitCheckout.getTmApp().isPostcodeValid(selectedCountry, zipcode);
            if (!isPostcodeValid) {
                Toast.makeText(getApplicationContext(), getString(R.string.tm_no_postcode), Toast.LENGTH_LONG).show();
            } else {
                valid = true;
            }
        }
        return valid;
    }
    
    @Override
    protected void onUpdateCustomUI() {
        // Applies theme colours and backgrounds to the form. It looks up each view directly by id
        // instead of going through the cached getters.
        logger.debug("Activity: " + String.valueOf(getClass()) +"onUpdateCustomUI");
        LinearLayout bgLayout = (LinearLayout) this.findViewById(R.id.activity_signup_layout);
        UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);
        
        TableLayout formTable = (TableLayout) this.findViewById(R.id.view_member_form_table);
        UIFactory.updateBackground(formTable, UICompontentType.TM_BACKGROUND_INSET);
        // full name
        TextView firstNameLabel = (TextView) this.findViewById(R.id.first_name_label);
        UIFactory.updateTextColor(firstNameLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        TextView firstNameView = (TextView) this.findViewById(R.id.first_name_field);
        UIFactory.updateTextColor(firstNameView, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        // email
        TextView emailLabel = (TextView) this.findViewById(R.id.email_label);
        UIFactory.updateTextColor(emailLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        TextView emailView = (TextView) this.findViewById(R.id.email_field);
        UIFactory.updateTextColor(emailView, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        // password
        TextView passwordLabel = (TextView) this.findViewById(R.id.password_label);
        UIFactory.updateTextColor(passwordLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        TextView passwordView = (TextView) this.findViewById(R.id.password_field);
        UIFactory.updateTextColor(passwordView, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        // country
        TextView countryLabel = (TextView) this.findViewById(R.id.country_label);
        UIFactory.updateTextColor(countryLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        // drop down
        Spinner countrySpnr = (Spinner) this.findViewById(R.id.memberform_spinner_country);
        UIFactory.updateBackground(countrySpnr, UICompontentType.TM_BACKGROUND_DROP_DOWN);
        
        TextView postcodeLabel = (TextView) this.findViewById(R.id.postcode_label);
        UIFactory.updateTextColor(postcodeLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        TextView postcodeView = (TextView) this.findViewById(R.id.postcode_field);
        UIFactory.updateTextColor(postcodeView, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        Button btn = (Button) this.findViewById(R.id.member_button_submit);
        UIFactory.updateButton(btn, UICompontentType.TM_BUTTON_POSITIVE);
        
        LinearLayout insetLayout = (LinearLayout) this.findViewById(R.id.linearLayout111);
        UIFactory.updateBackground(insetLayout, UICompontentType.TM_BACKGROUND_INSET);
        
        TextView termsView = (TextView) this.findViewById(R.id.terms_textview);
        UIFactory.updateTextColor(termsView, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
    }
    
    /**
     * Loads the country list for the spinner. Failure, progress and finish callbacks do nothing,
     * so if the load fails the spinner simply stays disabled.
     */
    private class CountryListHandler implements DataCallback<List<Country>>  {
        
        DataActionHandler handler; 
        
        public void start() {
            // The returned handle is stored so that cancel can stop the request later.
            handler = DataServicesCheckout.getCountryList(this);
        }
                
        @Override
        public void onSuccess(List<Country> result) {
            updateCountryAdapter(result);
        }

        @Override
        public void onFailure(Throwable throwable) {
        }

        @Override
        public void onProgress(Progress progress) {
        }

        @Override
        public void onFinish() {
        }
        
        public void cancel() {
            if (handler != null) {
                handler.cancel();
            }
        }
    }

    private class SignUpHandler implements DataCallback<Member> {
        
        /**
         * Holds the handle of the running sign-up request, or null before start has been called.
         */
        DataActionHandler handler;

        /**
         * Kick off the signup process by contacting the TM api service.
         */
        public void start(String name, final String email, final String password, int countryId, String postCode) {
            // The shield is shown before the request begins. onFinish dismisses it, so every start
            // should lead to exactly one onFinish from the data service.
            showShield();
            handler = DataServicesCheckout.signUp(name, email, password, countryId, postCode, this);
        }
        
        @Override
        public void onSuccess(Member member) {
            // finish 
            if (member != null) {
                // The member is stored and the OK result is set before the dialog appears, so both
                // are in place even if the activity is destroyed before the user taps the dialog.
                TmCheckoutPreferences.getInstance().setMember(member);
                setResult(TmActivityResultCode.RESULT_CODE_OK);
                String msg = getString(R.string.tm_signed_up);
                String title = getString(R.string.tm_account_created);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The activity closes only after the user acknowledges the success dialog.
                        finish();
                    }
                };
                AlertDialog successDialog = AlertDialogBox.createNotificationDialog(TmSignUpActivity.this, msg, title, listener);
                successDialog.show();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            logger.debug("onFailure() throwable = "+throwable);
            // Tapping OK closes the dialog and then calls cancelRequest, which cancels both the
            // country and sign-up handlers. The user stays on the form.
            DialogInterface.OnClickListener onClicklistenerOKButton = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    cancelRequest();
                }
            };
            String title = getString(R.string.tm_error_creating_account);
            AlertDialog errorDialog = AlertDialogBox.createErrorDialog(TmSignUpActivity.this, title, throwable, onClicklistenerOKButton);
            // createErrorDialog may return null, and in that case no dialog is shown.
            if (errorDialog != null) {
                errorDialog.show();
            }
        }

        @Override
        public void onProgress(Progress progress) {
        }

        @Override
        public void onFinish() {
            dismissShield();
            // Uses the field directly, which initUI has already filled through getSignUpButton.
            signUpButton.setClickable(true);
        }

        public void cancel() {
            if (handler != null) {
                handler.cancel();
            }
        }
    }

}
