/*
 * Implements AdapterView.OnItemSelectedListener with empty callbacks, so subclasses override only
 * what they need.
 */
package com.zalralor.events;

import android.view.View;
import android.widget.AdapterView;

/** An empty AdapterView.OnItemSelectedListener. */
public class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener {

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
