/*
 * Tour screen whose list tabs use SessionList and whose action bar offers a single calendar
 * action. Both the refresh and that action look up the last tab's fragment by its tag. They act
 * only on that tab's list and do nothing when it has not been created.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Sessions extends Tour {

	public static final String SESSION_TAG = Sessions.class.getName();

	@Override
	protected Class getListClass() {
		return SessionList.class;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem mmi = new MoroMenuItem(getString(R.string.add), MenuHelper.getResId("ab_calendar_icon")
				, new OnCalendarClickListener(this));
		menuHelper.addMenuOption(menu, mmi);
		return true;
	}
	
	@Override
	protected void refreshMyTours() {
		SessionList tl = (SessionList) fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(totalTabCount - 1));
		if (tl != null)
			tl.getTours();
	}
	
	private class OnCalendarClickListener extends MoroActionListener {

		public OnCalendarClickListener(Activity activity) {
			super(activity);
		}
		
		@Override
		public void execute() {
			// Flattens the grouped map in group order and adds every row to the calendar; with no
			// rows a toast shows the empty-events title instead.
			SessionList sl = (SessionList) fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(totalTabCount - 1));
			if (sl != null) {
				LinkedHashMap<String, List<DataRow>> allItems = sl.getData();
				List<DataRow> items = new ArrayList<DataRow>();
				for (String key: allItems.keySet())
					items.addAll(allItems.get(key));
				if (!items.isEmpty()) {
					calendarHelper.addAll(items);
				} else {
					MoroToast.makeText(R.string.empty_my_events_title, Toast.LENGTH_SHORT);
				}
			}
		}
	}

}
