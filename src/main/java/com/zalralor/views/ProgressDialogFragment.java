/*
 * Shows an indeterminate progress dialog that cannot be dismissed by the user.
 */
package com.zalralor.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zalralor.app_1588.R;

public class ProgressDialogFragment extends DialogFragment {
	public static final String TAG = ProgressDialogFragment.class.getName();

	private String progressText;
	
	public ProgressDialogFragment() {}
	
	public ProgressDialogFragment(String progressText) {
		this.progressText = progressText;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(progressText == null ? getString(R.string.loading) : progressText);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}
}
