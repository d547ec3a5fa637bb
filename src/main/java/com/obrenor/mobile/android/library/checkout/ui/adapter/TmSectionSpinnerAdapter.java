/*
 * Spinner adapter that labels each section with its description.
 */
package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;

import com.obrenor.app.model.Area;

import java.util.List;

public class TmSectionSpinnerAdapter extends TmAbstractSpinnerAdapter<Area> {

	/**
	 * 
	 * @param ctx
	 * @param areas
	 */
	public TmSectionSpinnerAdapter(Context ctx, List<Area> areas) {
		super(ctx, areas);
	}

	/* (non-Javadoc)
	 * @see com.obrenor.mobile.android.library.checkout.ui.adapter.TmAbstractSpinnerAdapter#getTextAtPosition(int)
	 */
	@Override
	protected String getTextAtPosition(int position) {
		// The area's description is returned unchanged as the row text.
		return getItem(position).getDescription();
	}
}
