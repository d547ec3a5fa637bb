/*
 * Blocks the user behind a birthday check. The birthday field opens a date picker instead of a
 * keyboard. Picking a date stores it in mYear, mMonth and mDay, enables submit and shows the date
 * in the field. Submitting passes only when Validator.validateAge accepts the date for an age of
 * 13. A pass records age_gate as passed in preferences, sets the result code from the extras when
 * it is above -1, and finishes. A failure shows a toast and keeps the screen open.
 */
package com.zalralor.app_1588.user;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AgeGate extends AbstractActivityII {
	public static final String TAG = AgeGate.class.getName();
	
	private LinearLayout formContainer;
	private EditText birthday;
	private TextView message;
	private MoroButton submitButton;
	private TextView label;
	private long today;
	private int resultCode;
	private int mYear;
	private int mMonth;
	private int mDay;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.age_gate);
		configActionBar();
		
	    if (extras != null) {
			// Bundle.getInt gives 0 for a missing key, and without extras the field stays 0, so
			// both cases still set a result of 0 on success.
			resultCode = extras.getInt(IntentExtras.get("resultCode"));
	    }

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		message = (TextView) findViewById(R.id.message);
		
		label = (TextView) findViewById(R.id.label);
		ViewBuilder.titleText(label, getString(R.string.birthday));
		
		formContainer = (LinearLayout) findViewById(R.id.form_container);

		birthday = (EditText) findViewById(R.id.birthday);
		birthday = ViewBuilder.editText(birthday, getString(R.string.required));
		// TYPE_NULL keeps the soft keyboard away, so the date can only come from the picker.
		birthday.setInputType(InputType.TYPE_NULL);
		birthday.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePickerDialog();
                }
                // Returning true consumes every touch, so the field never takes focus or a cursor;
                // only the finger lifting opens the picker.
                return true;
            }
        });
		
		// Starts from today's date, which is what the picker shows the first time it opens.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		submitButton = (MoroButton) findViewById(R.id.continue_button);
		// Stays disabled until onDateSet runs, so the today defaults cannot be submitted.
		submitButton.setEnabled(false);
		ViewBuilder.button(submitButton, getString(R.string.submit), new Runnable(){
			public void run() {
				if (validateBirthday()) {
				    prefMan.setString("age_gate","passed");
					if(resultCode > -1) {
						setResult(resultCode);
					}
					finish();
				} else {
					MoroToast.makeText(getString(R.string.mailing_list_copa_error_message), Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				}
				
			}
		});

		today = new Date().getTime();
		
		showAgeGate();
		
	}

	private void showAgeGate() {
		ViewBuilder.onboardingMessage(message, getString(R.string.age_gate_message));
		formContainer.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.VISIBLE);
	}

	private boolean validateBirthday() {
		return Validator.validateAge(13, mDay, mMonth, mYear);
	}

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            submitButton.setEnabled(true);
            updateBirthday();
        }
    };

    // updates the date in the birth date EditText
    private void updateBirthday() {
		// Calendar months start at 0, hence mMonth + 1: month 0 and day 5 build 1/5/ followed by
		// the year, which the MM/dd/yyyy pattern then parses.
		String dateOfBirth = Strings.build(new String[]{String.valueOf(mMonth + 1) , "/" , String.valueOf(mDay) , "/", String.valueOf(mYear)});
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(dateOfBirth);
		} catch (Exception e) {
		}
		// Re-formatted with the device's own date format for display.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		birthday.setText(dateFormat.format(date));
    }
    // DialogFragment used to pick the birthday
    private void showDatePickerDialog() {
        // The fragment reads the current mYear, mMonth and mDay, so reopening the picker starts
        // from the last chosen date.
        DialogFragment dialogFragment = new DialogFragment() {
 
			@SuppressLint("NewApi")
			@Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
               DatePickerDialog  datePickerDialog = new AgeGateDatePickerDialog(this.getActivity(), mDateSetListener,  mYear, mMonth,
                        mDay);
               return datePickerDialog;
            }
        };
        dialogFragment.show(getSupportFragmentManager(), "birthday");
    }
}
