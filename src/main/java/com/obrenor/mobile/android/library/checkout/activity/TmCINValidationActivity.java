/*
 * Collects a card security code from one text field and returns it to the caller as a String extra
 * under "BUNDLE_KEY_CINN" with RESULT_OK, then finishes. onCreated sets the layout and calls
 * initUI, which hides the title-bar image buttons, optionally shows a card image from the
 * launching intent, and wires the field and buttons to this activity through lazy getters. Both
 * the keyboard action and the OK button lead to submit, while cancel and back finish without
 * calling setResult. Timer expiry shows the expired-timer dialog.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides CIN entry. Once the user submits input, the CIN value is returned in the
 * result Intent of this Activity.
 * 
 */
public class TmCINValidationActivity extends TmAbstractCartActivity implements
		View.OnClickListener, TextView.OnEditorActionListener
{
	private static Logger logger = LoggerFactory.getLogger(TmCINValidationActivity.class);

	private EditText etvCIN;
	private View okButton = null;
	private View cancelButton = null;
	ImageView img;

	@Override
	public void onCreated(Bundle savedInstanceState)
	{
		super.onCreated(savedInstanceState);
      
		setContentView(R.layout.tm_activity_cin_validation);
		
		
		initUI();
		logger.info("onCreated()");
	}
	
	 public void initUI()
	{
		setLeftImageButtonVisibility(View.INVISIBLE);
		setRightImageButtonVisibility(View.INVISIBLE);
	
		 // The extra defaults to -1, so the image is replaced only when a positive resource id was
		 // passed, and a missing extra leaves the layout's own image.
		 int resId = getIntent().getIntExtra("BUNDLE_KEY_CREDIT_CARD_IMAGE", -1);
		 if(resId > 0) {
			ImageView cv = getImageView();
		 	cv.setImageResource(resId);
		 }
		 
		// Each getter attaches this activity as listener on its first call, so these calls must
		// run before user input for clicks and editor actions to reach onClick and onEditorAction.
		getCancel();
		getOk();
		getEtvCIN();
		getEtvCIN().setFocusable(true);
		getEtvCIN().requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		setHeaderPanelVisibility(View.GONE);
	}

	/**
	 * Looks the view up once after setContentView has run, registers the editor listener, and
	 * returns the cached view on later calls.
	 */
	public EditText getEtvCIN()
	{
		if (etvCIN == null)
		{
			etvCIN = (EditText) findViewById(R.id.cinvalidation_etv);
			etvCIN.setOnEditorActionListener(this);
		}
		return etvCIN;
	}

	public View getCancel()
	{
		if (cancelButton == null)
		{
			cancelButton = findViewById(R.id.cancel_btn);
			cancelButton.setOnClickListener(this);
		}
		return cancelButton;

	}

	public View getOk()
	{
		if (okButton == null)
		{
			okButton = findViewById(R.id.ok_btn);
			okButton.setOnClickListener(this);
		}
		return okButton;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handled = false;
		// Only the CIN field is acted on, and false is returned otherwise so default editor
		// handling still runs.
		if (v == getEtvCIN())
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getEtvCIN().getWindowToken(), 0);

			// With a null editable text nothing is submitted and the action is reported unhandled,
			// unlike onClick, which submits an empty string.
			if (getEtvCIN().getEditableText() != null)
			{
				String input = getEtvCIN().getEditableText().toString();
				getEtvCIN().setText("");		// Clear in case the control remains active.
				submit(input);
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onClick(View v)
	{
		if (v == getOk())
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getEtvCIN().getWindowToken(), 0);

            // Starts as an empty string so pressing OK always returns a result, even when there is
            // no editable text.
            String input = "";
            if (getEtvCIN().getEditableText() != null)
            {
                input = getEtvCIN().getEditableText().toString();
                getEtvCIN().setText("");		// Clear in case the control remains active.
            }
            submit(input);
		}
		else if (v == getCancel())
		{
			finish();
		}
	}

	public ImageView getImageView()
	{
		if (img == null){
			img = (ImageView) findViewById(R.id.credit_card_image);
		}
				
		return img;
	}
	
	
	public void submit(String cinn)
	{
		logger.debug("submit()");
		Intent data = new Intent();
			data.putExtra("BUNDLE_KEY_CINN", cinn);
		// The result is set before finish so the caller's onActivityResult receives RESULT_OK with
		// the code attached.
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back finishes this screen directly, like cancel, without setting a result.
		finish();
	}

	/**
	 * Countdown ticks are ignored because this screen shows no remaining time.
	 */
	@Override
	public void onTick(String timeleft)
	{

	}

	@Override
	public void onExpired()
	{
		showExpiredTimerDialog();
	}

	/**
	 * Applies theme colours and backgrounds from UIFactory to the layout panels, labels, input
	 * field and both buttons, and it needs the views of tm_activity_cin_validation to exist.
	 */
	@Override
	protected void onUpdateCustomUI()
	{
		
		LinearLayout activityLayout = (LinearLayout) findViewById(R.id.activity_cin_layout);
		UIFactory.updateBackground(activityLayout, UICompontentType.TM_BACKGROUND);
		
        LinearLayout navigationInfoLayout = (LinearLayout) findViewById(R.id.bg_navigation_info);
        UIFactory.updateBackground(navigationInfoLayout, UICompontentType.TM_BACKGROUND_SUMMARY);
        
        TextView tv = (TextView) findViewById(R.id.searching_label);
		UIFactory.updateTextColor(tv, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		
		LinearLayout insetShadowLayout = (LinearLayout) findViewById(R.id.bg_inset_shadow);
        UIFactory.updateBackground(insetShadowLayout, UICompontentType.TM_BACKGROUND_INSET);      
        
        TextView securityCodeText = (TextView) findViewById(R.id.cc_security_code);
		UIFactory.updateTextColor(securityCodeText, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		
		TextView inputText = (TextView) findViewById(R.id.cinvalidation_etv);
		UIFactory.updateTextColor(inputText, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		
		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		UIFactory.updateButton(cancelBtn, UICompontentType.TM_BUTTON_NEGATIVE);
		
		Button okBtn = (Button) findViewById(R.id.ok_btn);
		UIFactory.updateButton(okBtn, UICompontentType.TM_BUTTON_NEGATIVE);
		
	}
}
