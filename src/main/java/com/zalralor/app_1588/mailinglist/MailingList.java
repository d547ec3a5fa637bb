/*
 * Runs a themed Android screen for joining a mailing list, leaving field handling, validation and
 * the network submit to a MailingListHelper. onCreate applies the theme background, initialises
 * the helper with the configured mailing-list data and the content container, then wires the
 * submit button. A locked preference replaces the form with an error message; otherwise a missing
 * network only triggers a delayed toast. Submitting validates first and runs SubmitTask only when
 * validation returns zero.
 */
package com.zalralor.app_1588.mailinglist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ProgressDialogFragment;

public class MailingList extends AbstractActivityII {
	public final static String TAG = MailingList.class.getName();
	
	private MailingListHelper helper = new MailingListHelper();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailing_list);
		configActionBar();
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		if(hasBackgroundImage()) {
			ImageView semiTransWrapper = (ImageView)findViewById(R.id.background_image_overlay);
			semiTransWrapper.setVisibility(View.VISIBLE);
			semiTransWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
		
		// The helper must be initialised here because the submit button's callback later calls
		// validateInput and submit on this same instance.
		helper.init(this, confMan.getData(R.string.K_MAILING_LIST), (LinearLayout)findViewById(R.id.mailing_list_content));
		createSubmitButton();
		
		if(prefMan.getBoolean("lockMailingList")) {
			// Mailing list is locked by the COPA restriction
			showCopaErrorMessage();
		} else if(!Utils.isNetworkUp()) {
			showNoNetworkMessage();
		}
	}

	private void createSubmitButton() {		
		final MoroButton btn = (MoroButton) findViewById(R.id.submit_button);
		ViewBuilder.button(btn, getString(R.string.submit), new Runnable() {
			@Override
			public void run() {
				int errorMsg = helper.validateInput();
				// A nonzero result is a string resource id and is shown as the toast; zero means
				// every input passed.
				if (errorMsg == R.string.mailing_list_copa_error_message || errorMsg != 0)	{	// Show a toast..
					MoroToast.makeText(errorMsg, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				} else {	// All the data is valid. Submit to the server..
					new SubmitTask().execute();
				}
			}
		});
	}
	
	private void showNoNetworkMessage() {
		// Waits 500 ms before showing the offline toast.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			}
		}, 500);
	}
	
	private void showCopaErrorMessage() {
		TextView tv = (TextView)findViewById(R.id.error_msg);
		tv.setText(getString(R.string.mailing_list_copa_error_message));
		tv.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
		tv.setVisibility(View.VISIBLE);
		
		// Shows the overlay and hides the scrollview, so the form cannot be used and the error
		// text stands alone.
		findViewById(R.id.background_image_overlay).setVisibility(View.VISIBLE);
		findViewById(R.id.scrollview).setVisibility(View.GONE);
	}
	
	private class SubmitTask extends AsyncTask<Void, Void, String> {
		private ProgressDialogFragment progressDialog;
		
		protected void onPreExecute() {
			progressDialog = new ProgressDialogFragment(getString(R.string.submitting_form));
			progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
		};		
		
		protected String doInBackground(Void... params) {
			// Runs off the UI thread; the returned string decides success in onPostExecute.
			return helper.submit();
		};

		protected void onPostExecute(String result) {
			// Dismisses the dialog first so it is removed on both the failure and the success
			// path.
			progressDialog.dismiss();
			// On failure the screen stays open so the user can resubmit; only success closes it.
			if (Utils.isFalse(result)) {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				return;
			}
			MoroToast.makeText(R.string.feedback_submitted, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			finish();
		};
	}
	
	/**
	 * Background image for this screen, taken from the theme under the mailing-list background
	 * key.
	 */
	@Override
	protected String getBackgroundImageUrl() 	{ return ThemeManager.get().getBackgroundUrl(R.string.K_MAILING_LIST_BG); }
}
