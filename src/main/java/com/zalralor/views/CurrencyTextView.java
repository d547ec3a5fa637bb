/*
 * Turns an EditText into a cents-style money field. Each typed digit shifts in from the right of
 * the default digit pattern, the decimal point is put back at the default's position, and the
 * value is shown through the locale's currency formatter. Every new digit string is pushed onto a
 * history list, and any deletion pops back one step, never past the first entry, which is the
 * default. getAmount returns the last value parsed.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalralor.app_1588.R;
import com.zalralor.events.TextWatcherAdapter;
import com.zalralor.helpers.Strings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CurrencyTextView extends EditText {
	
	private String displayString;
	private String numberString;
	private final String localDefault;
	private final String localDefaultMinusDecimal;
	/**
	 * -1 when the default has no point, and in that case no decimal is inserted later.
	 */
	private final int decimalIdx;
	private Double amount;
	private NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(); 
	private List<String> history = new ArrayList<String>();
	
	public CurrencyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		localDefault = context.getResources().getString(R.string.default_currency_value);
		localDefaultMinusDecimal = localDefault.replace(".", "");
		decimalIdx = localDefault.indexOf(".");
		init();
	}

	public CurrencyTextView(Context context) {
		super(context);
		localDefault = context.getResources().getString(R.string.default_currency_value);
		localDefaultMinusDecimal = localDefault.replace(".", "");
		decimalIdx = localDefault.indexOf(".");
		init();
	}
	
	
	private void init() {
		
		numberString = new String(localDefaultMinusDecimal);
		
		history.add(numberString);
		
		// The starting text is set before the watcher is added, so it is never handled as typing.
		amount = Double.valueOf(localDefault);
		setText(currencyFormatter.format(amount));
		
		addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of new characters. Zero means a pure deletion and one means
				// a single typed character. A full replacement from setText reports the whole
				// formatted length, so the switch ignores it whenever that text is longer than one
				// character.
				switch (count) {
					case 0:
						// delete
						if (history.size() > 1) {
							numberString = history.get(history.size() - 2);
							history.remove(history.size() - 1);
						}
						insertDecimalAndDisplay();
						break;
					case 1:
						// add
						char newChar = s.charAt(start);
						if (Character.isDigit(newChar)) {
							// Worked example with a default of 0.00 (digits 000): typing 5 gives
							// 005, then 7 matches isDefaultPlusX(1) and gives 057, then 2 matches
							// isDefaultPlusX(2) and gives 0572. The order of the checks matters,
							// because isDefault must win before the looser prefix tests.
							if (isDefault()) {
								numberString = Strings.build(
										localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 1), 
										String.valueOf(newChar)
								);
							} else if (isDefaultPlusX(1)) {
								String firstChar = numberString.substring(numberString.length() - 1, numberString.length());
								numberString = Strings.build(
										localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 2),
										String.valueOf(firstChar),
										String.valueOf(newChar)
								);
							} else if (isDefaultPlusX(2)) {
								String firstChar = numberString.substring(numberString.length() - 2, numberString.length() - 1);
								String secondChar = numberString.substring(numberString.length() - 1, numberString.length());
								numberString = Strings.build(
										localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 2),
										String.valueOf(firstChar),
										String.valueOf(secondChar),
										String.valueOf(newChar)
								);
							} else if (isDefaultPlusX(3)) {
								String firstChar = numberString.substring(numberString.length() - 3, numberString.length() - 2);
								String secondChar = numberString.substring(numberString.length() - 2, numberString.length() - 1);
								String thirdChar = numberString.substring(numberString.length() - 1, numberString.length());
								numberString = Strings.build(
										localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 2),
										String.valueOf(firstChar),
										String.valueOf(secondChar),
										String.valueOf(thirdChar),
										String.valueOf(newChar)
							);
							} else {
								// Once the default prefix no longer matches, digits are simply
								// appended.
								numberString += newChar;
							}
							
							history.add(numberString);
							insertDecimalAndDisplay();
						}
						break;
				}
			}
		});
		
	}
	
	public Double getAmount() {
		return amount;
	}
	
	private void insertDecimalAndDisplay() {
		
		// Leading zeros are dropped, but never below the default's digit length: 0572 becomes 572,
		// while 057 stays as it is.
		while (numberString.length() > localDefaultMinusDecimal.length() && numberString.substring(0, 1).equals("0")) {
			numberString = numberString.substring(1, numberString.length());
		}
		
		StringBuffer sb = new StringBuffer(numberString.toString());
		if (decimalIdx >= 0) {
			// With decimalIdx 1, 572 gets the point at index 1 and becomes 5.72, and 005 becomes
			// 0.05.
			sb.insert(numberString.length() - 1 - decimalIdx, ".");
		}
		displayString = sb.toString();
		
		amount = Double.valueOf(displayString);
		setText(currencyFormatter.format(amount));
		// Keeps the cursor at the end, so the next digit is reported as a one-character insert.
		setSelection(getText().length());
	}
	
	private boolean isDefault() {
		return numberString.equals(localDefaultMinusDecimal);
	}
	
	private boolean isDefaultPlusX(int x) {
		// Compares everything except the last x characters of both strings.
		return numberString.substring(0, numberString.length() - x).equals(localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - x)); 
	}
	
}
