/*
 * Onboarding step that loads friends from each connected service and sends invitations to the
 * selected ones. getFriends runs GetExternalFriendsTask, which records the connected services in
 * accountTypes and posts stored credentials to each service's find URL. It parses each reply into
 * a model and fills the adapter, carrying over earlier "inviteSent" marks. sendInvitations runs
 * SendInvitationsTask, which reuses accountTypes to post one comma-joined friend list per service.
 * On success it marks rows sent and, when the dialog's OK is pressed, sends message 400 with
 * accountTypes to the OnBoarding handler. accountTypes is assigned only by the friends task, so
 * sending depends on that task having run.
 */
package com.zalralor.app_1588.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.FriendsExternalModel;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
class OnBoardingInvite extends OnBoardingAbstractListFragment {

	static final String TAG = OnBoardingInvite.class.getName();
	
	private OnBoardingInviteListAdapter listAdapter;	
	/**
	 * Written on the friends task's background thread and read by the send task and the success
	 * dialog.
	 */
	private ArrayList<String> accountTypes;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		listAdapter = new OnBoardingInviteListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A blank transparent footer with minimum height Utils.pix(70) adds space below the last
		// row.
		View footer = new View(getActivity());
		footer.setBackgroundDrawable(ThemeManager.FACTORY.newTransparentDrawable());
		footer.setMinimumHeight(Utils.pix(70));

		lv.setFooterDividersEnabled(false);
		lv.addFooterView(footer);
		lv.setDividerHeight(2);
		setListAdapter(listAdapter);
	}
	
	void getFriends() {
		new GetExternalFriendsTask().execute();
	}
	
	/**
	 * Changes the adapter's mode, then notifies it so the visible rows redraw.
	 */
	void selectAll(boolean selectAll) {
		listAdapter.setSelectAllMode(selectAll);
		listAdapter.notifyDataSetChanged();
	}
	
	List<DataRow> getInvites() {
		return listAdapter.getInvites();
	}
	
	void sendInvitations() {
		// With nothing selected only a toast shows and no request is made.
		if (getInvites().isEmpty()) {
			MoroToast.makeText(R.string.no_friends_selected, 0, MoroToast.BOTTOM);
		}
		else {
			new SendInvitationsTask().execute();
		}
	}
	
	@Override
	String getTitleInstructions() {
		return getString(R.string.onboard_invite_title);
	}
	
	@Override
	String getBodyInstructions() {
		return getString(R.string.onboard_invite_body);
	}

	@Override
	int getHeaderXmlResId() {
		return R.drawable.onboarding_icon;
	}

	private class SendInvitationsTask extends
			AsyncTask<Void, Void, List<String>> {

		private ProgressDialogFragment progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialogFragment(
					getString(R.string.saving_additions));
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show(getActivity().getSupportFragmentManager(),
					"progress");
		}

		@Override
		protected List<String> doInBackground(Void... params) {

			ArrayList<String> results = new ArrayList<String>();
			// One request per connected service, each with that service's stored credentials and
			// only the selected friends from that service.
			for (String accountType : accountTypes) {
				String url = confMan.getFriendsInviteUrl(accountType);
				List<NameValuePair> args = new ArrayList<NameValuePair>();
				// Ids are appended with a trailing comma; ids 11 and 22 give "11,22," and are
				// trimmed to "11,22" below.
				StringBuffer sb = new StringBuffer();

				if ("facebook".equals(accountType)) {
					args.add(new BasicNameValuePair("fbuid", prefMan
							.getString("fbuid")));
					args.add(new BasicNameValuePair("session", prefMan
							.getString("fbsession")));

					for (DataRow row : listAdapter.getInvites()) {
						if (FriendsExternalModel.getService(row).contentEquals(
								"facebook")) {
							sb.append(
									row.getValue(R.string.K_FACEBOOK_ID))
									.append(",");
						}
					}
				} else if ("twitter".equals(accountType)) {
					args.add(new BasicNameValuePair("username", prefMan
							.getString("twitter_username")));
					args.add(new BasicNameValuePair("password", prefMan
							.getString("twitter_pass")));

					for (DataRow row : listAdapter.getInvites()) {
						if (FriendsExternalModel.getService(row).contentEquals(
								"twitter")) {
							sb.append(
									row.getValue(R.string.K_TWITTER_ID))
									.append(",");
						}
					}
				} else if ("weibo".equals(accountType)) {
					args.add(new BasicNameValuePair("token", prefMan
							.getString("weibo_token")));

					for (DataRow row : listAdapter.getInvites()) {
						if (FriendsExternalModel.getService(row).contentEquals(
								"weibo")) {
							sb.append(
									row.getValue(R.string.K_WEIBO_ID))
									.append(",");
						}
					}
				} else if ("renren".equals(accountType)) {
					args.add(new BasicNameValuePair("token", prefMan
							.getString("renren_token")));

					for (DataRow row : listAdapter.getInvites()) {
						if (FriendsExternalModel.getService(row).contentEquals(
								"renren")) {
							sb.append(
									row.getValue(R.string.K_RENREN_ID))
									.append(",");
						}
					}

				}

				// A service with no selected friends sends no request and adds nothing to results.
				if (sb.toString().length() > 0) {

					// remove last comma
					sb = sb.delete(sb.toString().length() - 1, sb.toString()
							.length());
					args.add(new BasicNameValuePair("friend_list", sb
							.toString()));
					
					results.add(HttpClient.get().postRequest(url, args));
				}
			}

			return results;
		}

		@Override
		protected void onPostExecute(List<String> results) {
			progressDialog.dismiss();
			boolean failed = false;
			for (String result : results) {
				// Failure is detected only when a reply equals "false" ignoring case; null or
				// other replies count as success.
				if (result != null && result.equalsIgnoreCase("false")) {
					failed = true;
				}
			}

			if (failed) {
				MoroToast.makeText(getString(R.string.error_try_again), 0, MoroToast.BOTTOM);			
			} else {

				// Marks every selected row as sent, which the friends task later uses to keep the
				// mark after a reload.
				for (DataRow row : listAdapter.getInvites()) {
					row.updateValue("inviteSent", "true");
				}

				listAdapter.notifyDataSetChanged();

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.invite);
				builder.setMessage(R.string.additions_invite_success);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Handler h = ((OnBoarding) getActivity()).getHandler();
								// Message 400 is sent only after the user dismisses the success
								// dialog.
								Message msg = Message.obtain(h, 400, accountTypes);
								msg.sendToTarget();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();

			}
		}
	}

	private class GetExternalFriendsTask extends
			AsyncTask<Void, Void, List<FriendsExternalModel>> {

		@Override
		protected void onPreExecute() {
			// Shown until onPostExecute hides it.
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<FriendsExternalModel> doInBackground(Void... args) {
			ArrayList<FriendsExternalModel> dataModels = new ArrayList<FriendsExternalModel>();
			// Rebuilt on every run from current login state, in a fixed order: facebook, twitter,
			// renren, weibo.
			accountTypes = new ArrayList<String>();
			
			if (prefMan.getBoolean("isLoggedInFacebook")) {
				accountTypes.add("facebook");
			}
			
			if (prefMan.getBoolean("isLoggedInTwitter")) {
				accountTypes.add("twitter");
			}
			
			if (Utils.isLoggedIn("renren_token",
					"renren_exp")) {
				accountTypes.add("renren");
			}

			if (Utils.isLoggedIn("weibo_token",
					"weibo_exp")) {
				accountTypes.add("weibo");
			}

			for (String accountType : accountTypes) {
				String url = confMan.getFriendsFindUrl(accountType);
				HttpClient httpClient = HttpClient.get();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// Every request carries service_type, plus credentials read from preferences for
				// that service.
				params.add(new BasicNameValuePair("service_type", accountType));

				if ("facebook".equals(accountType)) {
					params.add(new BasicNameValuePair("fbuid", prefMan
							.getString("fbuid")));
					params.add(new BasicNameValuePair("session", prefMan
							.getString("fbsession")));
				} else if ("twitter".equals(accountType)) {
					params.add(new BasicNameValuePair("username", prefMan
							.getString("twitter_username")));
					params.add(new BasicNameValuePair("password", prefMan
							.getString("twitter_pass")));
				} else if ("renren".equals(accountType)) {
					params.add(new BasicNameValuePair("token", prefMan
							.getString("renren_token")));
				} else if ("weibo".equals(accountType)) {
					params.add(new BasicNameValuePair("token", prefMan
							.getString("weibo_token")));
				}

				byte[] bytes = httpClient.postRequestGetBytes(url, params);

				// A reply that fails to parse is logged and that service is skipped; the other
				// services still load.
				try {
					FriendsExternalModel dataModel = new FriendsExternalModel(
							bytes);
					dataModel.setService(accountType);
					dataModels.add(dataModel);
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}

			return dataModels;
		}

		@Override
		protected void onPostExecute(List<FriendsExternalModel> dataModels) {

			ArrayList<DataRow> friends = new ArrayList<DataRow>();

			for (FriendsExternalModel dataModel : dataModels) {
				
				friends.addAll(dataModel
						.getExternalFriendsFiltered(false, false));
			}
			
			// Copies "inviteSent" from the current rows onto the new ones when both nickname and
			// service match. A sent twitter row "ann" marks the new twitter "ann", but not a
			// facebook "ann".
			for (int x = 0; x < listAdapter.getCount(); x++) {
				DataRow oldItem = (DataRow) listAdapter.getItem(x);
				
				if (Utils.isTrue(oldItem.getValue("inviteSent"))) {
					for (DataRow row : friends) {
						if (row.getValue(R.string.K_NICKNAME).contentEquals(oldItem.getValue(R.string.K_NICKNAME))) {
							if (FriendsExternalModel.getService(row).contentEquals(FriendsExternalModel.getService(oldItem))) {
								row.updateValue("inviteSent", "true");
							}
						}
					}
				}
			}
			
			// An empty result shows a toast, and setItems still runs, which clears the list.
			if (friends.size() == 0) {
				MoroToast.makeText(R.string.onboard_login_explain, 
						0, MoroToast.BOTTOM);
			}
			
			listAdapter.setItems(friends);
			progress.setVisibility(View.GONE);
		}
	}
}
