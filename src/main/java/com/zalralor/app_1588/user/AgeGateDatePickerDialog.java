/*
 * Date picker for the age gate that cannot be cancelled and keeps the age-gate message as its
 * title. Only the positive button reaches DatePickerDialog.onClick, which reports the chosen date
 * to the listener. The negative button just dismisses without reporting anything.
 */
package com.zalralor.app_1588.user;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.zalralor.app_1588.R;

import java.util.Date;

public class AgeGateDatePickerDialog extends DatePickerDialog{
	private long today = new Date().getTime();
	@SuppressLint("NewApi")
	public AgeGateDatePickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle(R.string.age_gate_message);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.submit), this);
		setButton(DialogInterface.BUTTON_NEGATIVE,context.getString(R.string.cancel), this);
		setCancelable(false);
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int month,
            int day) {
        // The base implementation is not called, so the title stays on the message while the date
        // changes.
        setTitle(R.string.age_gate_message);
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			super.onClick(dialog, which);
		} else {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
	}
}
