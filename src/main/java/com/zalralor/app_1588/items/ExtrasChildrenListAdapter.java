/*
 * Adapter for the child list. Each row is inflated from the action-row layout and bound through
 * ViewBuilder.actionRow using only the row's title. A click either opens ExtrasProxy for that
 * child, which loads the child's own extra, or hands the row's URL to LaunchActionHelper.
 */
package com.zalralor.app_1588.items;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.ActionRowViewHolder;

class ExtrasChildrenListAdapter extends AbstractListAdapter {
    static final String TAG = ExtrasChildrenListAdapter.class.getName();
    
    ExtrasChildrenListAdapter(Activity a) {
        super(a);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ActionRowViewHolder holder;

        // A freshly inflated row gets a holder stored as its tag, so a recycled view finds it
        // again. The holder also records whether the list has a background image.
        if (view == null) {
            view = mInflater.inflate(R.layout.action_row, parent, false);

            holder = new ActionRowViewHolder();
            holder.actionText = (TextView) view.findViewById(R.id.action_text);
            holder.actionText.setPadding(0, 0, 20, 0);
            holder.actionIcon = (ImageView) view.findViewById(R.id.action_icon);
            holder.parentHasBackground = listHasBackground;

            view.setTag(holder);

        } else {
            holder = (ActionRowViewHolder) view.getTag();
        }

        DataRow dataRow = items.get(position);
        
        //Bind the data row to the view
        return ViewBuilder.actionRow(view, dataRow.getValue(R.string.K_TITLE), -1, position);
    }
    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
        DataRow row = items.get(position);
        
        String extraId = row.getValue(R.string.K_ID);
        String url = row.getValue(R.string.K_URL);
        String title = row.getValue(R.string.K_TITLE);

        // With no URL the row is treated as a nested extra and only its id is forwarded, so
        // ExtrasProxy builds the service URL from it. Otherwise the URL is launched directly,
        // along with this screen's name and the row title.
        if (Utils.isEmpty(url)) {
            Intent intent = new Intent(App.get(), ExtrasProxy.class);
            intent.putExtra(IntentExtras.get("extraId"), extraId);
            activity.startActivity(intent);

        } else {
            LaunchActionHelper actionHelper = new LaunchActionHelper(activity, url, "ExtrasChildrenList", title);
            actionHelper.run();
        }
    }
}
