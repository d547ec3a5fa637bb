/*
 * Implements TextWatcher with empty callbacks, so subclasses override only the text change stages
 * they need.
 */
package com.zalralor.events;

import android.text.Editable;
import android.text.TextWatcher;

/** An empty TextWatcher. */
public class TextWatcherAdapter implements TextWatcher {

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
	}
}
