/*
 * Spinner adapter for countries in which each row shows the country name. setSelection(Address)
 * moves the selection to the country of the address by finding a matching id string through
 * getPositionForCountryId.
 */
package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;

import com.obrenor.app.model.Address;
import com.obrenor.app.model.Country;

import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmCountrySpinnerAdapter extends TmAbstractSpinnerAdapter<Country> {

    private static Logger logger = LoggerFactory.getLogger(TmCountrySpinnerAdapter.class);
    
    public TmCountrySpinnerAdapter(Context ctx, List<Country> countries) {
        super(ctx, countries);
    }

    @Override
    protected String getTextAtPosition(int position) {
        return getItem(position).getCountryName();
    }

    /**
     * Scans the list in order for the first country whose id equals the given string; pos counts
     * the countries before it. For example, ids "1", "2" and "3" with id "2" give 1, and no match
     * gives -1.
     */
    public int getPositionForCountryId(String id) {
    	ListIterator<Country> itr = listIterator();
    	Country ctry;
    	boolean foundMatch = false;
    	int pos = 0;
    	while( itr.hasNext() && !foundMatch )
    	{
    		ctry = itr.next();
    		logger.debug("country getPositionForCountryId(" + id + "), country=" + ctry);
    		foundMatch = ((ctry.getId()).equals(id));
    		
    		if( !foundMatch )
    			pos += 1;
    	}
    	logger.debug("country getPositionForCountryId(" + id + "), foundMatch=" + foundMatch + ", pos=" + pos);
    	if( !foundMatch )
    		pos = -1;
    	
    	return pos;
    }

    /**
     * Returns the position found, or -1 when the country is not listed. Returns 0 when the address
     * is null, when its country id is not positive, or when the current selection already has that
     * id.
     */
    public int setSelection(Address address) {
        // determine if we need to change the selection
        boolean changeSelection = (selection == null);
        Integer position = 0;
		String newId = "";

		logger.debug("country address=" + address);
        if (address != null) {
        	int id = address.getCountryId();
        	if( id > 0 )
        	{
        		// The numeric country id becomes a string so it can be compared with Country ids;
        		// for example, 124 becomes "124".
        		newId = Integer.toString(id);
        		changeSelection |= selection == null || !selection.getId().equals(newId);
                logger.debug("country positionToSelect=" + position + ", countryId=" + id);
                
                if (changeSelection) {
                    position = getPositionForCountryId(newId);
                    if (position != -1) {
                        setSelection(position);
                    }
                }
        	}
        }

        return position;
    }
	
	
}
