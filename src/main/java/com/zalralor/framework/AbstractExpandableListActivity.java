/*
 * Adapts AbstractActivityII to screens built around an expandable list. The row context menu is
 * added through ContextMenus only when contextMenuEnabled is set. contextItemAction passes the
 * chosen item with this screen's comment type, detail controller and share type to
 * ContextMenus.action. Child clicks are not consumed unless a subclass overrides onChildClick.
 */
package com.zalralor.framework;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnCommentClickListener;

import java.util.LinkedHashMap;
import java.util.List;

/** A screen around an expandable list (android.R.id.list) of grouped rows. */
public abstract class AbstractExpandableListActivity extends AbstractActivityII implements
		ExpandableListView.OnChildClickListener {

	protected String commentType = "";
	protected String detailController = "";
	protected OnCommentClickListener commentListener;
	protected boolean contextMenuEnabled;
	protected LinkedHashMap<String, List<DataRow>> items = new LinkedHashMap<String, List<DataRow>>();

	public ExpandableListView getExpandableListView() {
		// The list is looked up on each call and is null if the layout has no android.R.id.list.
		return (ExpandableListView) findViewById(android.R.id.list);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (contextMenuEnabled) {
			ContextMenus.create(this, menu);
		}
	}

	protected void contextItemAction(MenuItem item, String guid, String title) {
		OnCommentClickListener listener = ContextMenus.action(this, item, guid, title, commentType,
				detailController, getShareType(), null);
		if (listener != null) {
			// A null result keeps the listener from an earlier action.
			commentListener = listener;
		}
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
	}
}
