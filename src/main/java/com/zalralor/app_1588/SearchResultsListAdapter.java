/*
 * Builds each search-result row from three parts: an avatar loaded in the background by a
 * BitmapManager at medium avatar size, the body text, and an icon chosen from the row's type. Rows
 * are reused through a ViewHolder kept in the view's tag. makeView builds and tags new rows, and
 * getView fills them in. After the first successful load, an "avatarRetrieved" flag is written
 * into the DataRow, so a reused row showing that item does not reset to the spinner.
 */
package com.zalralor.app_1588;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

class SearchResultsListAdapter extends AbstractListAdapter {
	static final String TAG = SearchResultsListAdapter.class.getName();
	
	SearchResultsListAdapter(final Activity activity) {
		super(activity);
		
		// One bitmap manager per adapter instance, named after this class.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}
	
	@Override
	public View getView(final int position, View row, final ViewGroup parent) {
		final DataRow item = items.get(position);
		
		// Rows whose avatar already loaded once skip the progress indicator on reuse
		final boolean avatarRetrieved = Utils.isTrue(item.getValue("avatarRetrieved"));
		ViewHolder vh;
		if (row == null) {
			vh = new ViewHolder();
			row = makeView(parent, vh);
		} else {
			vh = (ViewHolder) row.getTag();
			// A reused view may still show another item's image. It is hidden behind the spinner
			// unless this item's avatar has loaded before. New views come from makeView in their
			// starting state.
			if (!avatarRetrieved) {
				vh.avatar.setImageVisible(View.INVISIBLE);
				vh.avatar.setProgressVisibility(View.VISIBLE);
			}
		}

		
		final String val = item.getValue(R.string.K_IMGURL);
        // Each getView call starts a load into the row's image view, including calls for rows that
        // are reused.
        final BitmapManager.Parameters params = new BitmapManager.Parameters(val , vh.avatar.getImageView());
        
        // Matches the size passed to avatar.init in makeView.
        params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
        // A final copy of vh for the Runnable to capture.
        final ViewHolder holderCopy = vh;
        
        // This runs when the load ends. The spinner is always hidden. If params.success is false,
        // the default image is shown. On the first success, the item is flagged with the string
        // "true", which Utils.isTrue reads back above.
        params.imageFinished = new Runnable() {
			@Override
			public void run() {
				holderCopy.avatar.setProgressVisibility(View.INVISIBLE);
				
				if (!params.success) {
					holderCopy.avatar.getImageView().setImageResource(R.drawable.default_image);
				} else if (!avatarRetrieved) {
					item.addValue("avatarRetrieved", "true");	
				} 
			}
        };
        
        bitmapMgr.loadBitmap(params);
        
		ViewBuilder.titleText(vh.body, item.getValue(R.string.K_BODY));
		
		final String type = item.getValue(R.string.K_TYPE);
		
		// The fan wall icon is the fallback for any type that matches none of the keys. For
		// example, a type equal to the SEARCH_NEWS key gets u_news.
		int resId = R.drawable.u_fanwall;
		if (type.equals(Keys.get(R.string.SEARCH_MUSIC))) {
			resId = R.drawable.u_music;
		} else if (type.equals(Keys.get(R.string.SEARCH_NEWS))) {
			resId = R.drawable.u_news;
		} else if (type.equals(Keys.get(R.string.SEARCH_PHOTOS))) {
			resId = R.drawable.u_photos;
		} else if (type.equals(Keys.get(R.string.SEARCH_SHOW_PHOTOS))) {
			resId = R.drawable.u_showphotos;	
		} else if (type.equals(Keys.get(R.string.SEARCH_SHOWS))) {
			resId = R.drawable.u_shows;				
		} else if (type.equals(Keys.get(R.string.SEARCH_VIDEOS))) {
			resId = R.drawable.u_videos;				
		} 
		
		
		vh.typeIcon.setImageResource(resId);
		
		// The list receives whatever view listViewRow returns, not necessarily the view passed in.
		row = ViewBuilder.listViewRow(row, position, listHasBackground, null);
		return row;
	}
	
	private static class ViewHolder {
		ThreadedImageView avatar;
		TextView body;
		ImageView typeIcon;		 
	}

	

	private View makeView(final ViewGroup parent, final ViewHolder vh) {
		final View row = mInflater.inflate(R.layout.search_results_item_row, parent, false);
		
		vh.body = (TextView) row.findViewById(R.id.body);
		
		vh.avatar = (ThreadedImageView) row.findViewById(R.id.image);
		vh.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		
		vh.typeIcon = (ImageView) row.findViewById(R.id.type);
		
		// getView reads this tag back when the view is recycled.
		row.setTag(vh);
		return row;
	}
	
}
