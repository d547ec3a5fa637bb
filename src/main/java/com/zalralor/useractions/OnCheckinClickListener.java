/*
 * Starts a check-in from a menu, view or list click, choosing a route from network state, the
 * sharing configuration and the saved social login flags. A user logged in to both services gets a
 * dialog of configured check-in services, and the chosen one opens the Venues screen with that
 * service as its type. A user with a single login goes straight to Venues. Anyone else is sent to
 * the age gate or a login flow. The facebookAvailable flag is true unless the second constructor
 * clears it, and when false it excludes every Facebook route.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.locations.Venues;
import com.zalralor.app_1588.user.AgeGate;
import com.zalralor.app_1588.user.SocialAccounts;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

public class OnCheckinClickListener extends MoroActionListener {
	private DialogOptionsListAdapter optionsListAdapter;
	private boolean facebookAvailable = true;
	/**
	 * Ids for launchDialog: the service picker for checking in versus the login picker.
	 */
	private static final int DIALOG_CHECKIN	= 1;
	private static final int DIALOG_LOGIN 	= 2;
	
	public OnCheckinClickListener(Activity activity) {
		super(activity);
	}
	
	public OnCheckinClickListener(Activity activity, boolean facebookAvailable) {
		super(activity);
		this.facebookAvailable = facebookAvailable;
	}
	
	@Override
	public void execute() {
		// Offline, a toast is shown and nothing else is read or opened.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(
					R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			return;
		}

		// Both the remote sharing setting and the Debug.SOCIAL_ENABLED flag must be on; otherwise
		// only a not-supported toast is shown.
		if (ConfigManager.get().isSharingEnabled() && Debug.SOCIAL_ENABLED) {
			// Branches are tried in order: both logins open the picker, Facebook alone or
			// Foursquare alone goes straight to Venues, an empty age_gate value runs the age gate,
			// then the login picker or, without Facebook, the Foursquare account screen. For
			// example, with both login flags true but facebookAvailable false, the Foursquare
			// branch is taken.
			if (prefMan.getBoolean("isLoggedInFoursquare") && prefMan.getBoolean("isLoggedInFacebook") && facebookAvailable) {
				launchDialog(DIALOG_CHECKIN);
			} else if (prefMan.getBoolean("isLoggedInFacebook") && facebookAvailable) {
				Intent intentFacebook = new Intent(App.get(), Venues.class);
		    	intentFacebook.putExtra(IntentExtras.get("type"), "facebook");
		    	activity.startActivity(intentFacebook);
			} else if (prefMan.getBoolean("isLoggedInFoursquare")) {
		    	Intent intentFS = new Intent(App.get(), Venues.class);
		    	intentFS.putExtra(IntentExtras.get("type"), "foursquare");
		    	activity.startActivity(intentFS);
			} else if (Utils.isEmpty(prefMan.getString("age_gate"))) {
		    	ageGate();
			} else if (facebookAvailable) {
				launchDialog(DIALOG_LOGIN);
			} else { //facebook not available, login using foursquare
				Intent intentFS = new Intent(App.get(), SocialAccounts.class);
				intentFS.putExtra(IntentExtras.get("accountType"), "foursquare");
				// The login outcome returns to the hosting activity's onActivityResult under
				// RequestCodes.LOGIN_FOURSQUARE, not to this listener.
				activity.startActivityForResult(intentFS, RequestCodes.LOGIN_FOURSQUARE);
			}
			
		} else {
			MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
		}
	}
	
	/**
	 * Builds a fresh adapter from the configured check-in services for either dialog id. Each
	 * service name is lowercased only to look up its icon, and the caption keeps its original
	 * case. With no configured services, a toast replaces the dialog. Ids other than the two
	 * constants build the adapter but show nothing.
	 */
	public void launchDialog(int id) {
		// Kept in a field so OnCheckinOptionClickListener can read the chosen item; each call
		// replaces it.
		optionsListAdapter = new DialogOptionsListAdapter(activity);
		List<DialogOptionsListAdapter.OptionItem> options =  new ArrayList<DialogOptionsListAdapter.OptionItem>();
		List<String> checkinServices = ConfigManager.get().getCheckinServices();
		
		for (String option : checkinServices) {
			options.add(optionsListAdapter.new OptionItem(
					option, MenuHelper.getSocialIconResId(option.toLowerCase())));
		}
		
		if (options.size() > 0) {
			optionsListAdapter.setItems(options);
		} else {
			MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT,
					MoroToast.BOTTOM);
			return;
		}
		
		switch(id) {
		case DIALOG_CHECKIN:
			// No row starts checked (-1). This dialog is not stored in the dialogs map, so
			// dismissDialog cannot reach it; it closes itself on pick or cancel.
			new AlertDialog.Builder(activity)
	            	.setTitle(R.string.check_in)
					.setSingleChoiceItems(optionsListAdapter, -1, new OnCheckinOptionClickListener())
		        	.setNegativeButton(R.string.cancel,	new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog_, int whichButton) {
		                    /* User clicked Cancel */
		        			dialog_.dismiss();
		        		}
		        	})
		        .create()
		    .show();
			break;
			
		case DIALOG_LOGIN:
			// The login picker hands off to OnSocialClickListener with RequestCodes.CHECKIN,
			// passing the same adapter whose rows the user taps.
			new AlertDialog.Builder(activity)
	        	.setTitle(R.string.login_btn)
				.setSingleChoiceItems(optionsListAdapter, -1, new OnSocialClickListener(
						activity, optionsListAdapter, RequestCodes.CHECKIN))
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog_, int whichButton) {
	                    /* User clicked Cancel */
	        			dialog_.dismiss();
	        		}
	        	})
	        .create()
	        .show();
			break;
		}
	}
	
	private class OnCheckinOptionClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			// whichButton is the tapped row's position, which indexes the adapter's items in
			// config order; the caption is lowercased to form the Venues type, e.g. a caption
			// Foursquare gives foursquare.
			DialogOptionsListAdapter.OptionItem option = (DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(whichButton);
			checkin(option.caption.toLowerCase());
			dialog.dismiss();
		}
	}

	/**
	 * Opens Venues with the given service as the type extra; the string is passed as given, with
	 * no lowercasing here.
	 */
	public void checkin(String service) {
		Intent intent = new Intent(App.get(), Venues.class);
    	intent.putExtra(IntentExtras.get("type"), service);
    	activity.startActivity(intent);
	}
	
	private void ageGate() {
		Intent intent = new Intent(activity, AgeGate.class);
		// The resultCode extra value 11 is passed to AgeGate as given, and the outcome returns to
		// the activity under RequestCodes.AGE_GATE.
		intent.putExtra(IntentExtras.get("resultCode"), 11);
		activity.startActivityForResult(intent, RequestCodes.AGE_GATE);
	}
}
