/*
 * Shows the host Videos activity's videos as a list, sorted by the sort type from the extras.
 * onAttach reads the group id and sort type, then picks the enhanced or classic adapter.
 * onActivityCreated builds the list view and calls getVideos, which fills the adapter with the
 * sorted list. The context menu maps the pressed row to its guid and title. The host activity is
 * cast to Videos throughout, so it must be one.
 */
package com.zalralor.app_1588.videos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class VideosList extends AbstractListFragment {
	
	public static final int REQUEST_UNLOCK = 0;
	public static final String TAG = VideosList.class.getName();
	
	private VideosListAdapterAbstract listAdapter;
	/**
	 * The same list object is handed to the adapter, so context-menu positions index the rows the
	 * adapter shows.
	 */
	private List<DataRow> videos = new ArrayList<DataRow>();
	private String groupId;
	private int sortType;
	private boolean isEnhancedView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// With no extras, groupId stays null and sortType stays 0.
		if (extras != null) {
			groupId = extras.getString(IntentExtras.get("groupId"));
			sortType = extras.getInt(IntentExtras.get("sortingType"));
		}
		
		detailController = "VideoDetailViewController";
		commentType = "video";
		contextMenuEnabled = true;
		
		// The enhanced adapter is used only when the host is Videos, reports the enhanced view,
		// and no group id was given.
		if (activity instanceof Videos && ((Videos) activity).isEnhancedView() && Utils.isEmpty(groupId)) {
			listAdapter = new VideosListAdapterEnhanced(getActivity());
			isEnhancedView = true;
			listAdapter.setListHasBackground(hasBackgroundImage());
		} else {
			listAdapter = new VideosListAdapter(getActivity());
			listAdapter.setListHasBackground(hasBackgroundImage());
		}
		
		// This cast requires the host to be a Videos activity.
		listAdapter.setBitmapManager( ((Videos)getActivity()).getBitmapManager() );
		
		setListAdapter(listAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		lv = ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), false);
		
		if (isEnhancedView) {
			// Enhanced rows are drawn with no divider between them.
			lv.setDividerHeight(0);
		}
		
		registerForContextMenu(lv);
		
		getVideos();
	}
	
	private void getVideos() {
		// Clearing and refilling keeps the same list instance that the adapter was given.
		videos.clear();
		videos.addAll(VideosModel.sortVideos(sortType, ((Videos) getActivity()).getVideosList()));
		
		listAdapter.setGroupId(groupId);
		listAdapter.setItems(videos);

		initialized = true;
	}
	
	@Override
	public boolean hasBackgroundImage() {
		Activity activity = getActivity();
		return ((Videos) activity).hasBackgroundImage();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!getUserVisibleHint()) return false; // the menu is the shown tab's; each tab's list is asked
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes straight into videos, because no header row is added to this list
		// here.
		DataRow video = videos.get(info.position);
		String itemId = video.getValue(R.string.K_GUID);
		String itemTitle = video.getValue(R.string.K_TITLE);
		
		contextItemAction(item, itemId, itemTitle);
		
		return false;		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "resuming");
	}

	@Override
	public void onPause() {
		super.onPause();
		((Videos) getActivity()).getBitmapManager().cancelAllTasks();
		Log.i(TAG, "pausing");
	}
	
	@Override
    public void onDestroy() {
    	// The shared list and the adapter's items are emptied before the adapter reference is
    	// dropped.
    	videos.clear();
    	listAdapter.clearItems();
    	listAdapter = null;
    	
    	super.onDestroy();
    }
    
    protected void refreshView() {
    	listAdapter.refreshView();
    }
    
    @Override
    protected String getShareType() {
        return "video";
    }
}
