/*
 * Hosts the comment list for one item, or for the user's own comments when profileComments is set,
 * inside a screen with a media player bar. onCreate reads the item id, comment type and flags from
 * the extras, adds a ResultReceiver to those extras and hands them to a CommentsList fragment.
 * When the fragment reports a posted comment through that receiver or through
 * onCommentPostedSuccessfully, the activity shares the comment body and refreshes the fragment one
 * second later. The options menu's comment action creates the OnCommentClickListener that
 * onActivityResult later resumes.
 */
package com.zalralor.app_1588.fanwall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;

public class Comments extends AbstractActivityII implements 
		OnUserActionCommentPost {
	
	public static final String TAG = Comments.class.getName();

	private String commentType;
	private String itemId;
	private MediaPlayerLayout mediaPlayer;
	private CommentsList fragment;
	private boolean profileComments;
	private OnShareClickListener shareClickListener;
	private OnCommentClickListener commentClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comments_layout);	
	
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		// These three values come from the same extras the fragment receives, so both sides agree
		// on item, type and profile mode.
		commentType = extras.getString(IntentExtras.get("comment_type"));
		itemId = extras.getString(IntentExtras.get("guid"));
		profileComments = extras.getBoolean(IntentExtras.get("profileComments"), false);
		
		// Falls back to the generic comments title when the launching intent supplied none.
		title = Utils.isEmpty(title) ? getString(R.string.comments) : title;
		
		configActionBar();	
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground(); //custom background
		
		// The receiver must go into extras before setArguments so the fragment can find it. With a
		// null Handler, onReceiveResult runs on the thread that calls send. It only shares when
		// the body is non-empty and the code is RESULT_COMMENT_POSTED.
		extras.putParcelable(IntentExtras.get("resultReceiver"), new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				String commentBody = resultData.getString(IntentExtras.get("commentBody"));
				if(!Utils.isEmpty(commentBody)) {
					if(ResultCodes.RESULT_COMMENT_POSTED == resultCode) {
						shareClickListener.shareComment(commentBody);
					}
				}
			}
		});
		fragment = new CommentsList();
		fragment.setArguments(extras);
		
		getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.list_container, fragment)
			.commit();
		// A comment body already present in the launch extras is shared at once, and the list is
		// reloaded one second later.
		String commentBody = extras.getString(IntentExtras.get("commentBody"));
		shareClickListener = new OnShareClickListener(this, itemId, "comment");
		if(!Utils.isEmpty(commentBody)) {
			shareClickListener.shareComment(commentBody);
			handler.postDelayed(commentPosted, 1000);
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_COMMENTS_BG);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Profile comment lists get no comment action, so commentClickListener stays unset in that
		// mode.
		if(!profileComments) {
			// Re-read from extras so the listener is built from the values the screen was launched
			// with.
			itemId = extras.getString(IntentExtras.get("guid"));
			commentType = extras.getString(IntentExtras.get("comment_type"));
			menu.clear();
			commentClickListener = new OnCommentClickListener(this, itemId, "0", commentType, this);
			MoroMenuItem moroMenuItem= new MoroMenuItem(getString(R.string.comment), 
								MenuHelper.getResId("ab_comment_icon"),
								commentClickListener);
			menuHelper.addMenuOption(menu, moroMenuItem);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Called after super.onDestroy so the player releases its resources as the activity goes
		// away.
		mediaPlayer.cleanup();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}
	 
	/**
	 * Request codes 117 and 118 both run the pending comment action whether or not a picture came
	 * back. A URI is attached only on RESULT_OK with a non-null value.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {
			case 117:
				Uri capturedImageURI = commentClickListener.getCapturedImageURI();
				
				if(resultCode == Activity.RESULT_OK && capturedImageURI != null) {
					commentClickListener.setUploadPictureUri(capturedImageURI);
				}
		
				commentClickListener.execute();
				break;
			case 118:
				if(resultCode == Activity.RESULT_OK && data!=null && data.getData() != null) {
				   commentClickListener.setUploadPictureUri(data.getData());
				}
				commentClickListener.execute();
				break;
				
			// After the login flow returns, the comment action resumes only if the user is now
			// logged in.
			case RequestCodes.COMMENT:
				if(Utils.isLoggedIn()){
					commentClickListener.execute();
				}
				break;
				
			default :
				break;
		}	
	}

	/**
	 * Reloads the fragment's list from page 1.
	 */
	private Runnable commentPosted = new Runnable() {
		
		@Override
		public void run() {
			fragment.getComments(true);
		}
	};
	
	/**
	 * Shares the posted text first, then schedules the same delayed refresh used in onCreate.
	 */
	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		shareClickListener.shareComment(commentBody);
		handler.postDelayed(commentPosted , 1000);
	}
	
}
