/*
 * Shows the top-level messages fetched from the messages service with parent id "0", lets the user
 * delete one from a long-press menu, and reloads from an action-bar refresh item. onCreate builds
 * the adapter and calls getMessages, which asks DataAccess for the "Messages" model with this
 * activity as the callback. onDataReady and onDataError do no view work themselves; they post the
 * messagesReady or error runnable through handler. operationRunning shows the large progress view
 * until the first result sets initialized, and from then on it drives the refresh item's progress
 * view. The items field is shared by the adapter, the context menu and the background delete task.
 */
package com.zalralor.app_1588.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;

import java.util.List;

public class Messages extends AbstractListActivityII {

	public static final String TAG = Messages.class.getName();
	
	/**
	 * Root messages of the latest loaded model, in model order. Context-menu positions index this
	 * list because it is the list handed to the adapter.
	 */
	private List<DataRow> items;
	
	/**
	 * Stays null until showEmptyView first runs, so callers null-check it before hiding it.
	 */
	private RelativeLayout emptyView;
	
	private RelativeLayout progress;
	
	private MessagesListAdapter listAdapter;
	
	private MessagesModel messagesModel;
	
	/**
	 * Created in onCreateOptionsMenu. Once initialized is true, operationRunning reads it instead
	 * of the large progress view.
	 */
	private RefreshListener refreshListener;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_empty_view);
        
        configActionBar();
        
        ViewBuilder.windowBackground(findViewById(R.id.content));
        
        super.initBackground();
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        
        listAdapter = new MessagesListAdapter(this);
        
        listAdapter.setListHasBackground(hasBackgroundImage());
        
        ListView lv = ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true);
        
        // Registering the list is what makes a long press open the Delete menu built in
        // onCreateContextMenu.
        registerForContextMenu(lv);
        
        // The first load passes false, so getData is used. Refreshes and deletions pass true, so
        // getFreshData is used.
        getMessages(false);
    }
	
	private void getMessages(boolean isFresh) {
		
        operationRunning(true);
		
		// "0" is the parent id that MessagesModel also uses to pick out root messages.
		serviceUrl = confMan.getMessagesUrl("0");
		
		if (isFresh)
			DataAccess.newInstance().getFreshData(serviceUrl, "Messages", this);
		
		else
			DataAccess.newInstance().getData(serviceUrl, "Messages", this);
	}
	
	private void operationRunning(boolean running) {
		// Before the first result the full-screen progress view is used; after it, the refresh
		// item shows progress in the action bar.
		if (initialized) {
			refreshListener.setRefreshProgressVisibility(running);
		} 
		else {
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
		}
		// The content view stays disabled for as long as a load or delete is running.
		findViewById(R.id.content).setEnabled(!running);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listAdapter.destroy();
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}
	
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		messagesModel = (MessagesModel)data;
		items = messagesModel.getRootMessages();
		
		// An empty list is handled like a failure: the adapter is cleared and the empty view is
		// shown.
		if (items.size() > 0) {
			handler.post(messagesReady);
		} 
		else {
			handler.post(error);
		}
	}
	
	private Runnable messagesReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			
			if (emptyView != null) 
				emptyView.setVisibility(View.GONE);
			
			operationRunning(false);
			// After this, operationRunning switches to the action-bar progress for later loads.
			initialized = true;
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			listAdapter.clearItems();
			showEmptyView();
			operationRunning(false);
			// The error path also sets initialized, so a refresh after a failed first load uses
			// the action-bar progress.
			initialized = true;
		}
	};
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Group 1, item id 5, order 5. The id 5 is what onContextItemSelected matches.
		menu.add(1, 5, 5, getString(R.string.delete));
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		switch (item.getItemId()) {
			case 5:
				deleteMessage(info.position);
				break;
		}
		
		// Returns false even after starting a delete.
		return false;
	}
	
	private void showEmptyView() {

		// The views are looked up and styled only the first time; later calls only make the view
		// visible again.
		if (emptyView == null) {
			emptyView = (RelativeLayout)findViewById(R.id.container);

			int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);

			TextView emptyTitle = (TextView)findViewById(R.id.title);
			emptyTitle.setText(getString(R.string.no_messages));
			emptyTitle.setTextColor(altColor);

			TextView emptyBody = (TextView)findViewById(R.id.body);
			emptyBody.setText(getString(R.string.no_messages_body));
			emptyBody.setTextColor(altColor);

			((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.mailing);
		}

		emptyView.setVisibility(View.VISIBLE);
	}
	
	private void deleteMessage(final int position) {
		// onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
		// thread, per AsyncTask.
		new AsyncTask<Void, Void, String> () {

			@Override
			protected void onPreExecute() {
				operationRunning(true);
			}

			@Override
			protected String doInBackground(Void... params) {
				// the list shows only root messages, so the position indexes those
				String url = confMan.getMessagesDeleteUrl(items.get(position).getValue(R.string.K_ID));
				HttpClient httpClient = HttpClient.get();
				// The response string is returned but onPostExecute does not read it.
				return httpClient.makeHttpGetRequestGetString(url);
			}

			@Override
			protected void onPostExecute(String result) {
				// Reloads fresh data whatever the delete response was, so the list reflects the
				// server.
				getMessages(true);
			}
		}.execute();
	}
	
	private class RefreshListener extends MoroActionListener {

		private RelativeLayout progressView;
		private com.actionbarsherlock.view.MenuItem menuItem;
		
		RefreshListener() {
			super(Messages.this);
		}
		
		public void setMenuItem(com.actionbarsherlock.view.MenuItem menuItem) {
			this.menuItem = menuItem;
			// The progress layout is inflated once for each menu item that is set, and reused on
			// every toggle.
			progressView = (RelativeLayout)LayoutInflater.from(Messages.this).inflate(R.layout.progress_action_bar, null);
		}
		
		/**
		 * Does nothing until setMenuItem has run. The click listener captures visible: while
		 * progress is shown, a click only logs; otherwise it calls execute to reload.
		 */
		void setRefreshProgressVisibility(final boolean visible) {
			
			if (menuItem != null) {
				menuItem.setActionView(visible ? progressView : null);
				menuItem.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
						if (!visible) {
							execute();
							return true;
						}
						Log.e(TAG, "golly");
						return true;
					}
				});
				menuItem.setEnabled(true);
			}
		}
		
		@Override
		public void execute() {
			getMessages(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// A new listener is built each time the options menu is created, replacing the one
		// operationRunning uses.
		refreshListener = new RefreshListener();
		
		MoroMenuItem item = new MoroMenuItem(
				getString(R.string.refresh), 
				MenuHelper.getResId("ab_refresh_icon"), 
				refreshListener);

		menuHelper.addMenuOption(menu, item);
		
		refreshListener.setMenuItem(item.getMenuItem());

		return super.onCreateOptionsMenu(menu);
	}
}
