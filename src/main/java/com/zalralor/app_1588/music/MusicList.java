/*
 * Shows a retained list fragment of music tracks. On attach it reads the track rows from the
 * fragment's extras and builds one MusicListAdapter bound to the activity's media player view,
 * then hands it those rows. Once the activity exists, it styles the list and turns on a context
 * menu whose selections are resolved back to a row's guid and title. The host activity must be a
 * Music, since the background flag is read from it.
 */
package com.zalralor.app_1588.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class MusicList extends AbstractListFragment {

	public static final String TAG = Music.class.getName();

	private MusicListAdapter musicListAdapter;
	private List<DataRow> items = new ArrayList<DataRow>();


	public MusicList() {
		// Retaining the instance keeps musicListAdapter across configuration changes, which is why
		// onAttach builds it only while it is still null.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// extras and categoryId come from the parent class; when the extras hold no items, items
		// becomes null and the adapter keeps the rows it already had.
		items = (ArrayList<DataRow>) extras.getSerializable(IntentExtras.get("items"));
		if (musicListAdapter == null) {
			musicListAdapter = new MusicListAdapter(getActivity(),
					(MediaPlayerLayout) getActivity().findViewById(R.id.media_player),
					categoryId, this);
			musicListAdapter.setListHasBackground(hasBackgroundImage());
			detailController = "MusicDetailViewController";
			setListAdapter(musicListAdapter);
		}
		if (items != null) {
			musicListAdapter.setItems(items);
			initialized = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lv = getListView();

		ViewBuilder.listView(lv, musicListAdapter, null, hasBackgroundImage(), true);

		registerForContextMenu(lv);
		contextMenuEnabled = true;
		detailController   = "MusicDetailViewController";
		commentType        = "music";
	}

	@Override
	public boolean hasBackgroundImage() {
		return ((Music) getActivity()).hasBackgroundImage();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// Only a fragment whose user-visible hint is set handles the item; otherwise it returns
		// false so the menu event can be handled elsewhere.
		if (getUserVisibleHint()) {
			AdapterView.AdapterContextMenuInfo info;
			int pos;
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			pos = info.position;
			// The menu position indexes this fragment's items, which match the adapter's rows
			// because both onAttach and refreshView pass items to setItems.
			DataRow row = items.get(pos);
			String itemId    = row.getValue("guid");
			String itemTitle = row.getValue("title");
			contextItemAction(item, itemId, itemTitle);
			handled = true;
		}
		return handled;
	}

	protected void refreshView() {
		// A fresh lock-state manager is created before the rows are set again, so the list redraws
		// with current lock states.
		musicListAdapter.refreshContent();
		musicListAdapter.setItems(items);
	}

	@Override
	protected String getShareType() {
		return "track";
	}
}
