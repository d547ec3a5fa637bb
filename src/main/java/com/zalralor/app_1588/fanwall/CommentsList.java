/*
 * Loads a paged list of comments, either for one item or for the current user's profile, and shows
 * them through CommentsListAdapter. getComments builds the service URL from currPage and asks
 * DataAccess for data. onDataReady and onDataError fill the shared comments list and post a
 * runnable that pushes it into the adapter, toggles the "more" footer and chooses between the post
 * button and the empty view. A context menu on each row offers flag or delete, plus reply outside
 * profile mode. After a post or delete the list is reloaded from page 1. A posted comment is also
 * reported through a ResultReceiver found in the arguments.
 */
package com.zalralor.app_1588.fanwall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.framework.AbstractDetailActivity;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.framework.AbstractTabActivityII;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnDeleteCommentClickListener;
import com.zalralor.useractions.OnFlagCommentClickListener;
import com.zalralor.useractions.OnUserActionCommentDelete;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class CommentsList extends AbstractListFragment 
		implements
			OnUserActionCommentPost,
			OnUserActionCommentDelete
{
	public static final String TAG = CommentsList.class.getName();
	
	private String itemId;
	private CommentsListAdapter listAdapter;
	/**
	 * Total comment count reported by the last response; drives pageCount.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	private MoroButton post;
	private boolean profileComments;
	private OnFlagCommentClickListener flagListener;
	private OnDeleteCommentClickListener  deleteListener;
	/**
	 * Rows from every loaded page, in load order. Page 1 responses replace the list and later
	 * pages append, so positions here match adapter positions.
	 */
	private List<DataRow> comments = new ArrayList<DataRow>();
	/**
	 * When the extras ask for it, the comment composer opens one second after creation.
	 */
	private boolean autoStartCommentPosting;	
	private RelativeLayout emptyView;
	
	/**
	 * Posted one second after a successful post so the list reloads from page 1.
	 */
	private Runnable refreshComments = new Runnable() {
		
		@Override
		public void run() {
			getComments(true);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		itemId = extras.getString(IntentExtras.get("guid"));
		commentType = extras.getString(IntentExtras.get("comment_type"));
		autoStartCommentPosting = extras.getBoolean(IntentExtras.get("autostartComment"));
		profileComments = extras.getBoolean(IntentExtras.get("profileComments"), false);
		
		flagListener = new OnFlagCommentClickListener(getActivity(), "0");
		deleteListener = new OnDeleteCommentClickListener(getActivity(), "0", this);
		// Reply and post actions share this listener. The reply case sets its parent id before
		// running it.
		commentListener = new OnCommentClickListener(getActivity(), itemId, "0", commentType, this);
		
		if(autoStartCommentPosting) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					commentListener.execute();
				}
			}, 1000);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// The fragment keeps this inflated view so showEmptyView and getComments can find child
		// views later.
		view = inflater.inflate(R.layout.comments, container, false);
		
		progress = (ProgressView) view.findViewById(R.id.progress_component_large);
		progress.setVisibility(View.GONE);
		
		// The footer must exist before onActivityCreated adds it to the list view.
		createMoreFooter();
		
		post = (MoroButton) view.findViewById(R.id.post_comment);
		ViewBuilder.button(post, getString(R.string.post_comment), postComment);
		
		return view;	
	}
	
	private Runnable postComment = new Runnable()
	{
		
		@Override
		public void run() {
			// Offline taps only show a toast and never start the comment action.
			if(Utils.isNetworkUp()) {
				commentListener.execute();
			}else{
				MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
			}
		}
	};
	
	@Override
	protected void onMorePressed() {
		// Moves to the next page. getComments(false) keeps currPage, so onDataReady appends
		// instead of replacing.
		currPage +=1;
		getComments(false);
	}

	private void showEmptyView() {
		// The empty view's children are looked up and styled once. Later calls only make it
		// visible.
		if(null == emptyView) {
			emptyView = (RelativeLayout) view.findViewById(R.id.container);
		
		
			int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(getString(R.string.no_comments));
			title.setTextColor(altColor);

			TextView body = (TextView) view.findViewById(R.id.body);
			body.setText(getString(R.string.no_comments_yet));
			body.setTextColor(altColor);
			
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.ab_comment_icon_light);
		}
		
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listAdapter = new CommentsListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
		
		lv = getListView();
		// The footer is added before ViewBuilder.listView sets the adapter, since addFooterView is
		// called ahead of setting an adapter.
		lv.addFooterView(footerView, null, true);
		lv.setFooterDividersEnabled(false);
		lv = ViewBuilder.listView(lv, listAdapter, this, hasBackgroundImage(), true);
		lv.setOnScrollListener(this);
		// Registers for the row context menu handled by onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(lv);

		getComments(false);	
	}
	
	public void getComments(boolean isFresh) {
		// Hides the post button and empty view while loading. checkForComments shows one of them
		// again once data or an error arrives.
		post.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		
		if(null != emptyView) emptyView.setVisibility(View.GONE);
		
		// A fresh load resets to page 1, which makes onDataReady clear the old rows.
		if(isFresh){
			currPage = 1;
			DataAccess.newInstance().getFreshData(buildUrl(), "Comments", this, null);
		}else{
			DataAccess.newInstance().getData(buildUrl(), "Comments", this);
		}
	}
	
	/**
	 * The URL always reflects currPage at call time and is also stored in serviceUrl.
	 */
	private String buildUrl() {
		if(profileComments) {
			serviceUrl =  confMan.getMyCommentsUrl(currPage);
		}else{
			serviceUrl =  confMan.getCommentsUrl(commentType, itemId, "0", currPage);
		}
		return serviceUrl;
	}

	@Override
	public void onDataError(Exception e) {
		// A failed first page leaves an empty list. A failed later page keeps the rows already
		// shown.
		if(currPage == 1) comments.clear();
		// The error runnable re-renders whatever rows are present, so the progress view is always
		// cleared.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {

		CommentsModel model = (CommentsModel) data;
		rowsCount = model.getTotal();
		// pages of 30 rows, rounded up
		pageCount = (rowsCount + 29)/30;
		// Example: a total of 61 gives (61 + 29) / 30 = 3 pages, and a total of 0 gives 0 pages.
		if(pageCount == 0 && rowsCount  != 0){
			pageCount = 1;
		}

		if(currPage == 1) comments.clear();
		comments.addAll(model.getData());
		
		// Adapter and view updates are posted to the handler rather than done inside the data
		// callback.
		handler.post(commentsReady);
	}
	
	
	private Runnable commentsReady = new Runnable() {
		
		@Override
		public void run() {

			listAdapter.setItems(comments, commentType);
			progress.setVisibility(View.GONE);
			checkForComments();
			
			// The "more" footer shows only when there are at least two pages, the current page is
			// not the last, and fewer than 1000 rows are loaded. Example: with 3 pages it shows on
			// pages 1 and 2 and hides on page 3.
			boolean moreSet = (pageCount>1 && (currPage!=pageCount) && (listAdapter.getCount() < 1000));
			showMoreButton(moreSet);
			initialized = true;
		}
	};
	
	private Runnable error = new Runnable(){
		@Override
		public void run() {
			listAdapter.setItems(comments, commentType);
			progress.setVisibility(View.GONE);
			checkForComments();
		}
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		showComments(pos);	
	}
	
	/**
	 * When the fragment has no comment type, the clicked row's type is written into the field and
	 * reused for later rows.
	 */
	private void showComments(int pos) {
		Intent intent = new Intent(context, CommentsReplies.class);
		DataRow row = comments.get(pos);
		if(Utils.isEmpty(commentType)){
			commentType = row.getValue(R.string.K_COMMENT_TYPE);
		}
		intent.putExtra(IntentExtras.get("comment_type"), commentType);
		intent.putExtra(IntentExtras.get("commentId"), row.getValue(R.string.K_ID));
		intent.putExtra(IntentExtras.get("itemId"), row.getValue(R.string.K_ITEM_ID));
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		DataRow row = comments.get(info.position);
		String userId = prefMan.getString("userId", "");

		// Delete is offered only when a stored user id exists and equals the row's author.
		// Everyone else gets flag. The ids 4, 5 and 8 must match the cases in
		// onContextItemSelected.
		if (!Utils.isEmpty(userId) && userId.equals(row.getValue(R.string.K_USER_ID))) {
			menu.add(Menu.NONE, 5, 5, getString(R.string.delete));
		} else {
			menu.add(Menu.NONE, 4, 4, getString(R.string.flag));
		}
		
		if(!profileComments) menu.add(Menu.NONE, 8, 8, getString(R.string.reply));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		// info.position indexes comments directly, which holds because the footer comes after all
		// rows.
		DataRow row = comments.get(info.position);
		String id = "0";
		switch(item.getItemId()){ 
		
			case 4: //flag
				flagListener.execute(row.getValue(R.string.K_ID));
			break;
			
			case 5: //delete
				deleteListener.execute(row.getValue(R.string.K_ID));
			break;
			
			case 8: //reply
				// Sets the parent id before running the action, so the comment is posted as a
				// reply to this row's comment on the row's own item.
				commentListener.setParentId(row.getValue(R.string.K_ID));
				id = row.getValue(R.string.K_ITEM_ID);
				commentListener.execute(id);
				break;
			
			default: 
			break;
			
		}
		return false;
	}
	
	private void checkForComments() {
		// if empty set empty layout
		if(comments.isEmpty()) {
			if(!profileComments && confMan.isCommentingEnabled()) {
				post.setVisibility(View.VISIBLE);
				showMoreButton(false);
			} else {
				showEmptyView();
			}
		} else {
			post.setVisibility(View.GONE);
		}
		initialized = true;
	}
	

	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		// Schedules the reload, then tells the hosting Comments activity, if it supplied a
		// receiver, so that activity can share the text.
		handler.postDelayed(refreshComments, 1000);
		if(extras.containsKey(IntentExtras.get("resultReceiver"))){
			ResultReceiver receiver = (ResultReceiver) extras.getParcelable(IntentExtras.get("resultReceiver")); 
			Bundle b = new Bundle();
			b.putString(IntentExtras.get("commentBody"), commentBody);
			receiver.send(ResultCodes.RESULT_COMMENT_POSTED, b);
		}
	}

	@Override
	public void onCommentDeletedSuccessfully() {
		getComments(true);
	}
	
	@Override
	public boolean hasBackgroundImage() {
		boolean hasBackground;
	
		// The extra is negated. A missing or false "hasBackground" falls to the fragment's base
		// check. A true value asks the hosting activity when it is one of the four framework
		// types.
		hasBackground = !extras.getBoolean(IntentExtras.get("hasBackground"), false);
		if(hasBackground) {
			hasBackground = super.hasBackgroundImage();
		}else{
			Activity a = getActivity();
			if(a instanceof AbstractActivity){
				return ((AbstractActivity) a).hasBackgroundImage();
			}else if(a instanceof AbstractDetailActivity){
				return ((AbstractDetailActivity) a).hasBackgroundImage();
			}else if(a instanceof AbstractListActivity){
				return ((AbstractListActivity) a).hasBackgroundImage();
			}else if(a instanceof AbstractTabActivityII){
				return ((AbstractTabActivityII) a).hasBackgroundImage();
			}else{
				hasBackground = super.hasBackgroundImage();
			}
		}
	
	return hasBackground;
}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_COMMENTS_BG);
	}

	@Override
	protected String getShareType() {
		return "comment";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-renders the cached rows on return, without a new request, once a first load has
		// finished.
		if(initialized){
			handler.post(commentsReady);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is released here, after the base class's onDestroy.
		listAdapter.destroy();
	}
}
