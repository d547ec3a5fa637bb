package com.zalralor.events;

import android.view.View;
import android.widget.ExpandableListView;

/** Consumes group clicks so that the groups of an expandable list stay as they are. */
public class OnDisabledExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {

	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}
}
