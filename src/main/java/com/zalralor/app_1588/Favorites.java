/*
 * Shows the user's favorites as a list loaded from a configured service URL, and lets a long press
 * delete one. onCreate builds the list and requests data through DataAccess, which answers through
 * onDataReady or onDataError. Those callbacks post the dataReady or error runnables to the
 * handler, which update the list, the empty view and the progress indicator. The items list is
 * shared by the data callback, the click handler and the delete task. A deletion calls the remove
 * URL in an AsyncTask, clears a matching preference flag, and then reloads the list with fresh
 * data.
 */
package com.zalralor.app_1588;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesModel;

import java.util.ArrayList;
import java.util.List;

public class Favorites extends AbstractListActivityII {

	/* ********* */
	/* CONSTANTS */

	public static final String TAG = Favorites.class.getName();

	/* ************** */
	/* INSTANCE FIELDS */
	private MediaPlayerLayout mediaPlayer;
	private FavoritesModel favoritesModel;

	private RelativeLayout progress;
	private RelativeLayout emptyView;

	private FavoritesListAdapter listAdapter;
	private List<DataRow> items = new ArrayList<DataRow>();

	/* ************* */
	/* STATE METHODS */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		needsFeatureProgress = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		configActionBar();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();

		listAdapter = new FavoritesListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ListView lv = ViewBuilder.listView(getListView(), listAdapter, this,
				hasBackgroundImage(), true);
		registerForContextMenu(lv);

		getFavorites(false);
	}

	/**
	 * isFresh picks getFreshData over getData; the first load passes false, and the reload after a
	 * delete passes true.
	 */
	private void getFavorites(boolean isFresh) {
		operationRunning(true);
		hideEmptyView();
		serviceUrl = confMan.getFavoritesUrl("index", null);
		if (isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, "Favorites", this);
		} else {
			DataAccess.newInstance().getData(serviceUrl, "Favorites", this);
		}
	}

	/**
	 * If we've already initialized the activity, use the indeterminate progress
	 * bar. Otherwise, use the big spinner.
	 */
	private void operationRunning(boolean running) {
		// dataReady sets initialized once a load succeeds, so the first load shows the large
		// spinner and later reloads use the action bar indicator.
		if (initialized) {
			setSupportProgressBarIndeterminateVisibility(running);
		} else {
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
		}
	}

	private void showEmptyView() {
		// The empty view is found and styled only the first time it is shown, so hideEmptyView
		// does nothing until then.
		if (emptyView == null) {
			emptyView = (RelativeLayout) findViewById(R.id.container);
			int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);

			TextView emptyTitle = (TextView) findViewById(R.id.title);
			emptyTitle.setText(getString(R.string.empty_favorites_title));
			emptyTitle.setTextColor(altColor);

			TextView emptyBody = (TextView) findViewById(R.id.body);
			emptyBody.setText(getString(R.string.empty_favorites_body));
			emptyBody.setTextColor(altColor);
			
			((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.ab_favorite_icon_light);
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_FAVORITES_BG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
		// The adapter is destroyed here because it was created in onCreate and lives as long as
		// the activity.
		listAdapter.destroy();
	}

	/* ****************** */
	/* *** LISTENERS **** */

	@Override
	public void onDataError(Exception e) {
		// The error is not inspected; whatever the failure, the error runnable clears the list and
		// shows the empty message.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object obj) {
		favoritesModel = (FavoritesModel) obj;
		// items is cleared and refilled in place instead of replaced, so the same list object
		// reaches the adapter, the click handler and the delete task.
		items.clear();
		items.addAll(favoritesModel.getData());
		handler.post(dataReady);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		viewFavorite(position);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item id 5 is the value onContextItemSelected matches to start a delete.
		menu.add(1, 5, 5, getString(R.string.delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case 5:
				// The position is taken from the long-pressed row and later used to index items on
				// the background thread.
				new DeleteFavoriteTask().execute(info.position);
				break;
			default:
				break;
		}
		// Returning false even after starting a delete lets normal menu processing continue.
		return false;
	}

	/* ************************* */
	/* *** PRIVATE METHODS ***** */

	private void viewFavorite(int position) {
		DataRow row = items.get(position);

		String contentId = row.getValue(R.string.K_ID);
		String contentGUID = row.getValue(R.string.K_CONTENT_GUID);
		String dataType = row.getValue(R.string.K_TYPE);
		String controller = row.getValue(R.string.K_CONTROLLER);
		String sTitle = row.getValue(R.string.K_BODY);

		// A row with no controller value does nothing when clicked.
		if (!Utils.isEmpty(controller)) {
			// The GUID is preferred; for example, with an empty GUID and an ID of 42, "42" is used
			// to build the link.
			String s = Utils.isEmpty(contentGUID) ? contentId : contentGUID;
			String moroUrl = UrlUtils.buildMoroUrl(controller, categoryId, s,
					dataType);
			new LaunchActionHelper(this, moroUrl, "Favorites", sTitle).run();
		}
	}

	/* ******************* */
	/* ** PRIVATE CLASSES */

	private class DeleteFavoriteTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPreExecute() {
			operationRunning(true);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// The row is looked up by the position captured when the menu opened, so items must
			// not have been replaced in between.
			DataRow row = items.get(params[0]);
			String url = confMan.getFavoritesUrl("remove",
					row.getValue(R.string.K_ID));
			if (Utils.isFalse(HttpClient.get().makeHttpGetRequestGetString(url))) {
				return null;	// not removed: the list fetched again still shows it
			}
			// The preference key is built from the controller and the content GUID, so it is
			// removed only when a flag was stored under those values.
			String favKey = Strings.build("favortie", "_",
					row.getValue(R.string.K_CONTROLLER), "_",
					row.getValue(R.string.K_CONTENT_GUID));
			if (prefMan.getBoolean(favKey)) {
				prefMan.remove((favKey));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is reloaded whether or not the remove call succeeded.
			getFavorites(true);
		}

	}

	/* ***************** */
	/* ** RUNNABLES **** */

	private Runnable dataReady = new Runnable() {
		public void run() {
			// An empty result shows the empty message but still passes the list to the adapter.
			if (Utils.isEmpty(items)) {
				showEmptyView();
			} else {
				hideEmptyView();
			}
			listAdapter.setItems(items);
			operationRunning(false);
			initialized = true;
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			operationRunning(false);
			// On error the adapter is emptied and the empty message shown, with the spinner turned
			// off first.
			listAdapter.clearItems();
			showEmptyView();
		}
	};
}
