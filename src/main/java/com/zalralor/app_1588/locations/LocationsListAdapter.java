/*
 * Lists locations as rows with an optional avatar loaded from a URL, the name as title and a
 * multi-line address as body. getView reuses row views through the tag holder and starts a
 * BitmapManager load per row. The load callback records success in the row itself, so later binds
 * skip the progress indicator. Tapping a row opens LocationsDetail for that row's id.
 */
package com.zalralor.app_1588.locations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

public class LocationsListAdapter extends AbstractListAdapter {
    public static final String TAG = LocationsListAdapter.class.getName();

    public LocationsListAdapter(Activity activity) {
        super(activity);
        this.bitmapMgr = new BitmapManager(getClass().getSimpleName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DataRow row = items.get(position);
        // The flag lives in the row as the string "true", written by the load callback below.
        // Until it is set, a recycled view hides its image and shows progress so the previous
        // row's picture is not seen.
        final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
        View rowView = convertView;
        FullAvatarRowViewHolder holder;
        if (null == rowView) {
            holder = new FullAvatarRowViewHolder();
            rowView = makeView(parent, holder);
        } else {
            holder = (FullAvatarRowViewHolder) rowView.getTag();
            if (!avatarRetrieved){
                holder.avatar.setImageVisible(View.INVISIBLE);
                holder.avatar.setProgressVisibility(View.VISIBLE);
            }
        }
        String imgUrl = row.getValue(R.string.K_ICON_IMGURL);
        if (!Utils.isEmpty(imgUrl)) {
            final BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl, holder.avatar.getImageView());
            params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
            final FullAvatarRowViewHolder avatarHolder = holder;
            // Runs when the load ends. The progress indicator is hidden in both cases, a failed
            // load shows the default image, and a first success marks the row as retrieved.
            params.imageFinished = new Runnable() {
                public void run() {
                    avatarHolder.avatar.setProgressVisibility(View.INVISIBLE);
                    if (!params.success) {
                        avatarHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
                    } else if (!avatarRetrieved) {
                        row.addValue("avatarRetrieved", "true");
                    }
                }
            };
            bitmapMgr.loadBitmap(params);
            holder.avatar.setVisibility(View.VISIBLE);
            // The text shifts 10 px right only when an avatar shows. With no image URL the avatar
            // leaves the layout and the padding returns to 0, since recycled views may carry
            // either state.
            holder.textWrapper.setPadding(10,0,0,0);
        } else {
            holder.avatar.setVisibility(View.GONE);
            holder.textWrapper.setPadding(0,0,0,0);
        }

        ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NAME));
        holder.title.setGravity(Gravity.FILL_VERTICAL);
        // Address, city, state and postal code build the body. For example "1 Main St",
        // "Springfield", "IL" and "62701" give "1 Main St\nSpringfield, IL  62701". The comma and
        // state part are left out when state is empty.
        StringBuilder sb = new StringBuilder(row.getValue(R.string.K_ADDRESS)).append("\n");
        sb.append(row.getValue(R.string.K_CITY));
        String state = row.getValue(R.string.K_STATE);
        if (!Utils.isEmpty(state)){
            sb.append(",").append(" ").append(state).append("  ");
        }
        sb.append(row.getValue(R.string.K_POSTAL_CODE));
        ViewBuilder.infoText(holder.body, sb.toString(), false);

        return ViewBuilder.listViewRow(rowView, position);
    }

    private View makeView(ViewGroup parent, FullAvatarRowViewHolder holder) {
        View rowView;
        rowView = mInflater.inflate(R.layout.full_avatar_row, parent, false);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.body = (TextView) rowView.findViewById(R.id.body);
        holder.body.setPadding(0,1,0,0);
        holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
        holder.avatar.init(null, null, Integer.valueOf(AVATAR_MEDIUM), Integer.valueOf(AVATAR_MEDIUM), false);
        holder.textWrapper = (RelativeLayout)rowView.findViewById(R.id.text_wrapper);
        // This layout's timestamp and comment bubble are hidden, and the holder is stored as the
        // tag so getView can reuse it.
        holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
        holder.timeago.setVisibility(View.GONE);
        rowView.findViewById(R.id.comment_bubble_control).setVisibility(View.GONE);
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
        showPreview(position);
    }

    private void showPreview(int position) {
        DataRow row = items.get(position);
        // The tapped position indexes items directly, and the row's K_ID is sent under the guid
        // extra for the detail screen.
        Intent intent = new  Intent(App.get(), LocationsDetail.class);
        intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_ID));
        activity.startActivity(intent);
    }
}
