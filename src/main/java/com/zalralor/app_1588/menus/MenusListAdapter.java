/*
 * Renders menu section rows with a title and optional subtitle, reusing row views through a
 * DoubleTextViewHolder stored as the view's tag. A tap on a section opens MenusSection with the
 * section's guid and title. A section without a guid shows a toast instead.
 */
package com.zalralor.app_1588.menus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.DoubleTextViewHolder;

/**
 * ListAdapter for the Menus controller<br>
 * Holds the menu sections
 */
class MenusListAdapter extends AbstractListAdapter {

	static final String TAG = MenusListAdapter.class.getName();
	
	MenusListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		DoubleTextViewHolder holder;

		// A new row is inflated only when none is offered for reuse; otherwise the holder comes
		// from the tag.
		if (v == null) {
			v = mInflater.inflate(R.layout.menus_list_row, parent, false);
			holder = new DoubleTextViewHolder();
			holder.text = (TextView) v.findViewById(R.id.title);
			holder.subtext = (TextView) v.findViewById(R.id.subtitle);
			v.setTag(holder);
		} else {
			holder = (DoubleTextViewHolder) v.getTag();
		}

		
		DataRow row = items.get(position);
		ViewBuilder.titleText(holder.text, row.getValue(R.string.K_TITLE));
		
		String subtitle = row.getValue(R.string.K_SUBTITLE);
		// Visibility is set in both branches because a reused row may still be hidden, or still
		// showing an old subtitle.
		if (!Utils.isEmpty(subtitle)) {
			holder.subtext.setVisibility(View.VISIBLE);
			ViewBuilder.infoText(holder.subtext, subtitle, false);
		} else {
			holder.subtext.setVisibility(View.GONE);
		}		
		
		return ViewBuilder.listViewRow(v, position);
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position 0 is the header added by Menus, so taps on it are ignored. A tap at position 3
        // shows the item at index 2.
        if (position != 0)
            showPreview(position - 1);
    }

	void showPreview(int position) {

		DataRow row = items.get(position);

		String val = row.getValue(R.string.K_GUID);
		// Without a guid, no section can be opened, so a toast is shown instead.
		if (!Utils.isEmpty(val)) {

			Intent intent = new Intent(App.get(), MenusSection.class);
			intent.putExtra(IntentExtras.get("guid"), val);
			intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_TITLE));
			activity.startActivity(intent);
		} else {
			MoroToast.makeText(R.string.no_preview_available, 0);
		}
	}
}
