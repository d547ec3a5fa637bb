/*
 * Shows one paged list of fan-wall comments inside a parent activity whose own parent is a
 * FanWall. onCreate wires the listeners and footer, lets the subclass build the list, then starts
 * getComments. That builds a URL from the page number in arg and asks DataAccess for data, and
 * onDataReady or onDataError posts a handler runnable. commentsReady hands the rows to the adapter
 * and decides whether the More footer shows; error reveals the empty view. The shared fields arg,
 * pageCount and sortingType carry paging state between these steps.
 */
package com.zalralor.app_1588.fanwall;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnDeleteCommentClickListener;
import com.zalralor.useractions.OnFlagCommentClickListener;
import com.zalralor.useractions.OnUserActionCommentDelete;
import com.zalralor.views.MoroButton;

import java.util.ArrayList;
import java.util.List;

public abstract class FanWallListAbstract extends AbstractListActivity implements OnUserActionCommentDelete {
	
	public static final String TAG_FANWALL_LIST_ABS = FanWallListAbstract.class.getName();
	
	public static final int DIALOG_IMAGE_PREVIEW = 101;
	
	private OnFlagCommentClickListener flagListener;
	private OnDeleteCommentClickListener deleteListener;
	private int sortingType = 1;
	
	protected RelativeLayout footerView;
	private RelativeLayout emptyView, progress;
	private MoroButton more;
	
	/**
	 * Page requested next, starting at 1; set to -1 when sorting by location so the URL carries -1
	 * instead of a page.
	 */
	private int arg = 1;
	/**
	 * Zero means the page count is unknown; onDataReady fills it from the first response and a
	 * fresh load resets it.
	 */
	private int pageCount = 0;
	
	protected FanWallListAdapterAbstract listAdapter;

	private List<DataRow> comments = new ArrayList<DataRow>();
	
	
	private FanWall fanWall; // i.e. FanWallListAbstract's grandparent
	

	private Runnable commentsReady = new Runnable() {
		@Override
		public void run() {
			listAdapter.setComments(comments, arg);
			// More stays hidden for location sort, a single page, the last page, or once the
			// adapter holds 1000 rows; e.g. arg 3 with pageCount 3 hides it.
			boolean more = !(sortingType==-1 || pageCount==1 || arg==pageCount || listAdapter.getCount()>=1000);
			showMoreButton(more);
			operationRunning(false);
			requestAd();
			// Once set, onResume re-posts this runnable and operationRunning stops toggling the
			// large progress view.
			initialized = true;
		}
	};


	private Runnable error = new Runnable() {
		@Override
		public void run() {
			operationRunning(false);
			// comments is null after onDestroy, and the empty view appears only if nothing is
			// held.
			if( comments != null && comments.isEmpty() ) {
				showEmptyView();
			}
		}
	};


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_empty_view);

		sortingType = extras.getInt(IntentExtras.get("sortingType"));
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		
		// fanWall must be set before operationRunning runs, since that method does nothing while
		// fanWall is null.
		fanWall = (FanWall)getParent().getParent();

		flagListener = new OnFlagCommentClickListener(getParent(), "0");
		deleteListener = new OnDeleteCommentClickListener(getParent(), "0", this);
		commentListener = new OnCommentClickListener(getParent(), "0", "0", "fanwall", (FanWall)getParent().getParent() );
		
		
		createFooterView();
		createList();
		// The subclass's createList must assign listAdapter, because it is used straight after.
		listAdapter.setListHasBackground(hasBackgroundImage());
		listAdapter.setBitmapManager(((FanWallActivity)getParent()).getBitmapManager());
		registerForContextMenu(getListView());
		initAdNetwork();
		getComments(false);

	}
	
	
	public void getComments(boolean fresh) {
		
		hideEmptyView();
		
		operationRunning(true);
		
		// sorting type -1: by location, 1: most recent first
		if( sortingType == -1 ) {
			arg = -1;
		}
		
		// A fresh load goes back to page 1 for recent sort and clears pageCount so it is computed
		// again; this activity is passed as the receiver in both branches.
		if( fresh ) {
			if( sortingType == 1 ) {
				arg = 1;
			}
			pageCount = 0;
			DataAccess.newInstance().getFreshData(getUrl(), "FanWall", this, null);
		} else {
			DataAccess.newInstance().getData(getUrl(), "FanWall", this);
		}
	}
	
	
	private String getUrl() {
		String commentsCompId = confMan.getAppId();
		// A category id other than empty or "0" replaces the app id; the URL is also kept in
		// serviceUrl.
		if(!Utils.isEmpty(categoryId) && !categoryId.equals("0")) {
			commentsCompId = categoryId;
		}
		
		serviceUrl = confMan.getCommentsUrl("fanwall", commentsCompId, "0", arg);

		return serviceUrl;
	}
	
	
	private void showEmptyView() {
		// The empty view is set up only on first display; its button runs FanWall's post-comment
		// listener.
		if( emptyView == null ) {
			emptyView = (RelativeLayout) findViewById( R.id.container );
			
			final int altTextColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			
			TextView tv = (TextView) findViewById( R.id.title );
			tv.setText( getString( R.string.empty_fanwall_title ) );
			tv.setTextColor(altTextColor);
			
			tv = (TextView) findViewById( R.id.body );
			tv.setText( getString( R.string.empty_fanwall_body ) );
			tv.setTextColor(altTextColor);
			
			ImageView imageView = ( ImageView ) findViewById( R.id.icon );
			imageView.setImageResource(R.drawable.fanwall_icon_light);
			
			MoroButton button = ( MoroButton ) findViewById( R.id.btn );
			button.setText(R.string.post_comment);
			button.setVisibility( View.VISIBLE );
			button.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fanWall.getCommentClickListener().execute();
				}
			} );
		}
		
		emptyView.setVisibility( View.VISIBLE );
	}
	
	
	private void hideEmptyView() {
		if( emptyView != null ) {
			emptyView.setVisibility( View.GONE );
		}
	}
	
	
	private void createFooterView() {
		
		footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_more, null);
		more = (MoroButton) footerView.findViewById(R.id.footer_button);
	
		ViewBuilder.button(more, getString(R.string.more), new Runnable() {
			@Override
			public void run() {
				// Taps on the last page are ignored; otherwise the next page is loaded.
				if( arg != pageCount ) {
					arg++;
					getComments(false);
				}
			}
		});
	}
	
	
	private void operationRunning(boolean running) {
		
		if( fanWall != null ) {
			fanWall.setRefreshProgressVisibility(running);
			// The large progress view is driven only until the first successful load; after that
			// only the FanWall refresh indicator and the More button react.
			if( !initialized ) {
				progress.setVisibility(running ? View.VISIBLE : View.GONE);
			}
			more.setEnabled(!running);
		}
	}
	
	protected abstract void createList();
	
	
    @Override
	public boolean hasBackgroundImage() {
		return fanWall.hasBackgroundImage();
	}
    
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    DataRow row = (DataRow) listAdapter.getItem(info.position);
	    String currentUserId = prefMan.getString("userId", "");
	    // item ids: 4 flag, 5 delete, 8 reply
	    if (currentUserId.equals(row.getValue(R.string.K_USER_ID))) {
	    	
			menu.add(0, 5, 5, getString(R.string.delete));
	    
		} else {
			
			menu.add(0, 4, 4, getString(R.string.flag));
		}
		menu.add(0, 8, 8, getString(R.string.reply));
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		DataRow row = (DataRow) listAdapter.getItem(info.position);
		
		switch( item.getItemId() ) {
		
		case 4:
			flagListener.execute(row.getValue(R.string.K_ID));
			break;
			
		case 5:
			deleteListener.execute(row.getValue(R.string.K_ID));
			break;

		case 8:
			// Reply threads under the chosen comment's id and opens against its item id.
			commentListener.setParentId(row.getValue(R.string.K_ID));
			commentListener.execute(row.getValue(R.string.K_ITEM_ID));
			break;

		}
		
		return false;
	}
	
	
	@Override
	public void onCommentDeletedSuccessfully() {
		// After a delete the list reloads from page 1 with paging reset.
		getComments(true);
	}
	
	
	@Override
	protected void onResume() {
		
		fanWall.setActiveSubActivity(this);
		if( initialized ) {
			// Re-posting pushes the held comments back into the adapter after a resume; onPause
			// removes any pending post.
			handler.post(commentsReady);
		}
		
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		FanWallActivity activity = (FanWallActivity)getParent();
        activity.getBitmapManager().cancelAllTasks();
        handler.removeCallbacks(commentsReady);
	}
	
	
	@Override
	protected void onDestroy() {
		
		comments.clear();
		// A null list makes a late onDataReady return early.
		comments = null;
		listAdapter.clearItems();
		listAdapter.destroy();
		fanWall = null;
		
		super.onDestroy();
	}

	
	@Override
	public void onDataError( Exception e ) {
		handler.post(error);
	}

	
	@Override
	public void onDataReady( Object data ) {
		
		CommentsModel commentModel = (CommentsModel)data;
		if( comments == null ) {
			return;
		}
		
		if( pageCount == 0 ) {
			// Ceiling division with the first response's size as page size: total 45 and 20 rows
			// gives (45+19)/20 = 3.
			pageCount = (commentModel.getTotal() + commentModel.getData().size() - 1) / commentModel.getData().size();
		}

		comments.clear();
		comments.addAll(commentModel.getData());
		
		// On any page but the last the final row is dropped; with location sort arg is -1, so it
		// is always dropped there.
		if( arg != pageCount ) {
			comments.remove(comments.size() - 1);
		}
		
		// If trimming leaves nothing, the error path runs and shows the empty view.
		if( comments.isEmpty() ) {
			handler.post(error);
		} else {
			handler.post(commentsReady);
		}
	}
	
	
	private void showMoreButton(boolean show) {
		if (show) {
			// Shown footer gets 8 on the sides and bottom and 12 on top, passed through Utils.pix;
			// hidden footer loses its padding too.
			int p1 = 8;
			int p2 = 12;
			p1 = Utils.pix(p1);
			p2 = Utils.pix(p2);
			footerView.setPadding(p1, p2, p1, p1);
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setPadding(0, 0, 0, 0);
			footerView.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected String getShareType() {
		return "comment";
	}

}
