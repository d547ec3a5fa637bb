/*
 * Collects the billing name, address, phone and card details for a saved credit card, and submits
 * them through the cart manager either as a new card or as an edit of an existing one. On creation
 * it fetches the card types first, and only the card-type handler's onFinish starts the country
 * fetch. Once the country list has loaded, the form is checked and filled from the card being
 * edited, if there is one. An intent extra with a payment method id selects edit mode, in which
 * the form edits paymentMethodEdit, the result of copy() on the stored method. Save validates the
 * form, writes the fields into paymentMethodEdit, and then either sends an update directly or
 * fetches a certificate first for a new card. The cart manager reports the outcome back through
 * paymentMethodUpdateComplete.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Progress;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Address;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.Country;
import com.obrenor.app.model.CreditCard;
import com.obrenor.app.model.PaymentCard;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PaymentType;
import com.obrenor.app.model.TAPCertificate;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgress;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgressListener;
import com.obrenor.mobile.android.library.checkout.dataservices.DataServicesCheckout;
import com.obrenor.mobile.android.library.checkout.dataservices.action.DataActionHandler;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmCountrySpinnerAdapter;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmCreditCardSpinnerAdapter;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmStringSpinnerAdapter;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;
import com.obrenor.mobile.android.library.tmcheckout.system.ContactImporter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for clicks on the Save and import buttons, and also listens for cart progress. It
 * registers with the cart manager in onCreated and unregisters in cancelRequest and onDestroy. Of
 * the cart callbacks, only onExpired and paymentMethodUpdateComplete do any work.
 */
public class TmNewCreditCardActivity extends TmAbstractCartActivity implements View.OnClickListener, TmCartProgressListener {
	private static Logger logger = LoggerFactory.getLogger(TmNewCreditCardActivity.class);

	/**
	 * Each view field is looked up with findViewById the first time its getter runs, and the
	 * getter returns the cached view after that.
	 */
	private EditText editTextFName;
	private EditText editTextLName;
	private EditText editTextAddress;
	private EditText editTextAddress2;
	private EditText editTextCity;
	private EditText editTextZipcode;
	private Spinner spinnerCountry;
	private EditText editTextPhone;
	private Spinner spinnerCreditCardType;
	private EditText editTextCreditCardNum;
	private Spinner spinnerExpMonthDate;
	private Spinner spinnerExpYearDate;
	private EditText editTextState;
	private TableRow stateRow;
	private TableRow address2row;
	private Button btnImportContact;

	/**
	 * The country and card-type adapters stay null until their fetches succeed, and code that
	 * reads them checks for null first. The month and year adapters are created lazily by their
	 * getters.
	 */
	private TmCountrySpinnerAdapter countryAdapter = null;
	private TmCreditCardSpinnerAdapter cardTypeAdapter = null;
	private TmStringSpinnerAdapter expDateMonthAdapter = null;
	private TmStringSpinnerAdapter expDateYearAdapter = null;

	private Button btnDone;

	// Request code for importing a contact
	private static final int ACTIVITY_RESULT_IMPORT_CONTACT = 5;

	// getting Payment Info for Edit mode
	private PaymentMethod paymentMethod;
	/**
	 * paymentMethod is the stored method being edited and is null when adding a card.
	 * paymentMethodEdit is the working object the form reads from and writes to; it stays null for
	 * a new card until a contact is imported or Save is pressed.
	 */
	private PaymentMethod paymentMethodEdit;

	/**
	 * Each handler keeps the DataActionHandler of its own request so that cancelRequest can cancel
	 * it.
	 */
	private CreditCardTypeHandler creditCardTypeHandler;
	private CountryListHandler countryListHandler;
	private CertificateHandler certificateHandler;

	/**
	 * Intent extra key. When it is present, the activity edits the member payment method with this
	 * id instead of adding a new one.
	 */
	public static final String PAYMENT_METHOD_ID = "PAYMENT_METHOD_ID";

	@Override
	protected void onCreated(Bundle savedInstanceState) {
		super.onCreated(savedInstanceState);
		logger.debug("onCreated");
		setContentView(R.layout.tm_activity_new_credit_card);

		// Registering here lets paymentMethodUpdateComplete and onExpired reach this screen while
		// the cart manager is processing.
		TmCartManager.getInstance().addCartProgressListener(this);

		creditCardTypeHandler = new CreditCardTypeHandler();
		countryListHandler = new CountryListHandler();
		certificateHandler = new CertificateHandler();

		// Only the card-type fetch starts here. CreditCardTypeHandler.onFinish starts the country
		// fetch, so the two run one after the other and updateUI runs after both have finished.
		creditCardTypeHandler.start();

		// initUI has to run before the edit-mode branch below, because getSpinnerCreditCardType,
		// called inside initUI, is what assigns spinnerCreditCardType, and that branch disables
		// it.
		initUI();

		String paymentid = getIntent().getStringExtra(PAYMENT_METHOD_ID);
		logger.debug("onCreated() paymentid=" + paymentid);

		// If paymentid is not null, then it is in edit mode
		if (paymentid != null) {
			// In edit mode the card type cannot change, so its spinner is disabled. The other
			// fields are filled later by updateUI, once the lookups have finished.
			paymentMethod = TmCartManager.getInstance().getMemberPaymentMethod(paymentid);
			paymentMethodEdit = paymentMethod.copy();
			spinnerCreditCardType.setEnabled(false);
			logger.debug("onCreated() paymentMethod=" + paymentMethodEdit);
		}
		String title;
		// Editing a saved credit card
		if (paymentMethodEdit != null)
			title = getString(R.string.tm_edit_card);
		else
			title = getString(R.string.tm_add_a_card);

		// The left header button is hidden, and the right one becomes Save, which onClick
		// recognises by comparing it with btnDone.
		setTitleTextButtonHeader(title, null, getString(R.string.tm_save));
		getHeaderLayout().getTextButtonLeft().setVisibility(View.INVISIBLE);
		btnDone = getHeaderLayout().getTextButtonRight();
		btnDone.setOnClickListener(this);

		boolean showAddressLine2 = getResources().getBoolean(R.bool.tm_has_line2_address);
		boolean showState = getResources().getBoolean(R.bool.tm_has_state_address);
		if (showAddressLine2)
			getAddress2Layout().setVisibility(View.VISIBLE);
		else
			getAddress2Layout().setVisibility(View.GONE);
		if (showState)
			getStateLayout().setVisibility(View.VISIBLE);
		else
			getStateLayout().setVisibility(View.GONE);
	}

	@Override
	protected void cancelRequest() {
		// All three pending requests are cancelled, and each handler is null-checked first. The
		// listener is removed here and removed again in onDestroy.
		super.cancelRequest();
		if (creditCardTypeHandler != null)
			creditCardTypeHandler.cancel();
		if (countryListHandler != null)
			countryListHandler.cancel();
		if (certificateHandler != null)
			certificateHandler.cancel();
		TmCartManager.getInstance().removeCartProgressListener(this);
	}

	private void updateUI() {
		if (paymentMethodEdit != null) {
			String fname = paymentMethodEdit.getFirstName();
			setEditTextField(getEditTextFirstName(), fname);
			String lname = paymentMethodEdit.getLastName();
			setEditTextField(getEditTextLastName(), lname);
			Address address = paymentMethodEdit.getAddress();
			if (address != null) {
				String street = address.getStreetLine1();
				setEditTextField(getEditTextAddress(), street);
				String street2 = address.getStreetLine2();
				if (!Utils.isEmpty(street2))
					setEditTextField(getEditTextAddress2(), street2);
				String city = address.getCity();
				setEditTextField(getEditTextCity(), city);
				String state = address.getRegion();
				setEditTextField(getEditFieldState(), state);
				String postcode = address.getPostCode();
				setEditTextField(getEditTextZipcode(), postcode);
			}
			String homephone = paymentMethodEdit.getHomePhone();
			setEditTextField(getEditFieldPhone(), homephone);
			PaymentCard card = paymentMethodEdit.getPaymentCard();
			logger.debug("updateUI() payment card=" + card);
			if (card != null) {
				String last4 = card.getLast4Digits();
				// The stored digits are shown masked; for example, "1234" becomes "**** **** ****
				// 1234". The field is disabled so a new number cannot be typed over the saved
				// card.
				last4 = Utils.isEmpty(last4) ? "" : "**** **** **** " + last4;

				setEditTextField(getEditFieldCreditCardNum(), last4);
				editTextCreditCardNum.setEnabled(false);
				int value = card.getExpirationMonth();
				// The month number is turned into a string and looked up in the month adapter. For
				// example, an expiration month of 3 is looked up as "3", so it matches only if the
				// tm_months array holds that exact string.
				int position = expDateMonthAdapter.getPositionForString(Integer.toString(value));
				logger.debug("updateUI month value=" + value + ", position=" + position);
				spinnerExpMonthDate.setSelection(position);
				value = card.getExpirationYear();
				position = expDateYearAdapter.getPositionForString(Integer.toString(value));
				logger.debug("updateUI year value=" + value + ", position=" + position);
				spinnerExpYearDate.setSelection(position);
				// cardTypeAdapter is still null if the card-type fetch failed, and then the type
				// spinner is left as it is.
				if (cardTypeAdapter != null) {
					int index = cardTypeAdapter.setSelection(paymentMethodEdit);
					getSpinnerCreditCardType().setSelection(index);
				}
			}
			// setSelection(address) returns the list index of the address's country, or -1. On -1
			// the country spinner is disabled, which makes updatePaymentMethod store country id 0.
			if (countryAdapter != null && paymentMethodEdit != null) {
				int index = countryAdapter.setSelection(address);
				if (index != -1) {
					getSpinnerCountry().setSelection(index);
					spinnerCountry.setEnabled(true);
				} else
					spinnerCountry.setEnabled(false);
			}
		} // if (paymentMethodEdit != null)
	}

	/**
	 * A null value keeps whatever text the field already has, so partial data such as an imported
	 * contact only overwrites the fields it actually carries.
	 */
	private void setEditTextField(EditText et, String string) {
		if (string != null)
			et.setText(string);
	}

	public void initUI() {
		// These getters are called for their side effects: they assign the spinner fields and
		// attach the month and year adapters, and the two setSelection calls below depend on both.
		getSpinnerCountry();
		getSpinnerCreditCardType();
		getSpinnerExpMonthDate();
		getSpinnerExpYearDate();

		getBtnImportContact();

		// The default expiry is the current month and year. Calendar.MONTH counts from zero, so 1
		// is added; for example, in March MONTH is 2 and "3" is looked up.
		spinnerExpMonthDate.setSelection(expDateMonthAdapter.getPositionForString(Integer.toString(Calendar.getInstance()
				.get(Calendar.MONTH) + 1)));
		spinnerExpYearDate.setSelection(expDateYearAdapter.getPositionForString(Integer.toString(Calendar.getInstance()
				.get(Calendar.YEAR))));

		// The instruction texts and the card-information heading get the Helvetica typeface with
		// false, and every field label gets it with true.
		TextView tv = (TextView) findViewById(R.id.new_credit_card_instructions1);
		TmToolkitCheckout.applyHelveticaTypeface(tv, false);
		TextView tv1 = (TextView) findViewById(R.id.new_credit_card_instructions2);
		TmToolkitCheckout.applyHelveticaTypeface(tv1, false);

		TextView tv2 = (TextView) findViewById(R.id.first_name_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv2, true);
		TextView tv3 = (TextView) findViewById(R.id.last_name_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv3, true);
		TextView tv4 = (TextView) findViewById(R.id.address_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv4, true);
		TextView tv5 = (TextView) findViewById(R.id.city_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv5, true);
		TextView tv6 = (TextView) findViewById(R.id.state_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv6, true);
		TextView tv7 = (TextView) findViewById(R.id.postcode_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv7, true);
		TextView tv8 = (TextView) findViewById(R.id.country_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv8, true);
		TextView tv9 = (TextView) findViewById(R.id.phone_number_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv9, true);
		TextView tv10 = (TextView) findViewById(R.id.credit_card_information_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv10, false);
		TextView tv11 = (TextView) findViewById(R.id.card_type_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv11, true);
		TextView tv12 = (TextView) findViewById(R.id.card_number_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv12, true);
		TextView tv13 = (TextView) findViewById(R.id.expiration_date_label);
		TmToolkitCheckout.applyHelveticaTypeface(tv13, true);

	}

	/**
	 * The button is bound once, and this activity is set as its listener so onClick can match the
	 * button by its view id.
	 */
	public Button getBtnImportContact() {
		if (btnImportContact == null) {
			btnImportContact = (Button) findViewById(R.id.newcreditcardview_button_import_contact);
			btnImportContact.setOnClickListener(this);
		}
		return btnImportContact;
	}

	/**
	 * Adds a placeholder country with id "-1" at index 0 of the list it is given, so position 0
	 * means nothing has been chosen. The default country comes from an integer resource and is
	 * looked up by its string form. If it is not in the list, the placeholder at position 0 is
	 * selected.
	 */
	public void setCountryAdapter(List<Country> list) {
		Country unselect = new Country();
		unselect.setId("-1");
		unselect.setCountryName("Select One");
		unselect.setAbbrev("unknown");
		list.add(0, unselect);

		countryAdapter = new TmCountrySpinnerAdapter(this, list);
		getSpinnerCountry().setAdapter(countryAdapter);
		int defaultCountry = TmToolkitCheckout.getAppContext().getResources()
				.getInteger(R.integer.tm_default_selected_country);
		int position = countryAdapter.getPositionForCountryId(String.valueOf(defaultCountry));
		logger.debug("countryAdapter.getCountryIdPosition(\"840\")=" + position);
		if (position == -1)
			position = 0;
		getSpinnerCountry().setSelection(position);
	}

	/**
	 * The spinner shows the card types in the order of the list, and updateUI later reads
	 * cardTypeAdapter to select the type of a stored card.
	 */
	public void setCardTypeAdapter(List<CreditCard> list) {

		cardTypeAdapter = new TmCreditCardSpinnerAdapter(this, list);
		getSpinnerCreditCardType().setAdapter(cardTypeAdapter);

	}

	/**
	 * Built once from the tm_months string array. updateUI and initUI find positions by comparing
	 * these strings with Integer.toString of a month number.
	 */
	public TmStringSpinnerAdapter getExpDateMonthAdapter() {
		if (expDateMonthAdapter == null) {
			String[] months = getResources().getStringArray(R.array.tm_months);
			expDateMonthAdapter = new TmStringSpinnerAdapter(this, Arrays.asList(months));
		}
		return expDateMonthAdapter;
	}

	/**
	 * Built once from getYearArray, so the range of years is fixed when the adapter is first
	 * created.
	 */
	public TmStringSpinnerAdapter getExpDateYearAdapter() {
		if (expDateYearAdapter == null) {
			expDateYearAdapter = new TmStringSpinnerAdapter(this, Arrays.asList(getYearArray()));
		}
		return expDateYearAdapter;
	}

	/**
	 * Returns twelve consecutive years, counting from the current one. The loop adds 0 through 11
	 * to the current year and writes each as a plain decimal string, which is the same form
	 * Integer.toString produces in updateUI.
	 */
	private String[] getYearArray() {
		final int listSize = 12;
		String[] yearlist = new String[listSize];

		Time time = new Time();
		time.setToNow();
		int year = time.year; // get Current Year
		for (int i = 0; i < listSize; i++) {
			yearlist[i] = "" + (year + i);
		}

		return yearlist;
	}

	/**
	 * Like every view getter below, this looks the view up on its first call and caches it.
	 * Because of that, updateUI, updatePaymentMethod and onUpdateCustomUI can use the getters in
	 * any order.
	 */
	public EditText getEditTextFirstName() {
		if (editTextFName == null) {
			editTextFName = (EditText) findViewById(R.id.newcreditcardview_edittext_fname);
		}
		return editTextFName;
	}

	public EditText getEditTextLastName() {
		if (editTextLName == null) {
			editTextLName = (EditText) findViewById(R.id.newcreditcardview_edittext_lname);
		}
		return editTextLName;
	}

	public EditText getEditTextAddress() {
		if (editTextAddress == null) {
			editTextAddress = (EditText) findViewById(R.id.newcreditcardview_edittext_address);
		}
		return editTextAddress;
	}

	public EditText getEditTextAddress2() {
		if (editTextAddress2 == null) {
			editTextAddress2 = (EditText) findViewById(R.id.newcreditcardview_edittext_address2);
		}
		return editTextAddress2;
	}

	public EditText getEditTextCity() {
		if (editTextCity == null) {
			editTextCity = (EditText) findViewById(R.id.newcreditcardview_edittext_city);
		}
		return editTextCity;
	}

	public EditText getEditTextZipcode() {
		if (editTextZipcode == null) {
			editTextZipcode = (EditText) findViewById(R.id.newcreditcardview_edittext_zipcode);
		}
		return editTextZipcode;
	}

	public EditText getEditFieldState() {
		if (editTextState == null) {
			editTextState = (EditText) findViewById(R.id.newcreditcardview_edittext_state);
		}
		return editTextState;
	}

	public Spinner getSpinnerCountry() {
		if (spinnerCountry == null) {
			spinnerCountry = (Spinner) findViewById(R.id.newcreditcardview_spinner_country);
		}
		return spinnerCountry;
	}

	public EditText getEditFieldPhone() {
		if (editTextPhone == null) {
			editTextPhone = (EditText) findViewById(R.id.newcreditcardview_edittext_phone);
		}
		return editTextPhone;
	}

	public Spinner getSpinnerCreditCardType() {
		if (spinnerCreditCardType == null) {
			spinnerCreditCardType = (Spinner) findViewById(R.id.newcreditcardview_spinner_cardtype);
		}
		return spinnerCreditCardType;
	}

	public EditText getEditFieldCreditCardNum() {
		if (editTextCreditCardNum == null) {
			editTextCreditCardNum = (EditText) findViewById(R.id.newcreditcardview_edittext_card_num);
		}
		return editTextCreditCardNum;
	}

	/**
	 * The year and month spinner getters also attach their adapters on the first lookup, so any
	 * path that reaches these spinners finds an adapter already set.
	 */
	public Spinner getSpinnerExpYearDate() {
		if (spinnerExpYearDate == null) {
			spinnerExpYearDate = (Spinner) findViewById(R.id.newcreditcardview_spinner_expyear);
			spinnerExpYearDate.setAdapter(getExpDateYearAdapter());
		}
		return spinnerExpYearDate;
	}

	public Spinner getSpinnerExpMonthDate() {
		if (spinnerExpMonthDate == null) {
			spinnerExpMonthDate = (Spinner) findViewById(R.id.newcreditcardview_spinner_expmonth);
			spinnerExpMonthDate.setAdapter(getExpDateMonthAdapter());
		}
		return spinnerExpMonthDate;
	}

	/**
	 * The row getters exist so that onCreated can show or hide whole table rows according to
	 * resource flags.
	 */
	public TableRow getAddress2Layout() {
		if (address2row == null) {
			address2row = (TableRow) findViewById(R.id.address_line2_row);
		}
		return address2row;
	}

	public TableRow getStateLayout() {
		if (stateRow == null) {
			stateRow = (TableRow) findViewById(R.id.state_row);
		}
		return stateRow;
	}

	/**
	 * Writes the form into paymentMethodEdit, creating the method, its address and its card if any
	 * of them is missing. It relies on hasValidFormData having passed, because the selected card
	 * type and the expiry strings are used without null checks.
	 */
	private void updatePaymentMethod() {
		if (paymentMethodEdit == null)
			paymentMethodEdit = new PaymentMethod();

		Address address = paymentMethodEdit.getAddress();
		if (address == null) {
			address = new Address();
			paymentMethodEdit.setAddress(address);
		}

		PaymentCard card = paymentMethodEdit.getPaymentCard();
		if (card == null) {
			card = new PaymentCard();
			paymentMethodEdit.setPaymentCard(card);
		}

		CreditCard ccType = (CreditCard) getSpinnerCreditCardType().getSelectedItem();
		String expMonth = (String) getSpinnerExpMonthDate().getSelectedItem();
		expMonth = expMonth.trim();
		String expYear = (String) getSpinnerExpYearDate().getSelectedItem();
		expYear = expYear.trim();

		address.setStreetLine1(getEditTextAddress().getText().toString().trim());
		if (getEditTextAddress2().getText() != null && !Utils.isEmpty(getEditTextAddress2().getText().toString())) {
			String streetLine2 = getEditTextAddress2().getText().toString().trim();
			address.setStreetLine2(streetLine2);
		}
		address.setCity(getEditTextCity().getText().toString().trim());
		// The state is trimmed and upper-cased; for example, " ny " is stored as "NY".
		String state = getEditFieldState().getText().toString();
		if (state != null)
			state = state.trim().toUpperCase();
		address.setRegion(state);
		address.setPostCode(getEditTextZipcode().getText().toString().trim());
		// When the country spinner is disabled, because the card's country was not in the list, id
		// 0 is stored. Otherwise the selected country's id string is parsed, so the placeholder's
		// "-1" would become -1.
		if (getSpinnerCountry().isEnabled()) {
			Country selectedCountry = (Country) getSpinnerCountry().getSelectedItem();
			int countryId = Integer.parseInt(selectedCountry.getId());
			address.setCountryId(countryId);
		} else
			address.setCountryId(0);

		// The issuer is the selected card type's code. The expiry strings from the spinners were
		// trimmed above and are parsed here into numbers.
		card.setIssuer(ccType.getCode());
		card.setExpirationMonth(Integer.valueOf(expMonth));
		card.setExpirationYear(Integer.valueOf(expYear));
		card.setNumber(getEditFieldCreditCardNum().getText().toString());

		paymentMethodEdit.setFirstName(getEditTextFirstName().getText().toString().trim());
		paymentMethodEdit.setLastName(getEditTextLastName().getText().toString().trim());
		paymentMethodEdit.setHomePhone(getEditFieldPhone().getText().toString().trim());
		// Every method saved from this screen is stored as a credit card type.
		paymentMethodEdit.setType(PaymentType.CREDIT_CARD);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, and then this method checks which button was
		// pressed.
		super.onClick(v);
		if (btnDone == v) {
			setSomethingClicked(false);
			boolean passBasicFormChecking = hasValidFormData();
			if (passBasicFormChecking) {
				updatePaymentMethod();
				// A method that already has an id is updated directly, without a certificate and
				// with the final flag set to false. A new card first fetches a certificate, and
				// CertificateHandler.onSuccess then submits it with the flag set to true. Both
				// paths show the shield, which paymentMethodUpdateComplete dismisses.
				if (paymentMethodEdit != null && paymentMethodEdit.getId() != null) {// edit existing credit card 
					TmCartManager.getInstance().updatePaymentMethod(paymentMethodEdit, null, false);
					showShield();
				} else {// new credit card
					certificateHandler.start();
				}
			}
		} else if (R.id.newcreditcardview_button_import_contact == v.getId()) {// pick a contact to prefill the form
			// Opens the contacts picker, and the picked contact comes back to onActivityResult
			// under ACTIVITY_RESULT_IMPORT_CONTACT.
			Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

			startActivityForResult(i, ACTIVITY_RESULT_IMPORT_CONTACT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, and only a null data intent skips the import.
		super.onActivityResult(requestCode, resultCode, data);
		// fill the form from the picked contact
		if (requestCode == ACTIVITY_RESULT_IMPORT_CONTACT && data != null) {
			String lookupUri = data.getDataString();
			// The imported method replaces the working object. In edit mode the stored method's id
			// is copied across so that Save still sends an update rather than adding a new card.
			paymentMethodEdit = ContactImporter.getContactInfo(lookupUri);
			if (paymentMethod != null && paymentMethodEdit != null)
				paymentMethodEdit.setId(paymentMethod.getId());
			updateUI();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// A back press ends the screen with RESULT_CANCELED, so the caller can tell that nothing
		// was saved.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * The add flag chooses between the adding and updating wording. An exception-based dialog is
	 * shown only for a DataOperationException that has an error code; for any other throwable,
	 * including null, dialog stays null and the generic notification below is shown instead.
	 */
	private void showErrorDialog(boolean add, Throwable throwable) {
		AlertDialog dialog = null;
		String title = getString(add ? R.string.tm_error_adding_card : R.string.tm_error_updating_card);
		if (throwable instanceof DataOperationException) {
			DataOperationException ex = (DataOperationException) throwable;
			if (ex.getErrorCode() != null) {
				dialog = AlertDialogBox.createErrorDialog(this, title, ex, null);
				dialog.show();
			}
		}
		if (dialog == null) {
			String message = getString(add ? R.string.tm_sorry_add_credit_card : R.string.tm_sorry_update_credit_card);
			AlertDialogBox.createNotificationDialog(this, message, title, null).show();
		}
	}

	/**
	 * Checks the fields in a fixed order: first name, last name, street, city, country, postcode,
	 * phone, card type, card number and expiry. It stops at the first failure with a toast for
	 * that field and returns false, and it returns true only if every check passes.
	 */
	private boolean hasValidFormData() {
		// check if the fields are empty for first and last name
		boolean returnVal = true;
		String firstName = getEditTextFirstName().getText().toString().trim();
		String lastName;
		String street;
		String city;
		String zipcode = null;
		Country country;
		String phone;
		Object ccType;
		String ccNumber;
		String expMonth;
		String expYear;

		if (Utils.isEmpty(firstName)) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_fname), Toast.LENGTH_LONG).show();
			return returnVal;
		}

		// check if the lastname fields are empty
		lastName = getEditTextLastName().getText().toString().trim();
		if (Utils.isEmpty(lastName)) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_lname), Toast.LENGTH_LONG).show();
			return returnVal;
		}

		// check if the street fields are empty
		street = getEditTextAddress().getText().toString().trim();
		if (Utils.isEmpty(street)) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_street), Toast.LENGTH_LONG).show();
			return returnVal;
		}

		// check if the city fields are empty
		city = getEditTextCity().getText().toString().trim();
		if (Utils.isEmpty(city)) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_city), Toast.LENGTH_LONG).show();
			return returnVal;
		}

		// check if the country fields are empty
		country = (Country) getSpinnerCountry().getSelectedItem();
		if (country == null) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_country), Toast.LENGTH_LONG).show();
			return returnVal;
		}

		// Whether a postcode is valid depends on the selected country, which is why this check
		// comes after the country check.
		zipcode = getEditTextZipcode().getText().toString().trim();
		boolean isValidPostcode = TmToolkitCheckout.getTmApp().isPostcodeValid(country, zipcode);
		if (!isValidPostcode) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_postcode), Toast.LENGTH_LONG).show();
			return returnVal;
		}

		// check if the phone number fields are empty
		phone = getEditFieldPhone().getText().toString().trim();
		if (Utils.isEmpty(phone)) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_phone), Toast.LENGTH_LONG).show();
			return returnVal;
		}

		// check if the creditcertype fields are empty
		ccType = getSpinnerCreditCardType().getSelectedItem();
		if (ccType == null) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_card_type), Toast.LENGTH_LONG).show();
			return returnVal;
		}

		// check if the creditcardnumber fields are empty
		ccNumber = getEditFieldCreditCardNum().getText().toString().trim();
		// In edit mode this field holds the masked text from updateUI, which is not empty, so the
		// check passes.
		if (Utils.isEmpty(ccNumber)) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_no_credit_card), Toast.LENGTH_LONG).show();
			return returnVal;
		}

		// The month and year strings are parsed and passed to Utils.isFutureDate; for example,
		// month "3" becomes 3. A false result blocks the save with the invalid-expiration toast.
		expMonth = (String) getSpinnerExpMonthDate().getSelectedItem();
		expMonth = expMonth.trim();
		expYear = (String) getSpinnerExpYearDate().getSelectedItem();
		expYear = expYear.trim();
		if (!Utils.isFutureDate(Integer.valueOf(expMonth), Integer.valueOf(expYear))) {
			returnVal = false;
			setSomethingClicked(false);
			Toast.makeText(getApplicationContext(), getString(R.string.tm_invalid_expiration), Toast.LENGTH_LONG)
					.show();
			return returnVal;
		}

		return returnVal;
	}

	/**
	 * Runs only in edit mode or after an import, and only once the country list has loaded. If the
	 * card's country id is not in the adapter, a dialog is shown, and tapping it ends the screen
	 * with RESULT_CANCELED. The check is skipped when the country fetch failed and countryAdapter
	 * is null.
	 */
	private void isValidCountryId() {
		if (paymentMethodEdit != null && countryAdapter != null) {
			int countryId = paymentMethodEdit.getAddress().getCountryId();
			int position = countryAdapter.getPositionForCountryId(countryId + "");
			if (position == -1) {
				// the card's country is not in the loaded country list
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface diag, int which) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				};
				// show error dialog
				AlertDialogBox.createNotificationDialog(this,
						getString(R.string.tm_sorry_invalid_cc_country),
						getString(R.string.tm_sorry_dialog_title),
						listener)
						.show();
			}
		}
	}

	/**
	 * Handles the first of the two chained lookups. onFinish, not onSuccess, starts the country
	 * fetch, and the handler is cancelled through cancel().
	 */
	private class CreditCardTypeHandler implements DataCallback<List<CreditCard>> {

		DataActionHandler handler;

		public void start() {
			handler = DataServicesCheckout.getCreditCardTypes(this);
		}

		@Override
		public void onSuccess(List<CreditCard> result) {
			// In edit mode the unfiltered list is used so that cardTypeAdapter.setSelection can
			// find the stored card's type, even if the cart's payment types would not offer it.
			logger.debug(getClass().getSimpleName() + ".onSuccess(), paymentMethod=" + paymentMethod + " result="
					+ result);
			// new cards: only offer card types allowed by the cart's payment types
			if (paymentMethod == null)
				setCardTypeAdapter(Utils.getAllowedCreditCards(result, TmCartManager.getInstance().getPaymentTypeList()));
			else
				setCardTypeAdapter(result);
		}

		@Override
		public void onFailure(Throwable throwable) {
			// A failure is only logged. cardTypeAdapter stays null, and the form's card-type check
			// then stops any save.
			logger.debug(getClass().getSimpleName() + ".onFailure(), throwable:" + throwable);
		}

		@Override
		public void onProgress(Progress progress) {
		}

		@Override
		public void onFinish() {
			logger.debug("CreditCardTypeHandler onFinish()");
			// The country fetch starts from here, which keeps the two requests one after the
			// other.
			countryListHandler.start();
		}

		/**
		 * Does nothing until start() has set handler.
		 */
		public void cancel() {
			if (handler != null)
				handler.cancel();
		}
	}

	/**
	 * Handles the second lookup. When it finishes, the country check runs first and then the form
	 * is filled.
	 */
	private class CountryListHandler implements DataCallback<List<Country>> {

		DataActionHandler handler;

		public void start() {
			handler = DataServicesCheckout.getCountryList(this);
		}

		@Override
		public void onSuccess(List<Country> result) {
			logger.debug(getClass().getSimpleName() + ".onSuccess() + result=" + result);

			// setCountryAdapter adds the placeholder to this same result list before building the
			// adapter.
			setCountryAdapter(result);
		}

		@Override
		public void onFailure(Throwable throwable) {
			logger.debug(getClass().getSimpleName() + ".onFailure(), throwable:" + throwable);
		}

		@Override
		public void onProgress(Progress progress) {
		}

		@Override
		public void onFinish() {
			logger.debug("CountryListHandler onFinish()");
			// isValidCountryId runs before updateUI, so an unknown country shows its dialog before
			// the form is filled. Both methods cope with a null countryAdapter.
			isValidCountryId();
			updateUI();
		}

		public void cancel() {
			if (handler != null)
				handler.cancel();
		}
	}

	/**
	 * Used only for new cards. The certificate it fetches is passed to the cart manager together
	 * with the working payment method.
	 */
	private class CertificateHandler implements DataCallback<TAPCertificate> {
		DataActionHandler handler;

		public void start() {
			handler = DataServicesCheckout.getCertificate(this);
		}

		@Override
		public void onSuccess(TAPCertificate result) {
			logger.debug(getClass().getSimpleName() + ".onSuccess()");
			// The final flag is true on this path, whereas updates to existing cards pass false
			// without a certificate. The shield stays up until paymentMethodUpdateComplete.
			TmCartManager.getInstance().updatePaymentMethod(paymentMethodEdit, result, true);
			showShield();
		}

		@Override
		public void onFailure(Throwable throwable) {
			logger.debug(getClass().getSimpleName() + ".onFailure(), throwable:" + throwable);
			// A failure is reported with the adding wording, because only new cards reach this
			// handler.
			showErrorDialog(true, throwable);
		}

		@Override
		public void onProgress(Progress progress) {
		}

		@Override
		public void onFinish() {
		}

		public void cancel() {
			if (handler != null)
				handler.cancel();
		}
	}

	/**
	 * Cart progress events that do not affect this form are received and ignored.
	 */
	@Override
	public void setProgress(TmCartProgress progress) {
	}

	@Override
	public void noTicketsFound() {
	}

	@Override
	public void noDeliveryOptionsFound() {

	}

	@Override
	public void onExpired() {
		// When the cart timer expires, the expired-timer dialog from the base class is shown.
		showExpiredTimerDialog();
	}

	@Override
	public void paymentRejected(Throwable throwable) {

	}

	@Override
	public void paymentRemoved(Throwable throwable) {

	}

	@Override
	public void orderRemediation(Throwable throwable) {

	}

	@Override
	public void displayCaptcha(Captcha captcha) {

	}

	@Override
	public void polling() {

	}

	@Override
	public void onCartProcessingError(Throwable throwable) {

	}

	@Override
	public void onTick(String timeleft) {

	}

	@Override
	public void upsellsUpdated() {

	}

	@Override
	public void captchaVerified(boolean result, Throwable throwable) {

	}

	@Override
	public void badPromotionCode(Throwable ex) {

	}

	@Override
	public void captchaNotRequired() {

	}

	/**
	 * If paymentMethodEdit has no id, it was a new card: it takes the id returned by the server
	 * and is added to the member's billing options. Otherwise the existing entry is updated using
	 * the returned id. Tapping the success dialog ends the screen with RESULT_OK. On failure the
	 * shield is dismissed and an error dialog is shown, worded for adding when there is no id.
	 */
	@Override
	public void paymentMethodUpdateComplete(boolean success, PaymentMethod updatedPaymentMethod, Throwable failure) {
		if (success) {
			TmCartManager mgr = TmCartManager.getInstance();
			boolean newPaymentMethod = paymentMethodEdit.getId() == null;
			if (newPaymentMethod) {
				paymentMethodEdit.setId(updatedPaymentMethod.getId());
				mgr.addMemberBillingOption(paymentMethodEdit);
			} else
				mgr.updateMemberPaymentOption(paymentMethodEdit, updatedPaymentMethod.getId());

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					paymentMethod = paymentMethodEdit;
					setResult(Activity.RESULT_OK);
					finish();
				}
			};
			dismissShield();
			String msg = getString(newPaymentMethod ? R.string.tm_credit_card_added : R.string.tm_credit_card_updated);
			String title = getString(R.string.tm_success);
			AlertDialog dialog = AlertDialogBox.createNotificationDialog(this, msg, title, listener);
			dialog.show();
		} else {
			logger.debug("onFailure: " + (failure != null ? failure.getMessage() : "throwable=null"));
			dismissShield();
			showErrorDialog(paymentMethodEdit == null || paymentMethodEdit.getId() == null, failure);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters again in case cancelRequest did not run, so the cart manager stops calling
		// back into this destroyed screen.
		TmCartManager.getInstance().removeCartProgressListener(this);
	}
	
	@Override
	protected void onUpdateCustomUI() {
		logger.debug("Activity: " + getClass() + "onUpdateCustomUI");
		LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_new_credit_layout);
		UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);

		TextView tv = (TextView) findViewById(R.id.new_credit_card_instructions1);
		UIFactory.updateTextColor(tv, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		TextView tv1 = (TextView) findViewById(R.id.new_credit_card_instructions2);
		UIFactory.updateTextColor(tv1, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		UIFactory.updateButton(getBtnImportContact(), UICompontentType.TM_BUTTON_POSITIVE);
		TextView tv2 = (TextView) findViewById(R.id.first_name_label);
		UIFactory.updateTextColor(tv2, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		UIFactory.updateTextColor(getEditTextFirstName(), FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		
		TextView tv3 = (TextView) findViewById(R.id.last_name_label);
		UIFactory.updateTextColor(tv3, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		UIFactory.updateTextColor(getEditTextLastName(), FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

		TextView tv4 = (TextView) findViewById(R.id.address_label);
		UIFactory.updateTextColor(tv4, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		TextView tv4_1 = (TextView) findViewById(R.id.newcreditcardview_edittext_address);
		UIFactory.updateTextColor(getEditTextAddress(), FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		TextView tv4_2 = (TextView) findViewById(R.id.address_label2);
		UIFactory.updateTextColor(tv4_2, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		UIFactory.updateTextColor(getEditTextAddress2(), FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		TextView tv5 = (TextView) findViewById(R.id.city_label);
		UIFactory.updateTextColor(tv5, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		UIFactory.updateTextColor(getEditTextCity(), FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		TextView tv6 = (TextView) findViewById(R.id.state_label);
		UIFactory.updateTextColor(tv6, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		UIFactory.updateTextColor(getEditFieldState(), FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		TextView tv7 = (TextView) findViewById(R.id.postcode_label);
		UIFactory.updateTextColor(tv7, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		UIFactory.updateTextColor(getEditTextZipcode(), FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		TextView tv8 = (TextView) findViewById(R.id.country_label);
		UIFactory.updateTextColor(tv8, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

		TextView tv9 = (TextView) findViewById(R.id.phone_number_label);
		UIFactory.updateTextColor(tv9, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		TextView tv9_1 = (TextView) findViewById(R.id.newcreditcardview_edittext_phone);
		UIFactory.updateTextColor(getEditFieldPhone(), FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		TextView tv10 = (TextView) findViewById(R.id.credit_card_information_label);
		UIFactory.updateTextColor(tv10, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		TextView tv11 = (TextView) findViewById(R.id.card_type_label);
		UIFactory.updateTextColor(tv11, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		TextView tv12 = (TextView) findViewById(R.id.card_number_label);
		UIFactory.updateTextColor(tv12, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		UIFactory.updateTextColor(getEditFieldCreditCardNum(), FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

		TextView tv13 = (TextView) findViewById(R.id.expiration_date_label);
		UIFactory.updateTextColor(tv13, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		
		// All four spinners are given the same drop-down background, and each getter's first
		// lookup also attaches the month or year adapter if that has not happened yet.
		UIFactory.updateBackground(getSpinnerCountry(), UICompontentType.TM_BACKGROUND_DROP_DOWN);
		UIFactory.updateBackground(getSpinnerCreditCardType(), UICompontentType.TM_BACKGROUND_DROP_DOWN);
		UIFactory.updateBackground(getSpinnerExpMonthDate(), UICompontentType.TM_BACKGROUND_DROP_DOWN);
		UIFactory.updateBackground(getSpinnerExpYearDate(), UICompontentType.TM_BACKGROUND_DROP_DOWN);
	}
	
}
