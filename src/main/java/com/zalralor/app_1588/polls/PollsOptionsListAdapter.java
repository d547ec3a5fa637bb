/*
 * Builds each row of a poll's answer list, pairing the option text with a check box when the poll
 * type is "multiple" and a radio button otherwise. The hosting activity must be a PollsDetail: it
 * is cast to one, receives every check change and row touch, and reports which options are chosen.
 * Each row's button carries its DataRow as its tag, so the listener can tell which option changed.
 * Rows are recycled through a view holder, and the divider colour is worked out once when the
 * adapter is constructed.
 */
package com.zalralor.app_1588.polls;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * The Class PollsOptionsListAdapter.
 */
class PollsOptionsListAdapter extends AbstractListAdapter {

	static final String 	TAG = PollsOptionsListAdapter.class.getName();
	
	/** The dividerColor. */
	private int dividerColor;
	
	/** The poll type (single, multiple, free) */
	private String type;

	
	/**
	 * Instantiates a new polls options list adapter.
	 *
	 * @param activity the activity
	 */
	PollsOptionsListAdapter(Activity activity, String type) {
		super(activity);
		this.type = type;
		// This must run before any getView call, because newly inflated rows paint their divider
		// with dividerColor.
		initDrawables();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
	    DataRow di = items.get(position);
	    PollOptionViewHolder holder;
	    
	    
	    // On first inflation the button kind is fixed by type. Recycled rows keep the button they
	    // were built with, which stays consistent because type is set only in the constructor.
	    if ( v == null ) {
	    	v = mInflater.inflate(R.layout.poll_option_row, parent, false);
	    	
	    	holder = new PollOptionViewHolder();
	        holder.label = (TextView) v.findViewById( R.id.label );
	        holder.inputContainer = (RelativeLayout) v.findViewById( R.id.input_container );
	        holder.inputDivider = (RelativeLayout) v.findViewById( R.id.input_divider );
	        holder.inputDivider.setBackgroundColor( dividerColor );
	        
	        CompoundButton cb ;
	        // Only the exact string "multiple" gives check boxes; "single", "free", null or any
	        // other value gives radio buttons.
	        if ( PollsModel.QUESTION_TYPE_MULTIPLE.equals( type ) ) {
	        	cb = new CheckBox( activity );
	        	ViewBuilder.checkBox( (CheckBox ) cb );
	        	((CheckBox ) cb).setOnCheckedChangeListener( (PollsDetail)activity );
	        	
	        } else {
	        	cb = new RadioButton( activity );
	        	((RadioButton ) cb).setOnCheckedChangeListener( (PollsDetail)activity );
	        }
	        // The DataRow tag is how PollsDetail maps a check change back to the option that was
	        // tapped.
	        cb.setTag( di );
	        holder.compoundButton = cb;
	        holder.inputContainer.addView( PollBuilder.compoundButton( cb ) );
	        v.setTag( holder );
	    } else {
	        holder = (PollOptionViewHolder) v.getTag();
	        // The listener is detached before setChecked. Otherwise restoring a recycled row's
	        // state would send a change event to PollsDetail as if the user had tapped it. It is
	        // attached again once the state is set.
	        holder.compoundButton.setOnCheckedChangeListener( null );
	        holder.compoundButton.setTag( di );
	        // The chosen state lives in PollsDetail, not in the view, so a recycled row is brought
	        // in line with the option it now shows.
	        boolean chosen = ((PollsDetail)activity).isChosen( di );
	        holder.compoundButton.setChecked( chosen );
	        v.setSelected( chosen );
	        holder.compoundButton.setOnCheckedChangeListener( (PollsDetail)activity );
	    }
	    
	    //This delegates the touch event to the onTouchListener in the Activity
	    v.setOnTouchListener( (PollsDetail)activity );

	    // Setting all values in listview
	    return PollBuilder.optionViewRow( v, di.getValue( PollsModel.BODY ) );
	}
	
	/**
	 * Inits the drawable.
	 */
	private void initDrawables() {
		// The highlight colour is combined with the theme's 90 transparency level. It is computed
		// once and shared by every row's divider.
		dividerColor = GraphicsHelper.changeAlpha( GraphicsHelper.getHighlightColor(), ThemeManager.TRANSPARENCY_90 );
	}
	
	/**
	 * The Class ViewHolder.
	 */
	static class PollOptionViewHolder {
		
		/** The label. */
		TextView label;
		
		/** The compoundButton container. */
		RelativeLayout inputContainer;
		
		/** The compoundButton divider. */
		RelativeLayout inputDivider;
		
		/** The compoundButton. */
		CompoundButton compoundButton;
	}

}
