/*
 * Draws each help row as a position number beside that row's text. The number is the list index
 * plus one, so the first item shows "1". Views are recycled through a DoubleTextViewHolder.
 */
package com.zalralor.app_1588.qrcodes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.DoubleTextViewHolder;

/**
 * The Class QRHelpListAdapter.
 */
public class QRHelpListAdapter extends AbstractListAdapter {

	public static final String 	TAG = QRHelpListAdapter.class.getName();
	
	/**
	 * Rows must store their help text under this key for getView to find it.
	 */
	public static final String KEY_HELP_TEXT = "key_help_text";

	
	/**
	 * Instantiates a new list adapter.
	 *
	 * @param activity the activity
	 */
	public QRHelpListAdapter(Activity activity) {
		super(activity);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int index, View convertView, ViewGroup parent) {
		View v = convertView;
	    DataRow dataRow;
	    DoubleTextViewHolder holder;	    	    
	    
	    if (convertView == null) {
	        v = mInflater.inflate(R.layout.help_list_generic_row, parent, false);
	        holder = new DoubleTextViewHolder();
	        holder.text = (TextView) v.findViewById(R.id.help_line_number);
	        holder.subtext = (TextView) v.findViewById(R.id.help_line_text);
	        v.setTag(holder);
	      }
	      else {
	        holder = (DoubleTextViewHolder) v.getTag();
	      }

	      dataRow = items.get(index);
	      // The label is computed from the position, not stored in the row. Index 2, for example,
	      // shows "3".
	      ViewBuilder.rowNumberText( holder.text, String.valueOf( index + 1)) ;
	      ViewBuilder.bodyText( holder.subtext, dataRow.getValue( KEY_HELP_TEXT ) );
	      // The body text is fixed at size 14 after ViewBuilder styles it.
	      holder.subtext.setTextSize( 14 );
	    
	    return ViewBuilder.listViewRow( v, index, false );
	}

}
