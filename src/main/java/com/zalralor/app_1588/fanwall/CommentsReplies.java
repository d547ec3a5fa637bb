/*
 * Shows the replies to one comment as a list with a header holding the parent comment and a footer
 * "more" button. onCreate reads the item id, comment id and type from the extras, builds the
 * header, footer, list and reply button in that order, then calls getReplies. DataAccess calls
 * back onDataReady with a CommentsModel, which sets the page count, replaces or extends replies,
 * and posts repliesReady to the handler to fill the views. The "more" button loads the next page
 * and appends it. After a reply is posted, the list reloads fresh from page 1. List positions are
 * shifted by one because the header view takes position 0, so every lookup into replies subtracts
 * one.
 */
package com.zalralor.app_1588.fanwall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.Vals;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnFlagCommentClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentsReplies extends AbstractListActivityII {

	public static final String TAG = CommentsReplies.class.getName();
	
	/**
	 * One-based page number passed into the comments URL; reset to 1 by fresh loads.
	 */
	private int currPage = 1;
	private int rowsCount = 0;
	private int pageCount = 0;
	
	private RelativeLayout headerView;
	private RelativeLayout progress;
	private ThreadedImageView avatarImageView;
	private ThreadedImageView thumbImageView;
	private RelativeLayout footerView;
	private MoroButton more;
	private MoroButton replyBtn;
	
	private CommentsListAdapter listAdapter;
	
	private String contentId;
	private String parentCommentId;
	
	/**
	 * Holds the replies from every page loaded so far; it is cleared only when page 1 arrives, and
	 * list position p maps to index p - 1.
	 */
	private List<DataRow> replies = new ArrayList<DataRow>();
	
	private CommentsModel model;
	private DataRow parentComment;
	
	private OnFlagCommentClickListener flagClickListener;
	private MediaPlayerLayout mediaPlayer;
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.comment_replies);
        
        // showComments writes these same extras, so tapping a reply opens a nested instance of
        // this screen.
        contentId = extras.getString(IntentExtras.get("itemId"));
        parentCommentId = extras.getString(IntentExtras.get("commentId"));
        commentType = extras.getString(IntentExtras.get("comment_type"));
        contextMenuEnabled = true;
        
        // Falls back to "fanwall" before buildUrl uses the type.
        if (Utils.isEmpty(commentType)) {
        	commentType = "fanwall";
        }
        // The guard skips this when no share listener exists yet; this class creates one in
        // onCreateOptionsMenu.
        if (shareListener != null) {
            shareListener.setItemId(contentId);
        }
        
        configActionBar(getString(R.string.replies));
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        
        // createList attaches headerView and footerView, so both must be built first; getReplies
        // comes last because it shows progress and its callback fills these views.
        createHeader();
        createMoreFooter();
        createList();
        createReplyButton();
        initAdNetwork();
        getReplies(false);
    }
	
	
	/**
	 * A fresh load first resets currPage to 1, so onDataReady clears the old replies instead of
	 * appending to them.
	 */
	private void getReplies(boolean isFresh) {
		
        progress.setVisibility(View.VISIBLE);
		
		if (isFresh) {
			currPage = 1;
            DataAccess.newInstance().getFreshData(buildUrl(), "CommentsReplies", this, null);
		} else {
            DataAccess.newInstance().getData(buildUrl(), "CommentsReplies", this);
		}
	}
	
	
    private String buildUrl() {
    	
    	// Also stores the URL in serviceUrl as a side effect.
    	serviceUrl = confMan.getCommentsUrl(commentType, contentId, parentCommentId, currPage);
		
		return serviceUrl;
	}
	

	private void createHeader() {
		
		headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.comment_replies_header, null);
		headerView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		
		avatarImageView = (ThreadedImageView) headerView.findViewById(R.id.avatar);
		avatarImageView.init(null, null, Vals.PIX_MEDIUM, Vals.PIX_MEDIUM, false);
		
		thumbImageView = (ThreadedImageView) headerView.findViewById(R.id.thumbnail);
		thumbImageView.init(3, -1, Vals.PIX_MEDIUM, Vals.PIX_MEDIUM, false);
	}
	
	
	private void createMoreFooter() {
		
		// Encapsulate the button in a RelativeLayout for more button alignment options
		footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_more, null);
		footerView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		// Setup the "more" button		
		more = (MoroButton) footerView.findViewById(R.id.footer_button);
		ViewBuilder.button(more, getString(R.string.more), new Runnable() {
			
			public void run() {
				// The page is incremented before the request, and because currPage is no longer 1,
				// onDataReady appends the results.
				currPage++;
				getReplies(false);
			}
		});
		// The footer stays collapsed until repliesReady decides whether more pages exist.
		showMoreButton(false);
	}
	
	
   private void createList() {
		
		listAdapter = new CommentsListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		
		ListView lv = getListView();
		// The header is position 0 and the footer follows the last reply, which is why the context
		// menu and click handlers check 0 < position <= replies.size().
		lv.addHeaderView(headerView, null, true);
		lv.addFooterView(footerView, null, true);
		// lv is replaced by the view that ViewBuilder returns, and that view is the one registered
		// for the context menu.
		lv = ViewBuilder.listView(getListView(), listAdapter, this, hasBackgroundImage(), false);
        registerForContextMenu(lv);
   }
   
   
    private void createReplyButton() {
		
		replyBtn = (MoroButton) findViewById(R.id.reply_btn);
		ViewBuilder.button(replyBtn, getString(R.string.post_reply), new Runnable() {
			
			public void run() {
				if (Utils.isNetworkUp()) {
					// Resets the parent to this screen's comment, because the context-menu reply
					// may have set it to the id of a listed reply.
					commentListener.setParentId(parentCommentId);
					commentListener.execute(contentId);
				} else {
					MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				}
			}
		});
	}
	

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	
	@Override
	public void onDataReady(Object data) {
		
		this.model = (CommentsModel) data;
		this.rowsCount = model.getTotal(); 
		// Ceiling division at 30 per page: a total of 61 gives (61 + 29) / 30 = 3 pages, and a
		// total of 0 gives 0.
		pageCount = (rowsCount + 29) / 30;
		if (pageCount == 0 && rowsCount != 0) {
			pageCount = 1;
		}
		
		// Page 1 replaces the list; any later page is appended to it.
		if (currPage == 1) {
			replies.clear();
		}
		
		replies.addAll(model.getData());
		// Taken again on every page load; when it is null, repliesReady leaves the header as it
		// was.
		parentComment = model.getParentComment();
		handler.post(repliesReady);
	}
	
	
	private void showMoreButton(boolean show) {
		
		// Padding of 8 and 12 is converted through Utils.pix; a hidden footer gets zero padding so
		// it takes no space.
		if (show) {
			int rest = Utils.pix(8);
			int top = Utils.pix(12);
			footerView.setPadding(rest, top, rest, rest);
			more.setVisibility(View.VISIBLE);
		} else {
			footerView.setPadding(0, 0, 0, 0);
			more.setVisibility(View.GONE);
		}
	}
	
	
	private Runnable repliesReady = new Runnable() {
		
		public void run() {
			
			boolean showMore = false;
			
			if (parentComment != null) {
				
				String avatarUrl = parentComment.getValue(R.string.K_PROFILE_IMAGE);
				avatarImageView.setImageUrl(avatarUrl);
				
				// The avatar listener receives the device id and nickname values as its two
				// profile arguments.
				String userId = parentComment.getValue(R.string.K_DEVICE_ID);
				String twitterProfileId = parentComment.getValue(R.string.K_NICKNAME);
				avatarImageView.setOnClickListener(new OnAvatarClickListener(CommentsReplies.this, 
						userId, twitterProfileId));
				
				String thumbUrl = parentComment.getValue(R.string.K_THUMBNAIL);
				// An empty thumbnail URL hides the thumbnail view and sets no click listener on
				// it.
				if (!Utils.isEmpty(thumbUrl)) {
					thumbImageView.setImageUrl(thumbUrl);
					thumbImageView.setVisibility(View.VISIBLE);
					thumbImageView.setOnClickListener(new OnThumbnailClickListener());
				} else {
					thumbImageView.setVisibility(View.GONE);
				}
				
				TextView commentBody = (TextView) headerView.findViewById(R.id.comment);
		        ViewBuilder.RtlText(ViewBuilder.bodyText(commentBody, parentComment.getValue(R.string.K_BODY)));
		        // Links are added after the body text is set, since Linkify works on the
		        // TextView's current text.
		        Linkify.addLinks(commentBody, Linkify.ALL);
				
				ViewBuilder.RtlText(ViewBuilder.titleText((TextView) headerView.findViewById(R.id.nickname), 
				                             parentComment.getValue(R.string.K_NICKNAME)));
				
				ViewBuilder.RtlText(ViewBuilder.timeAgoText((TextView) headerView.findViewById(R.id.timeago), 
				                                DateUtil.getTimeElapsed(parentComment.getValue(R.string.K_CREATED))));
			}
			listAdapter.setItems(replies, commentType);
			progress.setVisibility(View.GONE);
			
			// checkForReplies may hide the footer when the list is empty; the showMoreButton call
			// below runs afterwards and sets the footer's final state.
			checkForReplies();
			
			// Example: with 3 pages, the button shows on pages 1 and 2 and hides on page 3; it
			// also hides once the adapter holds 1000 items.
			if (pageCount > 1 && currPage != pageCount && listAdapter.getCount() < 1000) {
				showMore = true;
			}
			
			showMoreButton(showMore);
			requestAd();
			initialized = true;
		}
	};
	
	
	private Runnable error = new Runnable() {
		
		// On error, the current list is kept, the spinner is hidden, and the reply button is shown
		// if there are still no replies.
		public void run() {
			progress.setVisibility(View.GONE);
			checkForReplies();
		}
	};
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_COMMENTS_BG);
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();
        
        mediaPlayer.reattach();
    }
	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        mediaPlayer.reattach();
        listAdapter.destroy();
    }
	

	@Override
    protected String getShareType() {
		return "comment";
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The raw list position is forwarded, and showComments removes the header offset.
		showComments(position);
	}
	
	
	private class OnThumbnailClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			// Opens the parent comment's full-size image, using its body as the title and an empty
			// id.
			DataRow row = model.getParentComment();
			Intent intent = new Intent(context, ImageDetail.class);
			intent.putExtra(IntentExtras.get("thumbnail"), row.getValue(R.string.K_FULLSIZE));
			intent.putExtra(IntentExtras.get("id"), "");
			intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_BODY));
			intent.putExtra(IntentExtras.get("initiator"), "CommentsReplies");
			startActivity(intent);
		}
		
	}
	
	
    @Override
	public void onCommentPostedSuccessfully(String commentBody) {
		super.onCommentPostedSuccessfully(commentBody);
		// Reloads from page 1 through replyPosted one second after the post succeeds.
		handler.postDelayed(replyPosted, 1000L);
	}
    
    
    private Runnable replyPosted = new Runnable() {
		
		public void run() {
			getReplies(true);
		}
	};
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Position 0 is the header, positions past the replies belong to the footer
		if (info.position > 0 && info.position <= replies.size()) {
			// A new listener with placeholder ids replaces the current one; the reply item then
			// sets the real parent id before executing.
			commentListener = new OnCommentClickListener(
					this, "0", "0", commentType, this);
			
			menu.add(0, 4, 4, getString(R.string.flag));
			menu.add(0, 8, 8, getString(R.string.reply));
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
        contentId = extras.getString(IntentExtras.get("itemId"));
        parentCommentId = extras.getString(IntentExtras.get("commentId"));
        commentType = extras.getString(IntentExtras.get("comment_type"));
        
        // Flagging from the options menu targets the parent comment, while the context-menu flag
        // passes a reply's id instead.
        shareListener = new OnShareClickListener(this, contentId, getShareType()); 
        flagClickListener = new OnFlagCommentClickListener(this, parentCommentId);
        
    	MoroMenuItem flagMenuItem = new MoroMenuItem(getString(R.string.info), MenuHelper.getResId("ab_flag_icon"), flagClickListener);
        menuHelper.addMenuOption(menu, flagMenuItem);
        
        commentListener = new OnCommentClickListener(
        		this, contentId, parentCommentId, commentType, this);
    	
    	MoroMenuItem commentMenuItem = new MoroMenuItem(getString(R.string.comment), MenuHelper.getResId("ab_comment_icon"), commentListener);
        menuHelper.addMenuOption(menu, commentMenuItem);
        
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Subtracts one to skip the header; onCreateContextMenu only offers the menu for reply
		// rows, so the index stays in range.
		DataRow row = replies.get(info.position - 1);
		
		switch(item.getItemId()) {
		
		case 4:
			flagClickListener.execute(row.getValue(R.string.K_ID));
			break;
			
		case 8:
			commentListener.setParentId(row.getValue(R.string.K_ID));
			commentListener.execute(contentId);
			break;
		}
		
		return false;
	}
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Resets the parent id before every case, undoing any earlier context-menu reply target.
    	commentListener.setParentId(parentCommentId);
    	
        switch(requestCode) {
        
        // Code 117 uses the URI the listener kept itself, and 118 uses the URI in the returned
        // intent; both execute the comment listener even when no picture was obtained.
        case 117:
            Uri capturedImageURI = commentListener.getCapturedImageURI();
            if(resultCode == Activity.RESULT_OK && capturedImageURI != null) {
                commentListener.setUploadPictureUri(capturedImageURI);
            }
            commentListener.execute(contentId);
            break;
            
        case 118:
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                commentListener.setUploadPictureUri(data.getData());
            }
            commentListener.execute(contentId);
            break;
            
        case RequestCodes.COMMENT:
        	// Posting only resumes if the user is now logged in.
        	if (Utils.isLoggedIn()) {
        		commentListener.execute(contentId);
        	}
        	break;
        }
    }
	
	
	private void showComments(int position) {

		// Positions outside the reply rows, meaning the header or footer, do nothing.
		if (position > 0 && position <= replies.size()) {
			DataRow row = replies.get(position - 1);
			Intent intent = new Intent(context, CommentsReplies.class);
			// commentType is taken from the row only when the screen has none, and the value stays
			// on the field for later calls.
			if (Utils.isEmpty(commentType)) {
				commentType = row.getValue(R.string.K_COMMENT_TYPE);
			}
		    intent.putExtra(IntentExtras.get("comment_type"), commentType);
		    intent.putExtra(IntentExtras.get("commentId"), row.getValue(R.string.K_ID));
		    intent.putExtra(IntentExtras.get("itemId"), row.getValue(R.string.K_ITEM_ID));
		    startActivity(intent);
		}
	}
	
	
	private void checkForReplies() {
		
		// The reply button appears only when there are no replies and commenting is enabled, and
		// then the more button is hidden.
		if (replies.isEmpty() && confMan.isCommentingEnabled()) {
			replyBtn.setVisibility(View.VISIBLE);
			showMoreButton(false);
		} else {
			replyBtn.setVisibility(View.GONE);
		}
	}
}
