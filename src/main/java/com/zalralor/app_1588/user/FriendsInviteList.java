/*
 * Shows the friends of one external account (twitter, facebook, renren or weibo, from the
 * "accountType" extra) and sends invites to the ones the user picks. onCreate builds the screen
 * with both bottom buttons disabled, then getExternalFriends posts the stored credentials on a
 * worker thread and parses the reply into FriendsExternalModel. The worker thread never touches
 * views: it goes through onDataReady or onDataError, which post accountDetailsReady or error to
 * handler. Selection is kept by FriendsInviteListAdapter. inviteSelected shows the progress dialog
 * and calls submit, whose worker posts submitResultReady with the server reply. dataModel and
 * submitResult are written on worker threads and read only in the runnables posted after them.
 */
package com.zalralor.app_1588.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendsInviteList extends AbstractListActivityII {
	
	
	
	private FriendsInviteListAdapter listAdapter;
	/**
	 * The default is replaced in onCreate; makeTitle and both requests branch on this value.
	 */
	private String accountType = "twitter";
	private RelativeLayout emptyView;
	private MoroButton selectAllBtn, inviteSelectedBtn;
	/**
	 * True means the next press selects every row. It flips after each press.
	 */
	private boolean selectAllMode = true;
	private RelativeLayout progress;
	private FriendsExternalModel dataModel;
	private String submitResult;
	public static final String TAG = FriendsInviteList.class.getName();
	public static final int SUBMITTING_PROGRESS = 0;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_invite_list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		// The extra must be present, because makeTitle calls accountType.equals directly.
		accountType = extras.getString(IntentExtras.get("accountType"));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		configActionBar(makeTitle());
				
		RelativeLayout topContainer = (RelativeLayout) findViewById(R.id.top_container);
		topContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		
		TextView desc = (TextView) findViewById(R.id.tab_desc_text);
		// Shows a count of 0 until accountDetailsReady sets the real count.
		desc.setText(String.format(getString(R.string.friends_to_invite), 0));
		
		listAdapter = new FriendsInviteListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true);
		findViewById(R.id.bottom_container).setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		selectAllBtn = (MoroButton) findViewById(R.id.select_all_button);
		ViewBuilder.button(selectAllBtn, getString(R.string.select_all), selectAll);
		inviteSelectedBtn = (MoroButton) findViewById(R.id.add_button);
		ViewBuilder.button(inviteSelectedBtn, getString(R.string.invite_selected), inviteSelected);
		// Both buttons stay disabled until a nonempty list loads, so invite and select-all never
		// act on an empty adapter.
		setBottomButtonsEnabled(false);
		
		emptyView = (RelativeLayout)findViewById(R.id.container);
		emptyView.setVisibility(View.GONE);
		
		getExternalFriends();
	}


	/**
	 * An account type outside the four listed gives an empty title.
	 */
	private String makeTitle() {
		String provider = "";
		if (accountType.equals("twitter")) provider = getString(R.string.twitter);
		else if (accountType.equals("facebook")) provider = getString(R.string.facebook);
		else if (accountType.equals("renren")) provider = getString(R.string.renren);
		else if (accountType.equals("weibo")) provider = getString(R.string.weibo);
		return provider;
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}
	
	
	private void getExternalFriends() {
		
		progress.setVisibility(View.VISIBLE);
    	// Setting progress as the empty view keeps the spinner showing while the list has no rows.
    	getListView().setEmptyView(progress);
    	
    	// serviceUrl is an inherited field; the worker thread reads it later, so it must be set
    	// before start().
    	serviceUrl = confMan.getFriendsFindUrl(accountType);
    	final HttpClient httpClient = HttpClient.get();
    	final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("service_type", accountType));
    	// Facebook gets only service_type here; its credentials are sent only by submit.
    	if ("twitter".equals(accountType)) {
			params.add(new BasicNameValuePair("username", prefMan.getString("twitter_username")));
			params.add(new BasicNameValuePair("password", prefMan.getString("twitter_pass")));
    	} else if ("renren".equals(accountType)) {
    		params.add(new BasicNameValuePair("token", prefMan.getString("renren_token")));
    	} else if ("weibo".equals(accountType)) {
    		params.add(new BasicNameValuePair("token", prefMan.getString("weibo_token")));
    	}
    	
    	ThreadFactory.newThread(new Runnable(){
    		public void run() {
    			byte[] bytes = httpClient.postRequestGetBytes(serviceUrl, params);
    			try {
            		dataModel = new FriendsExternalModel(bytes);
            		// A parsed but empty friend list goes to onDataError, just like a parse
            		// exception, so the no-results panel is shown instead of a blank list.
            		if (!dataModel.getExternalFriendsFiltered(false, false).isEmpty())
            			onDataReady(null);
            		else onDataError(null);
            	} catch(Exception e) {
            		Log.e(TAG, "", e);
            		onDataError(null);
            	}
    		}
    	}, Strings.build(TAG, "->", "getExternalFriends()")).start();
	}
	
	
	private Runnable accountDetailsReady = new Runnable() {
		public void run() {
			emptyView.setVisibility(View.GONE);
			listAdapter.setItems(dataModel.getExternalFriendsFiltered(false, false));
			setBottomButtonsEnabled(true);
			progress.setVisibility(View.GONE);
			getListView().setEmptyView(progress);
			
			TextView desc = (TextView) findViewById(R.id.tab_desc_text);
			int resId = R.string.friends_to_invite;
	    	int cnt = listAdapter.getCount();
	    	// With one row the singular string is used, for example a count of 1 picks
	    	// friend_to_invite; any other count, including 0, uses the plural.
	    	if (cnt == 1) resId = R.string.friend_to_invite;
			desc.setText(String.format(getString(resId), listAdapter.getCount()));
		}
	};
	
	private void setBottomButtonsEnabled(boolean enabled) {
		selectAllBtn.setEnabled(enabled);
		inviteSelectedBtn.setEnabled(enabled);
	}


	private Runnable selectAll = new Runnable() {
		public void run() {
			// Trace: the first press sees true, labels the button "deselect all", selects every
			// row, then stores false; the second press reverses this.
			if (selectAllMode) selectAllBtn.setText(getString(R.string.deselect_all));
			else selectAllBtn.setText(getString(R.string.select_all));
			listAdapter.setSelectAllMode(selectAllMode);
			listAdapter.notifyDataSetChanged();
			selectAllMode = !selectAllMode;
		}
	};
	
	private Runnable submitResultReady = new Runnable() {
		public void run() {
			removeDialog(SUBMITTING_PROGRESS);
			String msg;
			boolean lError = false;
			// Only a reply equal to "false", in any letter case, counts as failure; a null or any
			// other reply is reported as success.
			if ((submitResult != null) && submitResult.equalsIgnoreCase("false")) {
				msg = getString(R.string.error_try_again);
				lError = true;
			} else msg = getString(R.string.additions_invite_success);
			MoroToast.makeText(msg, Toast.LENGTH_SHORT);
			finish();			
			if (!lError) getExternalFriends();
		}
	};
	
	private Runnable inviteSelected = new Runnable() {
		public void run() {	
			// This guard also means submit always has at least one id, so removing the trailing
			// comma never runs on an empty buffer.
			if (listAdapter.getInvites().isEmpty()) {
				MoroToast.makeText(R.string.no_friends_selected, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			} else {
				showDialog(SUBMITTING_PROGRESS);
				submit();
			}
		}
	};
	
	private void submit() {
		progress.setVisibility(View.VISIBLE);
		setBottomButtonsEnabled(false);
		final String url = confMan.getFriendsInviteUrl(accountType);
		final HttpClient httpClient = HttpClient.get();
    	final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    	StringBuffer sb = new StringBuffer();
    	if ("facebook".equals(accountType)) {
    		params.add(new BasicNameValuePair("fbuid", prefMan.getString("fbuid")));
    		params.add(new BasicNameValuePair("session", prefMan.getString("fbsession")));
    		for (DataRow row : listAdapter.getInvites()) sb.append(row.getValue(R.string.K_FACEBOOK_ID)).append(",");
    	} else if ("twitter".equals(accountType)) {
    		params.add(new BasicNameValuePair("username", prefMan.getString("twitter_username")));
			params.add(new BasicNameValuePair("password", prefMan.getString("twitter_pass")));
			for (DataRow row : listAdapter.getInvites()) sb.append(row.getValue(R.string.K_TWITTER_ID)).append(",");
		} else if ("weibo".equals(accountType)) {
    		params.add(new BasicNameValuePair("token", prefMan.getString("weibo_token")));
    		for (DataRow row : listAdapter.getInvites()) sb.append(row.getValue(R.string.K_WEIBO_ID)).append(",");
		} else if ("renren".equals(accountType)) {
    		params.add(new BasicNameValuePair("token", prefMan.getString("renren_token")));
    		for (DataRow row : listAdapter.getInvites()) sb.append(row.getValue(R.string.K_RENREN_ID)).append(",");
    	}
    	
    	// drop the trailing comma
    	sb = sb.delete(sb.toString().length()-1, sb.toString().length());
    	// For example, ids 12 and 34 build "12,34," and the delete leaves "12,34".
    	params.add(new BasicNameValuePair("friend_list", sb.toString()));
    	
    	ThreadFactory.newThread(new Runnable(){
    		public void run() {
    			// The blocking request runs off the UI thread; its result reaches the screen only
    			// through the posted submitResultReady.
    			submitResult = httpClient.postRequest(url, params);
    			handler.post(submitResultReady);
    		}
    	}, Strings.build(TAG, "->", "submit()")).start();
	}
    
	
	@Override
    protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
        switch(id) {
        // The dialog can't be cancelled, so it stays up until submitResultReady removes it.
        case SUBMITTING_PROGRESS:
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.saving_additions));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            break;
        default:
            break;
        }
        return dialog;
    }
	
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's resources once the activity is torn down.
		listAdapter.destroy();
	}

	
	private Runnable error = new Runnable() {
		public void run() {
			int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			TextView titleTxt = (TextView)findViewById(R.id.title);
			titleTxt.setTextColor(altColor);
			titleTxt.setText(getString(R.string.no_results_found_title_invite));
			TextView body = (TextView)findViewById(R.id.body);
			body.setTextColor(altColor);
			body.setText(getString(R.string.no_results_found_body_invite));			
			((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.invite_icon_light);
			progress.setVisibility(View.GONE);
			setBottomButtonsEnabled(false);
			emptyView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The exception is ignored; the UI work is only posted, so worker threads may call this.
	 */
	public void onDataError(Exception e) {
		handler.post(error);
	}

	
	/**
	 * The data argument is ignored; accountDetailsReady reads dataModel directly.
	 */
	public void onDataReady(Object data) {
		handler.post(accountDetailsReady);
	}
	
}
