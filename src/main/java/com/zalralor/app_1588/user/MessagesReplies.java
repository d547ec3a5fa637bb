/*
 * Lists every message returned for one parent id, taken from the intent's "parentId" extra, using
 * the shared adapter in replies mode. It also offers posting a reply and deleting a message.
 * getMessages loads "MessagesReplies" through DataAccess, and the callbacks post messagesReady or
 * error through handler. The list shows messagesModel.getData(), the full parsed list rather than
 * only root messages, so context-menu positions index that list. A delete runs on a ThreadFactory
 * thread and posts messageDeleted, which reloads fresh data; a successful reply post reloads the
 * same way.
 */
package com.zalralor.app_1588.user;

import android.os.Bundle;
import android.view.ContextMenu;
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
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnMessageClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;

public class MessagesReplies extends AbstractListActivityII implements OnUserActionCommentPost {

	public static final String TAG = MessagesReplies.class.getName();
	
	private MessagesListAdapter listAdapter;
	
	private RelativeLayout emptyView;
	
	private RelativeLayout progress;
	
	private MessagesModel messagesModel;
	
	private OnMessageClickListener messageClickListener;
	
	private String userId;
	
	private String parentId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate so the flag is already in place while the base activity's
		// onCreate runs.
		needsFeatureProgress = true;
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_empty_view);
        
        configActionBar(getString(R.string.messages));
        
        // extras comes from the base activity. The same two extras are read again in
        // onCreateOptionsMenu.
        userId = extras.getString(IntentExtras.get("userId"));
        
        parentId = extras.getString(IntentExtras.get("parentId"));
        
        ViewBuilder.windowBackground(findViewById(R.id.content));
        
        super.initBackground();
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        
        listAdapter = new MessagesListAdapter(this);
        
        listAdapter.setListHasBackground(hasBackgroundImage());
        // Replies mode hides the reply bubbles and makes row clicks do nothing.
        listAdapter.setIsReplies(true);
        
        ListView lv = ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true);
        
        registerForContextMenu(lv);
        
        getMessages(false);
    }
	
	private void getMessages(boolean isFresh) {
		
		// Hides a previously shown empty view so it does not stay over the reloaded list.
		if (emptyView != null) 
			emptyView.setVisibility(View.GONE);
			
		
		
        operationRunning(true);
		
		serviceUrl = confMan.getMessagesUrl(parentId);
		
		if (isFresh)
			DataAccess.newInstance().getFreshData(serviceUrl, "MessagesReplies", this);
		
		else
			DataAccess.newInstance().getData(serviceUrl, "MessagesReplies", this);
	}
	
	private void operationRunning(boolean running) {
		if (initialized) {
			// After the first successful load, progress moves to the window's indeterminate
			// progress indicator.
			setProgressBarIndeterminateVisibility(running);
		} 
		else {
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
		}
		findViewById(R.id.window_container).setEnabled(!running);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		messagesModel = (MessagesModel)data;
		// The data is not checked for emptiness, so an empty result shows an empty list, not the
		// empty view.
		handler.post(messagesReady);
	}
	
	private Runnable messagesReady = new Runnable() {
		public void run() {
			listAdapter.setItems(messagesModel.getData());
			operationRunning(false);
			initialized = true;
		}
	};
	
	/**
	 * This path does not set initialized, so after a failure the next load shows the large
	 * progress view again.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			listAdapter.clearItems();
			showEmptyView();
			operationRunning(false);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listAdapter.destroy();
	}

	@Override
	public void onCommentPostedSuccessfully(String messageBody) {
		getMessages(true);
	}
	
	private void showEmptyView() {
		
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
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		userId = extras.getString(IntentExtras.get("userId"));
        parentId = extras.getString(IntentExtras.get("parentId"));
		
		// The activity is passed as the OnUserActionCommentPost callback, which is how
		// onCommentPostedSuccessfully gets called.
		messageClickListener = new OnMessageClickListener(this, userId, parentId, this);
		
		MoroMenuItem moroMenuItem = new MoroMenuItem(
				getString(R.string.comment), 
				MenuHelper.getResId("ab_reply_icon"), 
				messageClickListener);

		menuHelper.addMenuOption(menu, moroMenuItem);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(1, 5, 5, getString(R.string.delete));
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		switch (item.getItemId()) {
			case 5:
				// info.position indexes messagesModel.getData(), the same list handed to the
				// adapter, and the row's id is sent for deletion.
				deleteMessage(messagesModel.getData().get(info.position).getValue(R.string.K_ID));
				break;
		}
		
		return false;
	}
	
	private void deleteMessage(final String messageId) {
		operationRunning(true);
		
		// The thread is named from TAG plus "->deleteMessage()".
		Thread t = ThreadFactory.newThread(new Runnable() {
			
			@Override
			public void run() {
				String url = confMan.getMessagesDeleteUrl(messageId);
				HttpClient httpClient = HttpClient.get();
				// The response is ignored, and messageDeleted is posted after the request returns,
				// whatever its result.
				httpClient.makeHttpGetRequestGetString(url);
				
				handler.post(messageDeleted);
			}
		}, Strings.build(TAG, "->", "deleteMessage()"));
		
		t.start();
	}
	
	private Runnable messageDeleted = new Runnable () {
		
		public void run() {
			// Always reloads fresh data, so the removed message disappears from the list.
			getMessages(true);
		};
	};
}
