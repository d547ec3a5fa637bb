/*
 * Logs in to a remote service with a username and password, fetches the apps for that account,
 * shows their icons in a swipeable gallery with a page indicator and a name label, and starts Main
 * for the chosen app. Credentials come from intent extras when present, which are then saved to
 * preferences with a dev flag, or else from preferences. A worker thread posts the request and
 * builds a MoroConnectModel, then onDataReady or onDataError hands view changes to handler as the
 * dataReady or error runnable. The selection listener keeps currentPosition for the launch button,
 * while tapping an icon launches that app directly.
 */
package com.zalralor.app_1588.moroconnect;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.startup.Main;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractGalleryActivity;
import com.zalralor.framework.AbstractGalleryImageView;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.zalralor.views.MoroGallery;
import com.zalralor.views.PageControl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoroConnectGallery extends AbstractGalleryActivity implements OnItemClickListener {
	public static final String TAG = MoroConnectGallery.class.getName();

	private TextView appName;
	private MoroGallery gallery;
	private PageControl pageControl;
    private RelativeLayout progress;
    private RelativeLayout contentWrapper;
    
	private MoroConnectModel moroConnectModel;
	
	private List<DataRow> items = new ArrayList<DataRow>();
	private int currentPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requests a 32-bit RGBA window surface, set before setContentView.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		setContentView(R.layout.moro_connect_gallery);
		
        MoroConnectBuilder.actionBar(getSupportActionBar(), findViewById(R.id.abs__action_bar_title), getString(R.string.apps));
		
        progress = (RelativeLayout) findViewById(R.id.progress_wrapper);
        // The progress wrapper stays up until either dataReady or error hides it.
        MoroConnectBuilder.progress(progress);
        
        // Only dataReady makes this visible; error never touches it.
        contentWrapper = (RelativeLayout) findViewById(R.id.content_wrapper);
        
		pageControl = (PageControl) findViewById(R.id.page_control);

		gallery =  (MoroGallery) findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(new OnAppSelectedListener());

		galleryAdapter = new MoroConnectGalleryAdapter(this);
		galleryAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
		gallery.setAdapter(galleryAdapter);

		MoroButton launchBtn = (MoroButton) findViewById(R.id.launch_btn);

		// Launches the app at currentPosition, which is 0 until the gallery reports a selection.
		ViewBuilder.button(launchBtn, getString(R.string.launch_app), new Runnable() {
			@Override
			public void run() {
				launchApp(currentPosition);
			}
		});
		
		launchBtn.setTint(-12574828);
		appName = (TextView) findViewById(R.id.app_name);
		MoroConnectBuilder.titleText(appName, "");
		
        TextView info = (TextView) findViewById(R.id.info);
        MoroConnectBuilder.info(info, getString(R.string.shake_device));
		
		// Called last, after every view the posted runnables touch has been looked up.
		getApps();
	}

	private void getApps() {
		String username;
		String password;

		if (extras == null) {
			username = prefMan.getString("moro_connect_username");
			password = prefMan.getString("moro_connect_password");
		} else {
			username = extras.getString(IntentExtras.get("username"));
			password = extras.getString(IntentExtras.get("password"));
			
			// A username ending in "_dev", in any case, selects the dev server: "user_DEV" (8
			// chars) loses its last 4 to become "user" and sets the flag. Exactly "_dev" is not
			// longer than 4, so it is kept and the flag is cleared.
			String suffix = "";
			if (username.length() > 4) {
				suffix = username.substring(username.length() - 4);
			}
			if (suffix.equalsIgnoreCase("_dev")) {
				username = username.substring(0, username.length() - 4);
				prefMan.setBoolean("moro_connect_morodev", true);
			} else {
				prefMan.setBoolean("moro_connect_morodev", false);
			}

			// The stripped name is saved, so later starts without extras reuse it along with the
			// saved dev flag.
			prefMan.setString("moro_connect_username", username);
			prefMan.setString("moro_connect_password", password);
		}
		// Empty credentials show the no-apps message and no request is made.
		if (Utils.isEmpty(username) || Utils.isEmpty(password)) {
			handler.post(error);
			return;
		}
		
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", username));
		params.add(new BasicNameValuePair("password", password));
		
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				HttpClient http = HttpClient.get();
				String url;
				// The dev flag picks the base URL; the path part is the same for both.
				if (prefMan.getBoolean("moro_connect_morodev")) {
					url = Strings.build(getString(R.string.base_morodev_url), getString(R.string.moro_connect_url));
				} else {
					url = Strings.build(getString(R.string.base_ssl_url), getString(R.string.moro_connect_url));
				}

				byte[] bytes = http.postRequestGetBytes(url, params);

				// Any exception while building the model, such as from a response that does not
				// parse, is logged and turned into the error view.
				try {
					moroConnectModel = new MoroConnectModel(bytes);
					onDataReady();
				} catch (Exception e) {
					Log.e(TAG, "", e);
					onDataError();
				}
			}
		}, Strings.build(TAG, "->", "loadWebView()")).start();
	}

	public void onDataError() {
		handler.post(error);
	}

	public void onDataReady() {
		// A single returned app is only shown if it has an id.
		items = moroConnectModel.getData();
		// With one row the id decides; with two or more no id is checked, so two rows with empty
		// ids still show, and zero rows go to error.
		if (items.size() == 1) {
			String id = items.get(0).getValue(R.string.K_ID);
			if (!Utils.isEmpty(id)) {
				handler.post(dataReady);
			} else
				handler.post(error);
		} else if(items.size() > 1){
			handler.post(dataReady);
		} else{
			handler.post(error);
		}
	}

	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			galleryAdapter.setItems(items);
			int totApps = items.size();

			// A single app sets no page count on the indicator.
			if (totApps > 1) {
				pageControl.setPageCount(totApps);
				pageControl.setCurrentPage(0);
			}
			progress.setVisibility(View.GONE);
			contentWrapper.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Shared by empty credentials, failed loads and empty lists; contentWrapper stays hidden.
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			TextView message = (TextView) findViewById(R.id.message);
			MoroConnectBuilder.titleText(message, getString(R.string.no_apps));
			message.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		launchApp(position);
	}

	private class OnAppSelectedListener extends OnItemSelectedAdapter {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

			// Only the first selected view is handed to the adapter; once set, later selections
			// leave it alone.
			if (galleryAdapter.getCurrentView() == null) {
				galleryAdapter.setCurrentView((AbstractGalleryImageView) v);
			}

			// currentPosition feeds the launch button; the indicator and the name label follow it.
			currentPosition = position;
			pageControl.setCurrentPage(currentPosition);
			DataRow app = items.get(position);
			appName.setText(app.getValue(R.string.K_NAME));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Falls back to the first app, so the launch button still has a target.
			currentPosition = 0;
		}
	}

	/**
	 * Both caches are emptied before Main starts with the row's id, name, tier and splash URL as
	 * extras. Any exception, including an out-of-range position when items is empty, is logged and
	 * shown as a short error toast.
	 */
	private void launchApp(int position) {
		try {
			ImageAccess.clearCache();
			DataAccess.clearCache();

			DataRow row = items.get(position);
			Intent i = new Intent(context, Main.class);
			i.putExtra(IntentExtras.get("appId"), row.getValue(R.string.K_ID));
			i.putExtra(IntentExtras.get("name"), row.getValue(R.string.K_NAME));
			i.putExtra(IntentExtras.get("tier"), row.getValue(R.string.K_TIER));
			i.putExtra(IntentExtras.get("splash_url"), row.getValue(R.string.K_LOADER_IMG));
			startActivity(i);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
		}
	}

}
