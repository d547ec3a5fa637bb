/*
 * Shared base for the two fan wall list adapters. It keeps the loaded comment rows in items and
 * appends one page of rows at a time. It turns taps into screens. A tap on a whole row
 * (onItemClick) and a tap on a comment bubble (through CommentBubbleRunnable) both go through
 * showComments, which starts CommentsReplies for that row. A tap on a thumbnail starts ImageDetail
 * with the full-size image and the body text. Subclasses supply getView and attach these listeners
 * to the row views they build.
 */
package com.zalralor.app_1588.fanwall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;

import java.util.List;

abstract class FanWallListAdapterAbstract extends AbstractListAdapter {

	@SuppressWarnings("unused")
	static final String TAG_FANWALL_LIST_ABS = FanWallListAdapterAbstract.class.getName();


	/**
	 * Computed once, when the adapter is constructed; subclasses read it to hide the comment
	 * control in each row they inflate.
	 */
	protected boolean commentDisabled = !confMan.isCommentingEnabled();
	
	//-------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------	

	FanWallListAdapterAbstract(Activity activity) {super(activity);}


	//-------------------------------------------------------------------
	// Setters
	//-------------------------------------------------------------------

	void setComments(List<DataRow> pItems, int page) 
	{
		// Page 1 replaces the list and any other page appends to it. For example, page 1 with 20
		// rows followed by page 2 with 20 rows leaves 40 items.
		if (page == 1) 
			items.clear();

		items.addAll(pItems);

		// Makes the attached ListView rebind its rows against the changed items.
		notifyDataSetChanged();
	}


	//-------------------------------------------------------------------
	// Listeners
	//-------------------------------------------------------------------	

	class CommentBubbleRunnable implements Runnable {

		/**
		 * Adapter index captured when the bubble is bound, so a later tap opens the comments of
		 * the row shown at that moment.
		 */
		private int position;


		//-------------------------------------------------------------------
		// Constructors
		//-------------------------------------------------------------------

		CommentBubbleRunnable(int position) {this.position = position;}


		//-------------------------------------------------------------------
		// Interface Implementations
		//-------------------------------------------------------------------

		@Override
		public void run() { showComments(position); }
	}

	class OnThumbnailClickListener implements View.OnClickListener {

		/**
		 * Index captured at bind time; it must still be a valid index of items when the tap
		 * arrives.
		 */
		private int position;

		//-------------------------------------------------------------------
		// Constructors
		//-------------------------------------------------------------------

		public OnThumbnailClickListener(int position) {this.position = position;}


		//-------------------------------------------------------------------
		// Interface Implementations
		//-------------------------------------------------------------------

		@Override
		public void onClick(View v) 
		{
			DataRow row = items.get(position);

			Intent intent = new Intent(App.get(), ImageDetail.class);
			// Passes the full-size image, not the small thumbnail that the row displays.
			intent.putExtra(IntentExtras.get("thumbnail"), 	row.getValue(R.string.K_FULLSIZE));
			intent.putExtra(IntentExtras.get("id"), 			"");
			intent.putExtra(IntentExtras.get("title"), 		row.getValue(R.string.K_BODY));
			intent.putExtra(IntentExtras.get("initiator"), 	"FanWall");
			activity.startActivity(intent);
		}
	}

	private void showComments(int position)
	{
		DataRow row = items.get(position);

		// Row taps and reply-bubble taps both end here, so they open the same replies screen for
		// the row's id and item id.
		Intent intent = new Intent(App.get(), CommentsReplies.class);
		intent.putExtra(IntentExtras.get("comment_type"), 	"fanwall");
		intent.putExtra(IntentExtras.get("commentId"), 		row.getValue(R.string.K_ID));
		intent.putExtra(IntentExtras.get("itemId"), 		row.getValue(R.string.K_ITEM_ID));
		activity.startActivity(intent);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {showComments(position);}
}
