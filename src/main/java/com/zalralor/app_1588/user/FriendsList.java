/*
 * Shows one list of users fetched from a service URL: followings, followers or blocked users,
 * chosen by matching the screen title. It also lets the user select rows and delete them with an
 * HTTP POST. onCreate wires the views and sets Runnables as button actions, then getFriends asks
 * DataAccess for the data. onDataReady and onDataError post friendsReady or error to the handler,
 * and those update the views. Edit state lives in FriendsListAdapter: edit switches it on,
 * selectAll and the row checkboxes fill the adapter's deletes list, and the confirm dialog starts
 * deleteFriends on a new thread whose result is handled by deleteResultReady.
 */
package com.zalralor.app_1588.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnFriendsInviteClickListener;
import com.zalralor.views.MoroButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendsList extends AbstractListActivityII
{
	public final static String TAG = FriendsList.class.getName();
	/**
	 * Dialog ids passed to showDialog, dismissDialog and removeDialog, and switched on in
	 * onCreateDialog, so the two values must stay distinct.
	 */
	public static final int DELETING_FRIENDS_PROGRESS = 0;
	public static final int DELETING_FRIENDS_CONFIRM = 1;
	
	/**
	 * Filled again on each onDataReady, and this same list instance is handed to the adapter in
	 * friendsReady.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private FriendsListAdapter listAdapter;
	private MoroButton deleteBtn;
	private MoroButton editFriendsBtn;
	private MoroButton selectAllBtn;
	private RelativeLayout emptyView;
	private RelativeLayout progress;
	private RelativeLayout topContainer;
	private RelativeLayout bottomContainer;
	/**
	 * Also read by emptyView(false), so a list whose edit bar was hidden here is not made visible
	 * again when rows arrive.
	 */
	private boolean topHidden;
	/**
	 * Written by the background thread in deleteFriends and read by deleteResultReady after it is
	 * posted to the handler.
	 */
	private String deleteFriendsResult;
	private OnFriendsInviteClickListener inviteClickListener;
	

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_list);
		
		// Only the exact string "false" removes editing; a missing extra (null) leaves the edit
		// bar available.
		String editPermission = extras.getString(IntentExtras.get("edit"));
		
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		inviteClickListener = new OnFriendsInviteClickListener(this);

		// Edit area
		topContainer = (RelativeLayout) findViewById(R.id.top_container);
		// The list kind comes from a case-insensitive match of the screen title against localized
		// strings; a title matching neither counts as the followings list.
		boolean followers = title.equalsIgnoreCase(getString(R.string.friends_followers));
		boolean blocked = title.equalsIgnoreCase(getString(R.string.friends_blocked));
		// Followers can never be edited, whatever the edit extra says; the blocked list can be
		// edited unless the extra is "false".
		topHidden = followers || (editPermission != null && editPermission.equals("false"));

		editFriendsBtn = (MoroButton) findViewById(R.id.edit_friends_button);
		ViewBuilder.button(editFriendsBtn, getString(R.string.edit), edit);
		bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
		selectAllBtn = (MoroButton) findViewById(R.id.select_all_button);
		ViewBuilder.button(selectAllBtn, getString(R.string.select_all), selectAll);
		deleteBtn = (MoroButton) findViewById(R.id.delete_button);
		ViewBuilder.button(deleteBtn, getString(R.string.delete_selected), promptDelete);
		
		listAdapter = new FriendsListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true);
		
		// Empty view
		emptyView = (RelativeLayout) findViewById(R.id.container);
		// Kept hidden until the first result decides whether the list is empty.
		emptyView.setVisibility(View.GONE);
		emptyView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		
		topContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		bottomContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		
		// The bottom bar is hidden in every case by resetEdit and emptyView, and only the edit
		// action shows it; this hides it together with the top bar.
		if(topHidden) {
			topContainer.setVisibility(View.GONE);
			bottomContainer.setVisibility(View.GONE);
		}
		
		int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
		
		TextView titleTxt = (TextView) emptyView.findViewById(R.id.title);
		titleTxt.setTextColor(altColor);
		TextView body = (TextView) emptyView.findViewById(R.id.body);
		body.setTextColor(altColor);
		
		// Blocked is checked before followers, so each title selects exactly one pair of
		// empty-state texts.
		if(blocked) {
			titleTxt.setText(getString(R.string.blocked_none));
			body.setText(getString(R.string.blocked_none_body));
		} else if(followers) {
			titleTxt.setText(getString(R.string.followers_none));
			body.setText(getString(R.string.no_results_found_body_invite));
		} else {
			titleTxt.setText(getString(R.string.followings_none));
			body.setText(getString(R.string.followings_none_body));
		}
		
		((ImageView)emptyView.findViewById(R.id.icon)).setImageResource(R.drawable.accounts);
		
		// The first load may use cached data; only a successful delete asks for fresh data.
		getFriends(false);
	}
	
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		// Leaving the screen drops edit mode and every selection, so returning shows the plain
		// list with its counted title.
		resetEdit();
	}
	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		listAdapter.destroy();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			// Invite Mode selector
			case RequestCodes.INVITE:
				// Acts only when the result carries an account type; other request codes, and
				// results with no data, are ignored.
				if(data != null && data.hasExtra(IntentExtras.get("accountType")))
				{
					String type = data.getStringExtra(IntentExtras.get("accountType"));
					inviteClickListener.invite(type);
				}
				break;
			default:
		}
	}
	
	
	private void getFriends(boolean isFresh)
	{
		progress.setVisibility(View.VISIBLE);
		// The edit button stays disabled while a load is running, so edit mode cannot start on a
		// list that is about to be replaced.
		setEditDoneEnabled(false);
		
		// The URL is read from the extras again on each call and stored in the inherited
		// serviceUrl field.
		serviceUrl = extras.getString(IntentExtras.get("url"));
		
		if(isFresh)
			DataAccess.newInstance().getFreshData(serviceUrl, "Friends", this);
		else
			DataAccess.newInstance().getData(serviceUrl, "Friends", this);
	}
	
	
	@Override
	public void onDataReady(Object data)
	{
		FriendsModel dataModel = (FriendsModel) data;
		// Cleared before filling, so a reload replaces the rows rather than adding to them.
		items.clear();
		items.addAll(dataModel.getData());
		handler.post(friendsReady);
	}
	
	
	@Override
	public void onDataError(Exception e)
	{
		handler.post(error);
	}
	
	
	private Runnable friendsReady = new Runnable()
	{
		public void run()
		{
			// An empty result shows the empty view, which also hides both bars.
			if(Utils.isEmpty(items)) {
				emptyView(true);
			} else {
				emptyView(false);
			}
			
			listAdapter.setItems(items);
			
			setEditDoneEnabled(true);

			updateTitle();
			progress.setVisibility(View.GONE);
		}
	};
	
	
	/**
	 * On a failed load the adapter is emptied and editing stays disabled, so the title ends with
	 * "(0)".
	 */
	private Runnable error = new Runnable()
	{
		public void run()
		{
			emptyView(true);
			
			listAdapter.clearItems();
			listAdapter.notifyDataSetChanged();
			
			setEditDoneEnabled(false);
			
			updateTitle();
			progress.setVisibility(View.GONE);
		}
	};
	
	
	private Runnable edit = new Runnable()
	{
		public void run()
		{
			String text = editFriendsBtn.getText().toString();
			
			// The button label doubles as the edit state: a label equal to "done" means edit mode
			// is on, so a tap leaves it through resetEdit.
			if(text.equalsIgnoreCase(getString(R.string.done))) {
				resetEdit();
			} else if(listAdapter.getCount() == 0) {
				MoroToast.makeText(R.string.friends_no_edit, Toast.LENGTH_SHORT);
			} else {
				listAdapter.setEditMode(true);
				listAdapter.notifyDataSetChanged(); // Toggle checkboxes on
				
				editFriendsBtn.setText(getString(R.string.done));
				bottomContainer.setVisibility(View.VISIBLE); // Bring up bottom bar
				
				// Appends " / " and the edit label to the current title; resetEdit later rebuilds
				// the plain title through updateTitle.
				StringBuffer sb = new StringBuffer(getSupportActionBar().getTitle());
				sb.append(" / ").append(getString(R.string.edit));
				getSupportActionBar().setTitle(sb.toString());
			}
		}
	};
	
	
	private Runnable selectAll = new Runnable()
	{
		public void run()
		{
			// The label again holds the state: while it reads "select all", a tap copies every
			// item into the adapter's deletes and the label flips to "deselect all"; the next tap
			// empties deletes.
			boolean modeSelectAll = selectAllBtn.getText().equals(getString(R.string.select_all));
			
			listAdapter.setSelectAllMode(modeSelectAll);
			listAdapter.notifyDataSetChanged(); // Toggles checkboxes on if selecting all
			
			if(modeSelectAll) {
				selectAllBtn.setText(getString(R.string.deselect_all));
			} else {
				selectAllBtn.setText(getString(R.string.select_all));
			}
		}
	};
	
	
	private Runnable inviteFriends = new Runnable()
	{
		public void run()
		{
			inviteClickListener.execute();
		}
	};
	
	
	private Runnable promptDelete = new Runnable()
	{
		public void run()
		{
			// The confirm dialog opens only when at least one row is selected.
			if(listAdapter.getDeletes().isEmpty()) {
				MoroToast.makeText(R.string.no_friends_selected, Toast.LENGTH_SHORT);
			} else {
				showDialog(DELETING_FRIENDS_CONFIRM);
			}
		}
	};
	
	
	private Runnable deleteFriends = new Runnable()
	{
		public void run()
		{
			// Runs on the thread started by the dialog's Yes button, after the confirm dialog has
			// already been used.
			removeDialog(DELETING_FRIENDS_CONFIRM);
			HttpClient httpClient = HttpClient.get();
			String url = confMan.getFriendsDeleteUrl();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			StringBuffer sb = new StringBuffer();
			
			// Joins the device id of each selected row with commas, for example ids a and b give
			// "a,b,".
			for(DataRow row : listAdapter.getDeletes()) {
				sb.append(row.getValue(R.string.K_DEVICE_ID)).append(",");
			}
			
			// Drops the trailing comma, giving "a,b". This needs at least one selected row, which
			// promptDelete checks before it opens the dialog.
			sb = sb.delete(sb.toString().length() - 1, sb.toString().length());
			
			params.add(new BasicNameValuePair("delete_ids", sb.toString()));
			// A blocking network request, which is why this Runnable runs on its own thread and
			// not on the handler.
			deleteFriendsResult = httpClient.postRequest(url, params);
			
			handler.post(deleteResultReady);
		}
	};
	
	
	private Runnable deleteResultReady = new Runnable()
	{
		public void run()
		{
			// Closes the progress dialog that the Yes button opened before starting the thread.
			dismissDialog(DELETING_FRIENDS_PROGRESS);
			
			// Only a response body of exactly "true" counts as success; null, empty or any other
			// text shows a retry toast and the selection is kept.
			if(!Utils.isEmpty(deleteFriendsResult) && deleteFriendsResult.equals("true")) 
			{
				// Reloads with fresh data so the deleted rows disappear, and sets a result so the
				// calling activity learns that friends were deleted.
				getFriends(true);
				setResult(ResultCodes.FRIENDS_DELETED, getIntent());
			} 
			else {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
			}
		}
	};
	
	
	private void updateTitle()
	{
		// Builds "title (n)" from the title extra and the adapter count: a count of 1 uses the
		// one-friend string, 12 gives "(12)", and 50 or more, for example 75, formats the top_x
		// string with 75.
		StringBuffer sb = new StringBuffer(extras.getString(IntentExtras.get("title")));
		sb.append(" ").append("(");
		int cnt = listAdapter.getCount();
		
		if(cnt == 1) {
			sb.append(getString(R.string.one_friend));
		} else if(cnt < 50) {
			sb.append(listAdapter.getCount());
		} else {
			sb.append(String.format(getString(R.string.top_x), listAdapter.getCount()));
		}
		
		sb.append(")");
		
		getSupportActionBar().setTitle(sb.toString());
	}
	
	
	@Override
	protected String getBackgroundImageUrl()
	{
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case DELETING_FRIENDS_PROGRESS:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.deleting_followees));
				progressDialog.setIndeterminate(true);
				// It cannot be cancelled, so it stays until deleteResultReady dismisses it.
				progressDialog.setCancelable(false);
				dialog = progressDialog;
				break;
				
			case DELETING_FRIENDS_CONFIRM:
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.delete_friends_confirm)
					.setIcon(android.R.drawable.ic_delete)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog is shown before the thread starts, so it is up
							// when deleteResultReady dismisses it.
							showDialog(DELETING_FRIENDS_PROGRESS);
							ThreadFactory.newThread(deleteFriends, Strings.build(TAG, "->", "onCreateDialog().deleteFriends")).start();
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeDialog(DELETING_FRIENDS_CONFIRM);
						}
					})
					.create();
				break;

			default:
		}
		
		return dialog;
	}
	
	
	/**
	 * Returns the screen to the non-edit state: plain counted title, no checkboxes, no selection,
	 * bottom bar hidden and both button labels back to their defaults.
	 */
	private void resetEdit()
	{
		updateTitle();
		listAdapter.setEditMode(false);
		listAdapter.setSelectAllMode(false);
		// getDeletes returns the adapter's own list, so clearing it here empties the adapter's
		// selection.
		listAdapter.getDeletes().clear();
		listAdapter.notifyDataSetChanged();
		bottomContainer.setVisibility(View.GONE);
		editFriendsBtn.setText(getString(R.string.edit));
		selectAllBtn.setText(getString(R.string.select_all));
	}
	
	
	private void setEditDoneEnabled(boolean enabled)
	{
		editFriendsBtn.setEnabled(enabled);
		
		if(enabled) {
			editFriendsBtn.setTextColor(ThemeManager.BUTTON.newTextColorStates());
		} else {
			// A disabled button keeps its current default text color at lightness .30 instead of
			// the themed color states.
			editFriendsBtn.setTextColor(GraphicsHelper.changeLightness(editFriendsBtn.getTextColors().getDefaultColor(), .30f));
		}
	}
	
	
	private void emptyView(boolean show)
	{
		if(show)
		{
			bottomContainer.setVisibility(View.GONE);
			topContainer.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		else 
		{
			// Hiding the empty view shows the top bar again only when editing is allowed; the
			// bottom bar stays hidden until edit mode is entered.
			if(!topHidden) {
				topContainer.setVisibility(View.VISIBLE);
			}
			
			emptyView.setVisibility(View.GONE);
		}
	}
	
}
