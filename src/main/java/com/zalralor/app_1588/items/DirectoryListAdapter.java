/*
 * Adapter for the grouped directory list. Each child row shows an avatar loaded through a
 * BitmapManager, a title and an optional subtitle, with row views reused through a view holder
 * kept in the view's tag. The SectionIndexer methods treat each group key as a section. They map
 * flat positions to sections by counting each group's children plus one header row.
 */
package com.zalralor.app_1588.items;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class DirectoryListAdapter extends AbstractExpandableListAdapter 
		implements SectionIndexer {
	
	static final String TAG = DirectoryListAdapter.class.getName();
	
	public static final String [] sectionHeaders = { "A","B","C","D","E","F",
		"G","H","I","J","K","L","M","N","O","P","Q","R","S",
		"T","U","V","W","X","Y","Z"};
	
	HashMap<String, Integer> mapIndex;
	
	DirectoryListAdapter(Activity activity) {
		super(activity);
		minInGroup = 2;
		
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		final DataRow row = items.get(this.getGroup(groupPosition)).get(childPosition);
		// Rows whose avatar has loaded before carry "avatarRetrieved" as a string value stored on
		// the row itself.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		
		SimpleAvatarRowViewHolder holder;
		View rowView = convertView;
		if(rowView == null) {
			holder = new SimpleAvatarRowViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (SimpleAvatarRowViewHolder)convertView.getTag();
			// A reused view can still show another row's avatar. Unless this row's image has
			// loaded before, the image is hidden and the spinner shown until the new load
			// finishes.
			if(!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}
		
		String imgUrl = row.getValue(R.string.K_IMG);
		final BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl, holder.avatar.getImageView());
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		params.keepWidthAspectRatio = true;
		final SimpleAvatarRowViewHolder finalHolder = holder;
		// Runs when the load ends: hides the spinner and falls back to the default image on
		// failure. On the first success it flags the row, so later rebinds skip the hide-and-spin
		// step.
		params.imageFinished = new Runnable() {
				@Override
			public void run() {
					finalHolder.avatar.setProgressVisibility(View.INVISIBLE);
				if(!params.success) {
					finalHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
				} else if(!avatarRetrieved) {
					row.addValue("avatarRetrieved", "true");
				}
			}
		};
		
		bitmapMgr.loadBitmap(params);
		
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_TITLE));

		// An empty subtitle removes the view with GONE, so the title row closes up.
		String subText = row.getValue(R.string.K_SUBTEXT);
		if(!Utils.isEmpty(subText)) {
			ViewBuilder.infoText(holder.subtitle, subText, true);
			holder.subtitle.setVisibility(View.VISIBLE);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}

		return ViewBuilder.listViewRow(rowView, childPosition);
	}

	private View makeView(ViewGroup parent, SimpleAvatarRowViewHolder holder) {
		View rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);

		holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		
		rowView.setTag(holder);
		return rowView;
	}

	@Override
	public Object[] getSections() {
		System.out.println("ANR in getSections()");
		List<String> section = new ArrayList<String>();
		Object[] os = null;
		if (items != null) {
			Set<String> keys = items.keySet();
			for(String s: keys) {
				section.add(s);
			}
			os= section.toArray();
		}

		return os;
	}

	@Override
	public int getSectionForPosition(int position) {
		System.out.println("ANR in getSectionforPosition() "+ position);
		List<Integer> positionsToSections = new ArrayList<Integer>();
		int i = 0;
		if (items != null) {
			getSections();
			Set<String> keys = items.keySet();
			for(String s: keys) {
				for (int x=0; x< items.get(s).size()+1; x++) {
					positionsToSections.add(i);
				}
				i++;
			}
			return positionsToSections.get(position);
		}

		return i;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		System.out.println("ANR in getPositionForSection() "+sectionIndex);
		List<Integer> sectionsToPositions = new ArrayList<Integer>();
		int i=0;
		if (items != null) {
			getSections();

			for (int x =0; x < items.size(); x++) {
				sectionsToPositions.add(x);
			}
			
			return sectionsToPositions
					.get(sectionIndex >= sectionsToPositions.size() ? sectionsToPositions
							.size() - 1 : sectionIndex);
		}

		return i;
	}
}
