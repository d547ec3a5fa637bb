/*
 * Backs an ExpandableListView with a LinkedHashMap from group title to rows. A group's position is
 * the position of its title in the map's insertion order, and each lookup goes through getGroup.
 * setItems copies the given map in and refreshes the list. Subclasses supply the child views and
 * can raise minInGroup to hide the headers when there are too few groups.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.Vals;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of the adapters over rows grouped under titles (in their order). Group headers are shown
 * when there are at least minInGroup groups.
 */
public abstract class AbstractExpandableListAdapter extends BaseExpandableListAdapter {

	public static final int AVATAR_MEDIUM = Vals.PIX_MEDIUM;

	protected Activity activity;
	protected BitmapManager bitmapMgr;
	protected ConfigManager confMan = ConfigManager.get();
	protected LayoutInflater mInflater;
	protected boolean listHasBackground;
	protected LinkedHashMap<String, List<DataRow>> items = new LinkedHashMap<String, List<DataRow>>();
	/**
	 * With the default of 1, a header is drawn whenever there is any group.
	 */
	protected int minInGroup = 1;

	public AbstractExpandableListAdapter(Activity activity) {
		this.activity = activity;
		this.mInflater = LayoutInflater.from(activity);
	}

	public void setItems(LinkedHashMap<String, List<DataRow>> items) {
		// The copy is skipped when the adapter's own map is passed in, because clearing it first
		// would empty the very map being copied.
		if (items != this.items) {
			this.items.clear();
			this.items.putAll(items);
		}
		// Listeners are notified even for the same map, so in-place edits also redraw.
		notifyDataSetChanged();
	}

	public void destroy() {
		if (bitmapMgr != null) {
			bitmapMgr.destroy();
		}
	}

	public void setListHasBackground(boolean listHasBackground) {
		this.listHasBackground = listHasBackground;
	}

	public int getGroupCount() {
		return items.size();
	}

	/** @return the title of the group */
	public String getGroup(int groupPosition) {
		// The keys are copied for every call, so each lookup costs time in proportion to the group
		// count. A position outside the groups throws.
		return new ArrayList<String>(items.keySet()).get(groupPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return items.get(getGroup(groupPosition)).size();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return items.get(getGroup(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, so they change whenever the data changes; hasStableIds says as much.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (items.size() < minInGroup) {
			// With minInGroup set to 2 and only one group, each header is an empty View, which
			// hides that single title.
			return new View(activity);
		}
		return ViewBuilder.expandHeader(new HeaderTextView(activity, getGroup(groupPosition)));
	}
}
