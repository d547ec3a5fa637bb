package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;

import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmStringSpinnerAdapter extends TmAbstractSpinnerAdapter<String> {

	private static Logger logger = LoggerFactory.getLogger(TmStringSpinnerAdapter.class);
	
	/**
	 * 
	 * @param ctx
	 * @param options
	 */
	public TmStringSpinnerAdapter(Context ctx, List<String> options) {
		super(ctx, options);
	}

	/* (non-Javadoc)
	 * @see com.obrenor.mobile.android.library.checkout.ui.adapter.TmAbstractSpinnerAdapter#getTextAtPosition(int)
	 */
	@Override
	protected String getTextAtPosition(int position) {
		return getItem(position);
	}
	
	/**
	 * 
	 * @param stringToFind
	 * @return the position of the first matching item, or -1 if none matches
	 */
	public int getPositionForString(String stringToFind) {
		
		// pos counts the items before the match. For example, a match at the third item returns 2.
		ListIterator<String> itr = listIterator();
		boolean foundMatch = false;
		int pos = 0;
		
		// Start the iteration and for each item, compare it
		// with the requested text.
		while(itr.hasNext() && !foundMatch) {
			
			String currentString = itr.next();
			
			logger.debug("getPositionForString() currentString=<" + currentString + 
					">, stringToFind=>" + stringToFind + ">");
			
			// A null item in the list throws here. A null stringToFind simply matches nothing and
			// gives -1.
			foundMatch = currentString.equals(stringToFind);
			
			if(!foundMatch) {
				pos++;
			}
		}
		
		// Return -1 if no match has been found.
		if(!foundMatch) {
			pos = -1;
		}
		
		return pos;
	}
	
}
