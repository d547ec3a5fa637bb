/*
 * Onboarding step that lists the configured services the user can connect. The adapter reads
 * service names from config and renders each one as a media box with a connected state. Tapping a
 * row shows an age-gate date picker until the "age_gate" preference reads "passed", and after that
 * it goes straight to the login flow. An already connected service opens SocialAccounts for a
 * result, and one that is not connected shows its login dialog fragment with this fragment as
 * listener. loginDialogFinished forwards the result to the OnBoarding activity's handler, so the
 * host activity must be OnBoarding.
 */
package com.zalralor.app_1588.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.AgeGateDatePickerDialog;
import com.zalralor.app_1588.user.FacebookLoginFragment;
import com.zalralor.app_1588.user.FoursquareLoginFragment;
import com.zalralor.app_1588.user.RenrenLoginFragment;
import com.zalralor.app_1588.user.SocialAccounts;
import com.zalralor.app_1588.user.TwitterLoginFragment;
import com.zalralor.app_1588.user.WeiboLoginFragment;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.events.ILoginDialogListener;
import com.zalralor.events.LoginEvent;
import com.zalralor.framework.AbstractLoginDialogFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ValidFragment")
class OnBoardingConnect extends OnBoardingAbstractListFragment implements ILoginDialogListener {

	static final String TAG = OnBoardingConnect.class.getName();

	private OnBoardingConnectListAdapter listAdapter;
	/**
	 * Set on tap and read again by the date listener after the age gate, so the chosen service
	 * survives the picker round-trip.
	 */
	private String selectedService;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here because the adapter needs the activity context, and it must exist before
		// onActivityCreated attaches it.
		listAdapter = new OnBoardingConnectListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		setListAdapter(listAdapter);
		// The adapter also handles row clicks.
		lv.setOnItemClickListener(listAdapter);
	}
	
	@Override
	String getTitleInstructions() {
		return String.format(getString(R.string.welcome_to), confMan.getAppName());
	}
	
	@Override
	String getBodyInstructions() {
		return getString(R.string.onboard_connect_body);
	}
	
	@Override
	int getHeaderXmlResId() {
		return R.drawable.onboarding_icon;
	}
	
	public void invalidateListView() {
		getListView().invalidateViews();
	}

	@Override
	public void loginDialogFinished(LoginEvent event) {
		// Casts the host to OnBoarding; event.state becomes the message's what and event.arg1 its
		// obj.
		Handler h = ((OnBoarding)getActivity()).getHandler();
		Message msg = Message.obtain(h, event.state, event.arg1);
		msg.sendToTarget();
		// Redraws rows so each one re-reads its login state.
		getListView().invalidateViews();
	}

	private class OnBoardingConnectListAdapter extends OnBoardingAbstractListAdapter {
	
		private List<String> rowItems = new ArrayList<String>();
	
		public OnBoardingConnectListAdapter(Activity a) {
			super(a);
	
			// Replaces the empty initial list; row count and order come straight from config.
			rowItems = confMan.getOnBoardingServices();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			try {
				boolean loggedIn = false;
				// Tracked separately so a connected foursquare row posts message code 109 instead
				// of 403.
				boolean foursquareLoggedIn = false;
	
				// The lowercased name is used both to pick the login check and, below, as the
				// drawable and string resource name.
				String service = rowItems.get(position).toLowerCase();
				
				if("facebook".equalsIgnoreCase(service)) {
					loggedIn = prefMan.getBoolean("isLoggedInFacebook");
				}
				else if("twitter".equalsIgnoreCase(service)) {
					loggedIn = prefMan.getBoolean("isLoggedInTwitter");
				}
				else if("foursquare".equalsIgnoreCase(service)) {
					foursquareLoggedIn = prefMan.getBoolean("isLoggedInFoursquare");
				}
				else if("renren".equalsIgnoreCase(service)) {
					loggedIn = Utils.isLoggedIn("renren_token", "renren_exp");
				}
				else if("weibo".equalsIgnoreCase(service)) {
					loggedIn = Utils.isLoggedIn("weibo_token", "weibo_exp");
				}
				
	
				// A message is posted every time getView renders a connected row, not once per
				// login.
				if (loggedIn) {
					Message msg = Message.obtain(
							((OnBoarding) getActivity()).getHandler(),
							403);
					msg.sendToTarget();
				} else if (foursquareLoggedIn) {
					Message msg = Message.obtain(
							((OnBoarding) getActivity()).getHandler(),
							109);
					msg.sendToTarget();
				}
	
				// getIdentifier returns 0 when no resource has that name.
				int iconResId = context.getResources().getIdentifier(service, "drawable", App.get().getApplicationContext().getPackageName());
				int txtResId = context.getResources().getIdentifier(service, "string", App.get().getApplicationContext().getPackageName());
	
				// A connected foursquare row passes true as the last argument; every other row
				// passes its loggedIn value.
				return foursquareLoggedIn ? createMediaBox(position, parent, iconResId, txtResId, true, true) 
										: createMediaBox(position, parent, iconResId, txtResId, true, loggedIn);
	
			} catch (Exception e) {
				// Any failure is logged and the row view is returned as null.
				Log.i(TAG, "", e);
			}
	
			return null;
		}
	
		@Override
		public int getCount() {
			return rowItems.size();
		}
		
		private void launchSocialAccounts(String account) {
			Intent intent = new Intent(context, SocialAccounts.class);
			intent.putExtra(IntentExtras.get("accountType"), account);
			intent.putExtra(IntentExtras.get("hideCheckInButton"), true);
			// Runs through the enclosing fragment, so the result returns to the fragment under
			// RequestCodes.LOGIN.
			startActivityForResult(intent, RequestCodes.LOGIN);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//adjust for the header
			if (position >= 1) {
				selectedService = rowItems.get(position-1);
				if ("passed".equals(prefMan.getString("age_gate"))) {
					showLoginModal(selectedService);
				} else {
					showAgeGateModal();
				}
			}
		}

		private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// Checks the picked date against an age of 13. Passing stores "passed" so later
				// taps skip the picker, then continues with the remembered service.
				if (Validator.validateAge(13, dayOfMonth, monthOfYear, year)) {
					prefMan.setString("age_gate", "passed");
					showLoginModal(selectedService);
				} else {
					// On failure only a toast shows; no login dialog opens and the gate stays
					// unpassed.
					MoroToast.makeText(
							getString(R.string.mailing_list_copa_error_message),
							0, MoroToast.BOTTOM);
				}
			}
		};

		private void showAgeGateModal() {
			// The picker opens at today's date, with a zero-based month as DatePickerDialog
			// expects.
			final Calendar calendar = Calendar.getInstance();
			int mYear = calendar.get(Calendar.YEAR);
			int mMonth = calendar.get(Calendar.MONTH);
			int mDay = calendar.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dialog = new AgeGateDatePickerDialog(getActivity(),
					mDateSetListener, mYear, mMonth, mDay);
			dialog.show();
		}
		
		/**
		 * Every branch checks the service's login state first and returns after launching
		 * SocialAccounts when connected. Twitter shows its own fragment under tag "twitter" and
		 * returns early, so it skips the shared setup below. An unrecognised service leaves
		 * fragment null, and nothing is shown.
		 */
		private void showLoginModal(String service) {
			FragmentManager manager = getActivity().getSupportFragmentManager();
			AbstractLoginDialogFragment fragment = null;
			String tag = null;
	
			if ("facebook".equalsIgnoreCase(service)) {
				boolean loggedIn = prefMan
						.getBoolean("isLoggedInFacebook");
				if (loggedIn) {
					launchSocialAccounts("facebook");
					return;
				}
				fragment = new FacebookLoginFragment();
				tag = FacebookLoginFragment.TAG;
			} else if ("twitter".equalsIgnoreCase(service)) {
				boolean loggedIn = prefMan
						.getBoolean("isLoggedInTwitter");
				if (loggedIn) {
					launchSocialAccounts("twitter");
					return;
				} else {
					TwitterLoginFragment twFragment = new TwitterLoginFragment();
					twFragment.setLoginDialogListener(OnBoardingConnect.this);
					twFragment.show(manager, "twitter");
					return;
				}
			} else if ("foursquare".equalsIgnoreCase(service)) {
				boolean loggedIn = prefMan
						.getBoolean("isLoggedInFoursquare");
				if (loggedIn) {
					launchSocialAccounts("foursquare");
					return;
				}
				fragment = new FoursquareLoginFragment();
				tag = FoursquareLoginFragment.TAG;
			} else if ("renren".equalsIgnoreCase(service)) {
				boolean loggedIn = Utils.isLoggedIn(
						"renren_token",
						"renren_exp");
				if (loggedIn) {
					launchSocialAccounts("renren");
					return;
				}
				fragment = new RenrenLoginFragment();
				tag = RenrenLoginFragment.TAG;
			} else if ("weibo".equalsIgnoreCase(service)) {
				boolean loggedIn = Utils.isLoggedIn(
						"weibo_token",
						"weibo_exp");
				if (loggedIn) {
					launchSocialAccounts("weibo");
					return;
				}
				fragment = new WeiboLoginFragment();
				tag = WeiboLoginFragment.TAG;
			}
	
			if (fragment != null) {
				fragment.setLoginDialogListener(OnBoardingConnect.this);
				// Only the fragments that reach this shared path have confirmation turned off.
				fragment.setShowsConfirmation(false);
				fragment.show(manager, tag);
			}
		}
	}
}
