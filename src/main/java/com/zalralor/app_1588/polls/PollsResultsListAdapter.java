/*
 * Renders poll results as an expandable list. Each group header is a padded title, and each child
 * row shows an answer's body text and its result percentage through PollBuilder. Child rows are
 * looked up in the inherited items map under the group's key.
 */
package com.zalralor.app_1588.polls;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * The Class PollsResultsListAdapter.
 */
class PollsResultsListAdapter extends AbstractExpandableListAdapter {

	static final String 	TAG = PollsResultsListAdapter.class.getName();

	/**
	 * Instantiates a new polls results list adapter.
	 *
	 * @param activity the activity
	 */
	PollsResultsListAdapter(Activity activity ) {
		super(activity);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
	    PollResultsViewHolder holder;
	    
	    // A view holder is created and tagged only on first inflation; recycled views reuse it.
	    if ( v == null ) {
	    	v = mInflater.inflate(R.layout.poll_result_row, parent, false);
	    	
	    	holder = new PollResultsViewHolder();
	    	holder.resultLabel = (TextView ) v.findViewById(R.id.result_label);
	    	holder.resultValue = (TextView ) v.findViewById(R.id.result_value);
	    	holder.resultProgress = (PollResultsProgressView ) v.findViewById(R.id.progressBar);
	    	v.setTag( holder );
	    } else {
	    	holder = (PollResultsViewHolder ) v.getTag();
	    }
	    
	    // items maps each group key to its rows. getGroup(groupPosition) supplies the key, and
	    // childPosition indexes into that group's list.
	    DataRow di = items.get( getGroup( groupPosition ) ).get( childPosition );

	    // Setting all values in listview
	    return PollBuilder.resultViewRow( v, di.getValue( PollsModel.RESULTS_PERCENTAGE ), di.getValue( PollsModel.BODY ) );
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group headers are not recycled: a new TextView is built on every call and convertView is
		// ignored.
		TextView tv = new TextView( activity );
		tv = ViewBuilder.titleText( tv, getGroup( groupPosition ) );
		tv.setTextColor( ThemeManager.get().getColor( R.string.K_GLOBAL_TEXT_COLOR ) );
		// Utils.pix converts the 20-unit padding to pixels, and the result is applied both above
		// and below the title.
		int pix = Utils.pix( 20 );
		tv.setPadding( 0, pix, 0, pix );
		return tv;
	}

	/**
	 * The Class ViewHolder.
	 */
	class PollResultsViewHolder {
		
	    public TextView resultLabel; 
	    public TextView resultValue;
		public PollResultsProgressView resultProgress;
	}
	
	
	
}
