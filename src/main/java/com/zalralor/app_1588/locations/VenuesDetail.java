/*
 * Shows one venue and lets the user check in there with an optional shout. onCreate rebuilds the
 * venue from parallel key and value lists in the intent, reads its id, name and coordinates, and
 * wires the check-in button to checkIn. checkIn disables the button and posts on a worker thread,
 * with parameters that depend on the service type. The parsed CheckinModel goes into a field, and
 * onDataReady posts checkedIn to render the result, any badges and any points. A parse failure
 * posts error, which re-enables the button. getTableRow and addTableDivider build the badge and
 * score tables.
 */
package com.zalralor.app_1588.locations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Venues Detail activity.
 *
 */
public class VenuesDetail extends AbstractActivityII {

	/** The Constant TAG. */
	public static final String TAG = VenuesDetail.class.getName();

	/**
	 * Written on the worker thread just before onDataReady posts checkedIn, which reads it on the
	 * handler's thread.
	 */
	private CheckinModel checkinModel;
	
	// Data
	private DataRow item;
	private List<String> keys;
	private List<String> vals;
	/**
	 * Read from the venue row in onCreate; it becomes part of the check-in URL.
	 */
	private String venueId;
	/**
	 * Sent with the check-in only when the service type is "facebook".
	 */
	private String lat;
	private String lon;
	/**
	 * Default service type, overridden in onCreate by a non-empty "type" extra.
	 */
	private String serviceType = "foursquare";

	// Form
	private EditText shoutOutEdit;
	private TextView shoutOut;
	private TextView status;
	private TextView venueName;
	private TextView message;
	/**
	 * Disabled while a request runs; the error runnable re-enables it, and a successful check-in
	 * hides it.
	 */
	private MoroButton checkinButton;
	private LayoutInflater mInflater;
	private TableLayout badgeTable;
	private TableLayout scoreTable;
	private RelativeLayout divider1;

	/**
	 * Runs on the handler after a parse failure: it shows a toast, stops the spinner and
	 * re-enables the button so the user can try again.
	 */
	private Runnable error = new Runnable() {
		
		public void run() {
			MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
			setSupportProgressBarIndeterminateVisibility(false);
			checkinButton.setEnabled(true);
		}
	};

	/**
	 * Posts the check-in for the selected service on a background thread.
	 */
	private Runnable checkIn = new Runnable() {
		
		// Runs when the check-in button is pressed; the spinner and the disabled button are set on
		// the UI side before the worker starts.
		public void run() {
			setSupportProgressBarIndeterminateVisibility(true);
			checkinButton.setEnabled(false);
			ThreadFactory.newThread(new Runnable() {
				
				public void run() {
					// The URL comes from the config and depends on the service type and the venue
					// id.
					String url = confMan.getCheckinUrl(serviceType, venueId);

					HttpClient httpClient = HttpClient.get();
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

					// Service types are matched exactly, including case. "facebook" sends the user
					// id, session and venue coordinates. "foursquare" and "renren" send an empty
					// username plus their own stored token. Any other type sends only the shout.
					if ("facebook".equals(serviceType)) {
						params.add(new BasicNameValuePair("fbuid", prefMan.getString("fbuid")));
						params.add(new BasicNameValuePair("session", prefMan.getString("fbsession")));
						params.add(new BasicNameValuePair("lat", lat));
						params.add(new BasicNameValuePair("lon", lon));
					} else if ("foursquare".equals(serviceType)) {
						params.add(new BasicNameValuePair("username", ""));
						params.add(new BasicNameValuePair("token", prefMan.getString("token")));
					} else if ("renren".equals(serviceType)) {
						params.add(new BasicNameValuePair("username", ""));
						params.add(new BasicNameValuePair("token", prefMan.getString("renren_token")));
					}

					String shout = shoutOutEdit.getText().toString().trim();
					// Text equal to the add_shout string counts as no shout and is sent empty; the
					// same string is passed to the edit field setup in onCreate.
					if (getString(R.string.add_shout).equals(shout))
						shout = "";
					params.add(new BasicNameValuePair("shout", shout));

					byte[] bytes = httpClient.postRequestGetBytes(url, params);

					try {
						checkinModel = new CheckinModel(bytes);
						// Null is passed because checkedIn reads the result from the checkinModel
						// field, not from this argument.
						onDataReady(null);
					} catch (Exception e) {
						Log.e(TAG, "", e);
						onDataError(e);
					}
				}
			}, Strings.build(TAG, "->", "checkIn()")).start();
		}
	};

	private Runnable checkedIn = new Runnable() {
		
		public void run() {
			// With no stored model the user gets a generic check-in error toast.
			if (checkinModel == null) {
				MoroToast.makeText(R.string.error_checking_in, Toast.LENGTH_SHORT);
			} else {
				// A non-empty error from the service is shown as a toast, and the form is left in
				// place.
				if (!Utils.isEmpty(checkinModel.getError())) {
					MoroToast.makeText(checkinModel.getError(), Toast.LENGTH_SHORT);
				} else {
					MoroToast.makeText(R.string.checked_in_successfully, Toast.LENGTH_SHORT);
					// On success the form is swapped for the result: the message is shown, and the
					// shout editor and button are hidden.
					message.setVisibility(View.VISIBLE);
					shoutOutEdit.setVisibility(View.GONE);
					checkinButton.setVisibility(View.GONE);

					// Applies the same add_shout rule as the request, so the shout shown matches
					// the one sent.
					String shout = shoutOutEdit.getText().toString().trim();
					if (getString(R.string.add_shout).equals(shout))
						shout = "";
					
					shoutOut.setVisibility(View.VISIBLE);
					ViewBuilder.infoText(shoutOut, shout, true);
					
					status.setVisibility(View.VISIBLE);
					ViewBuilder.infoText(status, String.format(getString(R.string.checked_in_at), venueName.getText()), true);

					// Falls back to the generic "posted" text when the service returns no message.
					if (Utils.isEmpty(checkinModel.getMessage()))
						ViewBuilder.titleText(message, getString(R.string.checked_in_posted));
					else
						ViewBuilder.titleText(message, checkinModel.getMessage());

					// Add badges information
					List<DataRow> badges = checkinModel.getBadges();
					// The table is rebuilt only when badges exist. It starts with a divider, and
					// each badge adds a row and a divider, so three badges give three rows and
					// four dividers.
					if (!badges.isEmpty()) {
						badgeTable.removeAllViews();
						addTableDivider(badgeTable);
						for (DataRow badge : badges) {
							// Each badge has its own try block, so one bad entry is logged and
							// skipped while the rest still render.
							try {
								String name = badge.getValue(R.string.K_NAME);
								String desc = badge.getValue(R.string.K_DESCRIPTION);
								String iconUrl = badge.getValue(R.string.K_ICON);

								// Each occurrence of the doubled host string is replaced by one
								// copy of the host, wherever it appears in the icon URL.
								if (!Utils.isEmpty(iconUrl) && iconUrl.indexOf("https://foursquare.comhttps://foursquare.com") > -1) {
									iconUrl = iconUrl.replace("https://foursquare.comhttps://foursquare.com", "https://foursquare.com");
								}

								// The label reads "name - description"; the null value hides the
								// right-hand column.
								TableRow tr = getTableRow(iconUrl, Strings.build(name, " - ", desc), null);

								badgeTable.addView(tr);
								addTableDivider(badgeTable);
							} catch (Exception e) {
								Log.e(TAG, "", e);
							}
						}
						badgeTable.setVisibility(View.VISIBLE);
					}

					// Add score (points earned) information
					List<DataRow> scores = checkinModel.getScores();
					// Points use the same layout as badges: a leading divider, then a row and a
					// divider for each entry.
					if (!scores.isEmpty()) {
						scoreTable.removeAllViews();
						addTableDivider(scoreTable);
						for (DataRow score : scores) {
							try {
								String points = score.getValue(R.string.K_POINTS);
								String iconUrl = score.getValue(R.string.K_ICON);
								String desc = score.getValue(R.string.K_MESSAGE);

								if (!Utils.isEmpty(iconUrl) && iconUrl.indexOf("https://foursquare.comhttps://foursquare.com") > -1) {
									iconUrl = iconUrl.replace("https://foursquare.comhttps://foursquare.com", "https://foursquare.com");
								}

								// The label reads "points - message".
								TableRow tr = getTableRow(iconUrl, Strings.build(points, " - ", desc), null);

								scoreTable.addView(tr);
								addTableDivider(scoreTable);
							} catch (Exception e) {
								Log.e(TAG, "", e);
							}
						}

						scoreTable.setVisibility(View.VISIBLE);
					}
				}
			}

			// Runs on every path through checkedIn, so the spinner always stops once a result is
			// handled.
			setSupportProgressBarIndeterminateVisibility(false);
		}

	};

	/**
	 * Instantiates a new venues detail.
	 */
	public VenuesDetail() {
		super();
	}

	/**
	 * On create.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		needsFeatureProgress = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_detail);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		configActionBar(getString(R.string.check_in));

		// The spinner starts hidden; only checkIn turns it on.
		setSupportProgressBarIndeterminateVisibility(false);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		if (hasBackgroundImage()) {
			// When a background image is in use, the scroll content gets a semi-transparent
			// backing.
			findViewById(R.id.scrollview).setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}

		if (extras != null && !Utils.isEmpty(extras.getString(IntentExtras.get("type")))) {
			serviceType = extras.getString(IntentExtras.get("type"));
		}

		// Venue
		keys = extras.getStringArrayList(IntentExtras.get("keys"));
		vals = extras.getStringArrayList(IntentExtras.get("values"));
		// Rebuilds the venue from the parallel lists that Venues puts in the intent. The lines
		// above use extras without a null check, so this screen must be started with both lists.
		item = new DataRow(keys, vals);

		venueId = item.getValue(R.string.K_ID);
		String name = item.getValue(R.string.K_NAME);
		lat = item.getValue(R.string.K_GEOLAT);
		lon = item.getValue(R.string.K_GEOLONG);

		ImageView avatar = (ImageView) findViewById(R.id.avatar);
		avatar.setImageResource(R.drawable.checkin_generic_large);

		checkinButton = (MoroButton) findViewById(R.id.checkin_button);
		// The button runs checkIn directly.
		ViewBuilder.button(checkinButton, getString(R.string.check_in), checkIn);

		shoutOutEdit = (EditText) findViewById(R.id.shout_edit);
		ViewBuilder.editText(shoutOutEdit, getString(R.string.add_shout));

		shoutOut = (TextView) findViewById(R.id.shout);
		status = (TextView) findViewById(R.id.status);
		message = (TextView) findViewById(R.id.message);
		// The message stays hidden until a successful check-in fills and shows it.
		message.setVisibility(View.GONE);

		// Venue data
		venueName = (TextView) findViewById(R.id.name);
		ViewBuilder.titleText(venueName, name);

		badgeTable = (TableLayout) findViewById(R.id.badge_table);
		scoreTable = (TableLayout) findViewById(R.id.score_table);
		
		divider1 = (RelativeLayout) findViewById(R.id.divider1);
		divider1.setBackgroundDrawable(listDivider);
	}

	/**
	 * Gets the table row.
	 * 
	 * @param iconUrl
	 *            the icon url
	 * @param text
	 *            the text
	 * @param value
	 *            the value
	 * @return the table row
	 */
	private TableRow getTableRow(String iconUrl, String text, String value) {
		// Inflates a table_row layout and always removes its first child. When an icon URL is
		// given, a threaded image is put in that slot. The label is set only for non-empty text,
		// and the right-hand text is shown only for a non-null value; both callers here pass null,
		// so it is always hidden.
		TableRow row = (TableRow) mInflater.inflate(R.layout.table_row, null);

		row.removeViewAt(0);

		if (!Utils.isEmpty(iconUrl)) {
			ThreadedImageView badgeIcon = new ThreadedImageView(this);
			badgeIcon.init(null, null, 20, 20);
			
			badgeIcon.setImageUrl(iconUrl);
			badgeIcon.setGravity(Gravity.CENTER);
			badgeIcon.setPadding(10, 5, 5, 5);
			// Added at index 0 so the icon sits before the label; rows without an icon start
			// directly with the label.
			row.addView(badgeIcon, 0);
		}

		TextView label = (TextView) row.findViewById(R.id.label);
		
		if (!Utils.isEmpty(text)) {
			label.setText(text);
			label.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_GLOBAL_TEXT_COLOR));
		}

		TextView rightC = (TextView) row.findViewById(R.id.right_copy);

		if (value != null) {
			rightC.setText(value);
			rightC.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_ALT_TEXT_COLOR));
			rightC.setTypeface(ViewBuilder.DROID_SERIF_ITALIC);
		} else {
			rightC.setVisibility(View.GONE);
		}

		return row;
	}

	/**
	 * Adds the table divider.
	 * 
	 * @param table
	 *            the table
	 */
	private void addTableDivider(TableLayout table) {
		TableRow trLine = new TableRow(this);
		trLine.setBackgroundDrawable(listDivider);
		// A row can't show its divider background without content, so an empty TextView 2 pixels
		// high gives the line its height.
		TextView tl = new TextView(context);
		tl.setHeight(2);
		trLine.addView(tl);
		table.addView(trLine);
	}

	/*  (non-Javadoc)
	 * @see com.zalralor.framework.AbstractActivityII#getBackgroundImageUrl()
	 */
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_LOCATIONS_BG);
	}

	/*  (non-Javadoc)
	 * @see com.zalralor.framework.AbstractActivityII#onDataError(java.lang.Exception)
	 */
	@Override
	public void onDataError(Exception e) {
		// Called from the worker thread; posting keeps the toast and button changes on the
		// handler's thread.
		Log.e(TAG, "Checkin service returned invalid data", e);
		handler.post(error);
	}

	/*  (non-Javadoc)
	 * @see com.zalralor.framework.AbstractActivityII#onDataReady(java.lang.Object)
	 */
	@Override
	public void onDataReady(Object data) {
		// Called from the worker thread; the data argument is ignored because checkedIn reads
		// checkinModel.
		handler.post(checkedIn);
	}
}
