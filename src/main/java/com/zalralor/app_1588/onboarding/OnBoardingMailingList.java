/*
 * Onboarding page that shows a mailing-list signup form as the list header, while its adapter
 * reports no rows, so the list holds only that form and a transparent footer spacer. The adapter
 * is built in onAttach and the MailingListHelper in onActivityCreated, so submit only works after
 * both have run. submit validates through the helper, then runs a background task that shows a
 * non-cancelable progress dialog and calls helper.submit. On success it posts message 401 to the
 * hosting OnBoarding activity's handler; on failure it shows a toast.
 */
package com.zalralor.app_1588.onboarding;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.mailinglist.MailingListHelper;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressDialogFragment;

class OnBoardingMailingList extends OnBoardingAbstractListFragment {
	static final String TAG = OnBoardingMailingList.class.getName();
	
	private OnBoardingMailListAdapter listAdapter;
	private MailingListHelper helper;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Built here so it already exists when onActivityCreated hands it to setListAdapter.
		listAdapter = new OnBoardingMailListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// transparent spacer at the end of the list
		View footer = new View(getActivity());
		footer.setBackgroundDrawable(ThemeManager.FACTORY.newTransparentDrawable());
		footer.setMinimumHeight(Utils.pix(70));
		lv.setFooterDividersEnabled(false);
		lv.addFooterView(footer);
		
		// The form is passed to the helper for setup and then added to the list as its only
		// header.
		LinearLayout content = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.mailing_list_content, null);
		content.findViewById(R.id.instructions).setVisibility(View.GONE);
		helper = new MailingListHelper();
		helper.init(getActivity(), confMan.getData(R.string.K_MAILING_LIST), content);
		// Header and footer are added before setListAdapter, which older ListView versions
		// require.
		lv.addHeaderView(content);
		
		setListAdapter(listAdapter);
	}
	
	/**
	 * getCount returns 0 and getView returns null, so no body rows are ever drawn.
	 */
	private class OnBoardingMailListAdapter extends AbstractListAdapter {
		private LinearLayout content;
		
		public OnBoardingMailListAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
		@Override
		public int getCount() {
			return 0;
		}
	}

	@Override
	String getTitleInstructions() {
		return getString(R.string.subscribe) + ".";	
	}
	
	@Override
	String getBodyInstructions() {
		// Falls back to the default header text when the mailing-list config row is absent or its
		// custom message is empty.
		DataRow row = confMan.getData(R.string.K_MAILING_LIST);
		if (row != null) {
			String value = row.getValue(R.string.K_CUSTOM_MESSAGE);
			if (!Utils.isEmpty(value)) {
				return value;
			}
		}
		return getString(R.string.mailing_list_header);
	}
	
	@Override
	int getHeaderXmlResId() {
		return R.drawable.onboarding_icon;
	}
	
	void submit() {
		int result = helper.validateInput();
		// Submission goes ahead only when validateInput returns 0; any other value is shown as a
		// string resource in a toast.
		if (result != R.string.mailing_list_copa_error_message && result == 0) {
			new SubmitTask().execute();
		} else {
			MoroToast.makeText(result, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
		}
	}
	
	private class SubmitTask extends AsyncTask<Void, Void, String> {
        private ProgressDialogFragment progressDialog;
        
        @Override
        protected void onPreExecute() {
			progressDialog = new ProgressDialogFragment(getString(R.string.submitting_form));
			// Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show(getActivity().getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }
        
        @Override
        protected String doInBackground(Void... voids) {
        	return helper.submit();
        }
        
        @SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(String result) {
        	progressDialog.dismiss();
        	// A result judged false by Utils.isFalse stops here, so the activity is not notified.
        	if (Utils.isFalse(result)) {
        		MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
        		return;
        	}
            // The cast assumes the hosting activity is an OnBoarding.
            Message msg = Message.obtain(((OnBoarding) getActivity()).getHandler(), 401);
            msg.sendToTarget();
        }
	}
}
