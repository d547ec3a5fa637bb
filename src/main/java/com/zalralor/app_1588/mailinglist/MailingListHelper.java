/*
 * Builds and runs a mailing-list sign-up form inside a host activity's layout, then checks and
 * posts what the user entered. init stores the activity, the optional DataRow and the layout,
 * computes default labels, and wires every field, spinner, checkbox and link, keeping editable
 * views in the holder vh. Spinner listeners and the date picker write straight into fields, and
 * setStringParams copies the remaining text fields into strings, blanking any that still hold
 * their default label. validateInput and submit both call setStringParams, so init must run before
 * either of them. An age check failure in validateInput sets a stored lock flag, and submit then
 * skips the HTTP post.
 */
package com.zalralor.app_1588.mailinglist;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class MailingListHelper {
    	
    /**
     * The host activity, which supplies string resources, starts intents and owns the fragment
     * manager for the date dialog.
     */
    private FragmentActivity activity;
    private LinearLayout contentLayout;
    /**
     * Optional per-screen settings; every read of it is guarded by a null check, so a null row
     * hides the custom message, custom field and custom terms.
     */
    private DataRow row;
    public static final String TAG = MailingListHelper.class.getName();
	private ConfigManager confMan = ConfigManager.get();
	private PreferenceManager prefMan = PreferenceManager.get();
    private MailingListViewHolder vh = new MailingListViewHolder();
    /**
     * Default labels compared against field text in setStringParams, so a field whose text still
     * equals its label is sent as empty.
     */
    private String defaultName;
    private String defaultEmail;
    private String defaultZip;
    private String defaultRadio;
    private String defaultCustom;
    private String defaultPhone;
    /**
     * Values sent by submit: the text ones are refreshed by setStringParams, while genre, country
     * and gender are set only by their spinner listeners.
     */
    private String name, email, radio, zip, birthday, comment, country, gender, genre, phone, phoneAgree, customField;
    /**
     * Birthday picked in the dialog, with a zero-based month as Calendar uses; set to the current
     * date in createBirthday so the picker opens on it.
     */
    private  int mDay, mMonth, mYear; 
    /**
     * The date when createBirthday ran, kept apart from mDay/mMonth/mYear so setStringParams can
     * tell an unchanged birthday from a chosen one.
     */
    private int thisDay, thisMonth, thisYear;
    /**
     * Time in milliseconds when init ran, used as the latest date the picker allows.
     */
    private long today;
    /**
     * Stays null below Honeycomb, and the spinner adapters then receive null as their colour
     * argument.
     */
    private ColorStateList userTextColor;
    
    /**
     * Holds the views that setStringParams and validateInput read, each looked up once during
     * init.
     */
    static class MailingListViewHolder {
    	EditText nameTxt;
    	EditText emailTxt;
    	EditText radioTxt;
    	EditText zipTxt;
    	EditText customFieldValueTxt;
    	EditText birthdayTxt;
    	EditText commentTxt;
    	EditText phoneTxt;
    	CheckBox moroTermsChk;
    	CheckBox mozesTermsChk;
    	CheckBox customTermsChk;
    	TextView moroTermsLink;
    }
    
    public MailingListHelper() {}
 
    public void init(FragmentActivity pHostActivity, DataRow pRow, LinearLayout pContentLayout) {
    	Log.d(TAG , "MailingListHelper init()");
    	
    	activity = pHostActivity;
    	row = pRow;
    	contentLayout = pContentLayout;
    	// Taken before the fields are built; the date picker's maximum date stays fixed at this
    	// moment for as long as the helper is alive.
    	this.today = new Date().getTime();

    	// set initial values
    	setDefaultLabels();
    	
    	// and user text color for spinners
    	if(Versions.minHoneycomb()) {
    		userTextColor = ThemeManager.FACTORY.newTextColorStates(R.string.K_GLOBAL_TEXT_COLOR);
    	}
    	
    	// initialize components
    	createInstructions();
    	// The views are looked up and configured in this order; the moro and custom-agreement
    	// checkboxes are looked up whatever the config says, so validateInput can always read
    	// them.
    	createName();
    	createEmail();
    	createGenre();
    	createPostalCode();
    	createCustomField();
    	createRadioStation();
    	createMobilePhone();
    	createMozes();
    	createMoroTerms();
    	createCustomAgreement();
    	createCountry();
    	createBirthday();
    	createSex();
    	createComments();
    }
    
    private void createInstructions() {
    	TextView headerText = (TextView) contentLayout.findViewById(R.id.instructions);
    	
    	// The instructions keep their layout text unless the row carries a non-empty custom
    	// message, which replaces it at a smaller text size.
    	if(row != null) {
    		String customMsg = row.getValue(R.string.K_CUSTOM_MESSAGE);
    		
    		if(!Utils.isEmpty(customMsg) ) {
    			ViewBuilder.infoText(headerText, customMsg, false);
    			headerText.setTextSize(12.0f);
    		}
    	}
    }
    
    private void createName() {
    	vh.nameTxt = (EditText) contentLayout.findViewById(R.id.name);
    	ViewBuilder.editText(vh.nameTxt, defaultName);
    }
    
    private void createEmail() {
    	vh.emailTxt = (EditText) contentLayout.findViewById(R.id.email);
    	ViewBuilder.editText(vh.emailTxt, defaultEmail);
    	
        // Fills the device's primary email into the email field the first time it gains focus
        // while blank; text the user typed is never overwritten.
        vh.emailTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	
                if(hasFocus && Utils.isEmpty(vh.emailTxt.getText().toString().trim())) {
                	vh.emailTxt.setText(Utils.getPrimaryEmail());
                }
            }
        });
    }
    
    private void createGenre() {
    	TextView genreLabel  = (TextView) contentLayout.findViewById(R.id.genre_label);
    	Spinner genreSpn = (Spinner) contentLayout.findViewById(R.id.genre);
    	
    	// With the genre flag off, the label and spinner are hidden and no listener is attached,
    	// so genre stays null and is posted that way.
    	if(!Utils.isTrue(confMan.getValue(R.string.K_HAS_GENRE_LIST))) {
    		genreLabel.setVisibility(View.GONE);
    		genreSpn.setVisibility(View.GONE);
    	} else {
    		ViewBuilder.titleText(genreLabel, activity.getString(R.string.music_you_like) );
    		genreLabel.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
    		
    		genreSpn.setAdapter(Strings.buildPaddedArrayAdapter(R.array.genre, android.R.layout.simple_spinner_item, 2, userTextColor, 13));
        	
            genreSpn.setOnItemSelectedListener(new OnItemSelectedAdapter() {
            	@Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            		// Maps the selected position back into the same resource array that built the
            		// adapter, so both must keep the same order.
            		genre = activity.getResources().getStringArray(R.array.genre)[arg2];
            	}
            });
    	}
    }
    
    private void createPostalCode() {
    	vh.zipTxt = (EditText) contentLayout.findViewById(R.id.zip);
    	ViewBuilder.editText(vh.zipTxt, defaultZip);
    }
    
    private void createCustomField() {
    	vh.customFieldValueTxt = (EditText) contentLayout.findViewById(R.id.custom_field);
    	
    	// The custom field is configured and made visible only when the row names it; otherwise it
    	// keeps the visibility set in the layout.
    	if(row != null) {
    		String customFieldName = row.getValue(R.string.K_CUSTOM_FIELD_NAME);
        	
        	if(!Utils.isEmpty(customFieldName)) {
        		ViewBuilder.editText(vh.customFieldValueTxt, customFieldName);
        		vh.customFieldValueTxt.setVisibility(View.VISIBLE);
        	}
    	}
    }
    
    private void createRadioStation() {
    	vh.radioTxt = (EditText) contentLayout.findViewById(R.id.radio);
    	
    	// radio input is only shown when the config enables it
    	if(!Utils.isTrue(confMan.getValue(R.string.K_HAS_RADIO_INPUT) )) {
        	vh.radioTxt.setVisibility(View.GONE);
        	HeaderTextView favHeader = (HeaderTextView) contentLayout.findViewById(R.id.favorites_title);
        	favHeader.setVisibility(View.GONE);
    	} else {
    		ViewBuilder.editText(vh.radioTxt, defaultRadio);
    	}
    }
    
    private void createMobilePhone() {
    	vh.phoneTxt = (EditText) contentLayout.findViewById(R.id.phone);
    	ViewBuilder.editText(vh.phoneTxt, defaultPhone);
    }
    
    private void createMoroTerms() {
    	vh.moroTermsChk = (CheckBox) contentLayout.findViewById(R.id.moro_agree);
    	ViewBuilder.checkBox(vh.moroTermsChk);
    	
    	vh.moroTermsLink = (TextView) contentLayout.findViewById(R.id.moro_agree_text);
		// Wraps the whole link text in a URLSpan pointing at the text itself, which only gives it
		// link styling; the click handler below picks the real target.
		SpannableString ss = new SpannableString(vh.moroTermsLink.getText());
	    ss.setSpan(new URLSpan(ss.toString()), 0, ss.length(), 0);
	    vh.moroTermsLink.setText(ss);
	    vh.moroTermsLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cert type comes from preferences, falling back to a string resource when
				// empty; only "whitelabel" switches to the second host, and the app id is appended
				// after a slash on either host.
				String certType =  prefMan.getString("certType");
				
				if(Utils.isEmpty(certType)) {
					certType = activity.getString(R.string.cert_type);
				}
				
				String termUrl = Strings.build("http://privacyhost.example/home/privacy", "/", confMan.getAppId());
				
				if("whitelabel".equals(certType)) {
					termUrl = Strings.build("http://labelhost.example/home/privacy", "/", confMan.getAppId());
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termUrl));
				activity.startActivity(intent);
			}
	    });
    }
    
    private void createMozes() {
    	LinearLayout mozesContainer = (LinearLayout) contentLayout.findViewById(R.id.mozes_container);
    	vh.mozesTermsChk = (CheckBox) contentLayout.findViewById(R.id.mozes_agree);
    	ViewBuilder.checkBox(vh.mozesTermsChk);
    	
    	// When the flag is off, the whole container and its updates header are hidden; the
    	// checkbox is still configured, but setStringParams and validateInput check the same flag,
    	// so its state is then ignored.
    	if(!Utils.isTrue(confMan.getValue(R.string.K_HAS_MOZES)) ) {
        	mozesContainer.setVisibility(View.GONE);
        	HeaderTextView updatesHeader = (HeaderTextView) contentLayout.findViewById(R.id.updates_title);
        	updatesHeader.setVisibility(View.GONE);
    	} else {
    		TextView mozesTermsLink = (TextView) contentLayout.findViewById(R.id.mozes_terms_link);
    		// Link styling only, the same as the moro terms link; the listener opens a fixed terms
    		// URL.
    		SpannableString ss = new SpannableString(mozesTermsLink.getText());
    	    ss.setSpan(new URLSpan(ss.toString()), 0, ss.length(), 0);
    	    mozesTermsLink.setText(ss);
    	    mozesTermsLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mozes.com/go/tos"));
					activity.startActivity(intent);
				}
		    });
    	}
    }
    
    private void createCustomAgreement() {
    	RelativeLayout customAgreeContainer = (RelativeLayout) contentLayout.findViewById(R.id.custom_agreement_container);
    	TextView customAgree = (TextView) contentLayout.findViewById(R.id.custom_agree_text);
    	vh.customTermsChk = (CheckBox) contentLayout.findViewById(R.id.custom_agree);
    	ViewBuilder.checkBox(vh.customTermsChk);
    	
    	// The agreement block appears only when the row has custom terms text, and validateInput
    	// requires this checkbox only in that same case.
    	if(row != null) {
    		String customTermText = row.getValue(R.string.K_CUSTOM_TERMS);
            
            if(!Utils.isEmpty(customTermText)) {
            	ViewBuilder.bodyText(customAgree, customTermText);
            	customAgreeContainer.setVisibility(View.VISIBLE);
            	
            	// make links clickable
            	Linkify.addLinks(customAgree, Linkify.ALL);
            }
    	}
    }
    
    private void createCountry() {
    	TextView countryLabel  = (TextView) contentLayout.findViewById(R.id.country_label);
    	ViewBuilder.titleText(countryLabel, activity.getString(R.string.country) );
		countryLabel.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
    	
		Spinner countrySpn = (Spinner) contentLayout.findViewById(R.id.country);
		
		countrySpn.setAdapter(Strings.buildPaddedArrayAdapter(R.array.country, android.R.layout.simple_spinner_item, 2, userTextColor, 13));
    	
        countrySpn.setOnItemSelectedListener(new OnItemSelectedAdapter() {
        	@Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		// Same position-to-array mapping as the genre spinner, reading R.array.country.
        		country = activity.getResources().getStringArray(R.array.country)[arg2];
        	}
        });
        
        // Preselects position 231 of the country list when the form is set up.
        countrySpn.setSelection(231);
    }
    
	private void createBirthday() {
    	TextView birthdayLabel  = (TextView) contentLayout.findViewById(R.id.birthday_label);
    	ViewBuilder.titleText(birthdayLabel, activity.getString(R.string.birthday) );
    	
    	birthdayLabel.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
    	
    	vh.birthdayTxt = (EditText) contentLayout.findViewById(R.id.birthday);
    	ViewBuilder.editText(vh.birthdayTxt, null);
    	// An input type of 0 keeps the soft keyboard away, so the field can only be filled through
    	// the picker.
    	vh.birthdayTxt.setInputType(0);
    	
    	// Returning true consumes every touch, so the field never takes text focus from a tap;
    	// only ACTION_UP opens the picker, which gives one dialog per tap rather than one per
    	// touch event.
    	vh.birthdayTxt.setOnTouchListener(new View.OnTouchListener() {
    		
    	    @Override
    	    public boolean onTouch(View v, MotionEvent event) {
    	    	
    	        if(event.getAction() == MotionEvent.ACTION_UP) {
    	        	showDatePickerDialog();
    	        }
    	        
    	        return true;
    	    }
    	});
    	
    	// The same Calendar reading fills both the picker start date and the stored today values,
    	// so they match exactly until the user picks a date.
    	Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		thisYear = c.get(Calendar.YEAR);
		thisMonth = c.get(Calendar.MONTH);
		thisDay = c.get(Calendar.DAY_OF_MONTH);
    }
    
    private void createSex() {
    	TextView genderLabel  = (TextView) contentLayout.findViewById(R.id.gender_label);
    	ViewBuilder.titleText(genderLabel, activity.getString(R.string.sex) );
    	
    	genderLabel.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
    	Spinner genderSpn = (Spinner) contentLayout.findViewById(R.id.gender);
    	
    	genderSpn.setAdapter(Strings.buildPaddedArrayAdapter(R.array.gender, android.R.layout.simple_spinner_item, 2, userTextColor, 13));
    	
        genderSpn.setOnItemSelectedListener(new OnItemSelectedAdapter() {
            
        	@Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		// Reads the array through the application object, unlike the genre and country
        		// listeners, which use the activity; the position mapping is the same.
        		gender = App.get().getResources().getStringArray(R.array.gender)[arg2];
            }
        });
    }
    
    private void createComments() {
    	vh.commentTxt = (EditText) contentLayout.findViewById(R.id.comment);
    	ViewBuilder.editText(vh.commentTxt, activity.getString(R.string.comments));
    }
	
	/**
	 * Stores the picked date and writes it to the birthday field; this listener is passed to each
	 * dialog created in showDatePickerDialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
			   
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		                    	
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateBirthday();
		}
	};
	
    private void updateBirthday() {
    	vh.birthdayTxt.setText(constructDate());
    }
    
    private String constructDate() {
    	// Joins month+1, day and year with dashes and adds a trailing space; for example mMonth 0
    	// and mDay 5 give "1-5-" followed by the year and a space.
    	return Strings.build(String.valueOf(mMonth+1), "-", String.valueOf(mDay), "-", String.valueOf(mYear), " ");
    }
    
    private String constructToday() {
    	// Built in the same format as constructDate, so setStringParams can compare the two after
    	// trimming.
    	return Strings.build(String.valueOf(thisMonth+1), "-", String.valueOf(thisDay), "-", String.valueOf(thisYear), " ");
    }
    
    private boolean validateBirthday() {
    	// Fails on an empty birthday; otherwise passes 13 and the picked date to
    	// Validator.validateAge and returns its result.
    	return !Utils.isEmpty(birthday) && Validator.validateAge(13, mDay, mMonth, mYear);
    }
    
    private void setDefaultLabels() {
    	defaultName = activity.getString(R.string.name);
    	defaultEmail = activity.getString(R.string.email);
    	defaultZip = activity.getString(R.string.postal_code);
    	defaultRadio = activity.getString(R.string.favorite_radio_station);
    	defaultPhone = activity.getString(R.string.mobile_phone);
    	
    	if(row != null) {
    		// The custom field's label doubles as its default; when row is null this stays null,
    		// and the equals check in setStringParams then never matches.
    		defaultCustom = row.getValue(R.string.K_CUSTOM_FIELD_NAME);
    	}
    	
    	// The required suffix goes on after the base labels are read, so the name and email fields
    	// are compared against the suffixed text.
    	defaultName += " (" + activity.getString(R.string.required) + ")";
    	defaultEmail += " (" + activity.getString(R.string.required) + ")";
    }
    
    private void setStringParams() {
		
		// once all the default labels are set you need to strip everything out that is still left at the default vlaue
		name = vh.nameTxt.getText().toString().trim();
		// Each text field is trimmed, then blanked if it still equals its default, so a label is
		// never posted as user data.
		if(name.equals(defaultName))
		{
			name = "";
		}
		email = vh.emailTxt.getText().toString().trim();
		if(email.equals(defaultEmail))
			email = "";
		radio = vh.radioTxt.getText().toString().trim();
		if(radio.equals(defaultRadio))
			radio = "";
		zip = vh.zipTxt.getText().toString().trim();
		if(zip.equals(defaultZip))
			zip = "";
		
		birthday = vh.birthdayTxt.getText().toString().trim();
		// A birthday whose text equals today's date counts as unset; for example a field holding
		// today's constructed date becomes "", and validateInput then reports the birthday as
		// missing.
		if(birthday.equals(constructToday().toString().trim()))
			birthday = "";
		
		
		comment = vh.commentTxt.getText().toString().trim();
		if(comment.equals(activity.getString(R.string.comment)))
			comment = "";

		phone = vh.phoneTxt.getText().toString().trim();
		if(phone.equals(defaultPhone))
			phone = "";
		
		// phoneAgree is "1" only when the feature flag is on and its checkbox is ticked; a ticked
		// box under a disabled flag still yields "0".
		if(Utils.isTrue(confMan.getValue(R.string.K_HAS_MOZES)) && vh.mozesTermsChk.isChecked()) {
			phoneAgree = "1";
		} else {
			phoneAgree = "0";
		}
		
		customField = vh.customFieldValueTxt.getText().toString().trim();
		
		if(customField.equals(defaultCustom))
		{
		    customField = "";
		}
	}
	
	@SuppressLint("NewApi") 
    private void showDatePickerDialog() {
    	// The picker is created inside a DialogFragment, so the fragment manager shows it; each
    	// open rebuilds it from the current mYear, mMonth and mDay.
    	DialogFragment dialog = new DialogFragment(){
		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		    	DatePickerDialog datePickerDialog = new DatePickerDialog(activity, mDateSetListener, mYear, mMonth, mDay);
		    	
		    	if(Versions.minHoneycomb()) {
		    		// On Honeycomb and later, dates after the moment init ran cannot be picked.
		    		datePickerDialog.getDatePicker().setMaxDate(today);
		    	}
		        
		        return datePickerDialog;
		    }
		};
    
        dialog.show(activity.getSupportFragmentManager(), "birthday");
    }
	
    public String submit() {		
		// Refreshes the field values from the views so the post reflects what is on screen now.
		setStringParams();		

		String response;
		
    	// Once validateInput has set the lock flag, every later submit returns "false" without
    	// contacting the server, since nothing shown here clears the flag.
    	if( prefMan.getBoolean("lockMailingList") ) {
    		response = Boolean.toString(false);
    	} else {
    		HttpClient httpClient = HttpClient.get();
    		String url = confMan.getMailingListPostUrl();
    		List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("name", name));
    		params.add(new BasicNameValuePair("email", email));
    		params.add(new BasicNameValuePair("birthday", birthday));
    		params.add(new BasicNameValuePair("zip", zip));
    		params.add(new BasicNameValuePair("country", country));
    		params.add(new BasicNameValuePair("genre", genre));
    		params.add(new BasicNameValuePair("sex", gender));
    		params.add(new BasicNameValuePair("body", comment));
    		params.add(new BasicNameValuePair("phone", phone));
    		params.add(new BasicNameValuePair("custom_field_value", customField));
    		params.add(new BasicNameValuePair("phoneagree", phoneAgree));
    		// Posts the form as name-value pairs to the configured URL and returns the client's
    		// response string unchanged.
    		response = httpClient.postRequest(url, params);
    	}
    	
    	return response;
    }
	
	public int validateInput() {
		setStringParams();
    	
    	// Stays 0 when every check passes; otherwise it holds the string resource id of the first
    	// failing check, and most checks also move focus to the field at fault.
    	int errMsg = 0;
    	boolean customTermsRequired = false;
    	
    	if(row != null) {
    		customTermsRequired = !Utils.isEmpty(row.getValue(R.string.K_CUSTOM_TERMS)) ? true : false;
    	}
    	
		// The checks run in this order and stop at the first failure, so for example an empty name
		// hides a bad email until the name is filled.
		if(Utils.isEmpty(name)) {
			errMsg = R.string.error_name_required;
			vh.nameTxt.requestFocus();
		} else if(!Validator.validateEmailAddress(email)) {
			errMsg = R.string.error_invalid_email;
			vh.emailTxt.requestFocus();
		} else if(Utils.isTrue(confMan.getValue(R.string.K_HAS_MOZES)) && vh.mozesTermsChk.isChecked() && Utils.isEmpty(phone)) {
			vh.phoneTxt.requestFocus();
			errMsg = R.string.error_mozes_phone_number;
		} else if(Utils.isEmpty(birthday)) {
			vh.birthdayTxt.requestFocus();
			errMsg = R.string.error_mailing_list_birthday;		
		} else if(!validateBirthday()) {
			// Failing the age check sets a stored lock that makes later submit calls return
			// "false"; this branch moves focus nowhere.
			prefMan.setBoolean("lockMailingList", true);
			errMsg = R.string.mailing_list_copa_error_message;
		} else if(customTermsRequired && !vh.customTermsChk.isChecked()) {
			errMsg = R.string.error_mailing_list_terms_required;
		} else if(!vh.moroTermsChk.isChecked()) {
			errMsg = R.string.error_mailing_list_privacy_policy_required;
		}
		
		return errMsg;
	}
}
