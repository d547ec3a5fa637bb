/*
 * List adapter for the categories screen that binds each row's title and an optional medium-sized
 * avatar. Recycled rows keep their views in a SimpleAvatarRowViewHolder stored as the view tag. A
 * per-row "avatarRetrieved" value records a successful image load, so that rebinding that row
 * later skips showing the spinner.
 */
package com.zalralor.app_1588.categories;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.BitmapManager.Parameters;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

class CategoriesListAdapter extends AbstractListAdapter {
    
    static final String TAG = CategoriesListAdapter.class.getName();
    
    CategoriesListAdapter(Activity activity) {
        super(activity);
        bitmapMgr = new BitmapManager(getClass().getSimpleName());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DataRow row = items.get(position);
        // Read before binding and captured as final, so the load callback sees the state as it was
        // when this bind started.
        final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
        View rowView = convertView;
        
        SimpleAvatarRowViewHolder holder;
        if (rowView == null) {
            holder = new SimpleAvatarRowViewHolder();
            rowView = mInflater.inflate(R.layout.categories_item_row, parent, false);
            holder.title = (TextView) rowView.findViewById(R.id.name);
            holder.avatar 
                    = (ThreadedImageView) rowView.findViewById(R.id.category_image);
            holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
            
            rowView.setTag(holder);
        } else {
            holder = (SimpleAvatarRowViewHolder) rowView.getTag();
            // A recycled view may still show another row's image, so for a row not yet loaded the
            // image is hidden and the spinner shown until its own load finishes.
            if (!avatarRetrieved) {
                holder.avatar.setImageVisible(View.INVISIBLE);
                holder.avatar.setProgressVisibility(View.VISIBLE);
            }
        }
        
        String imgUrl = row.getValue(R.string.K_ROW_IMAGE);
        if (!Utils.isEmpty(imgUrl)) {
            holder.avatar.setVisibility(View.VISIBLE);
            
            final Parameters params 
                = new Parameters(imgUrl, holder.avatar.getImageView());
            
            params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
            params.scaleType = ImageView.ScaleType.CENTER_CROP;
            
            final SimpleAvatarRowViewHolder rowHolder = holder;
            // Hides the spinner. A failed load shows the default image, and the first success
            // marks the row so later binds skip the spinner.
            params.imageFinished = new Runnable() {
                public void run() {
                    rowHolder.avatar.setProgressVisibility(View.INVISIBLE);
                    if (!params.success) {
                        rowHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
                    } else if (!avatarRetrieved) {
                        row.addValue("avatarRetrieved", "true");
                    }
                }
            };
            
            bitmapMgr.loadBitmap(params);
            // The title is indented only when an avatar sits beside it and reset to zero
            // otherwise, since a recycled row may carry either padding.
            holder.title.setPadding(Utils.pix(10), 0, 0, 0);
        } else {
            holder.avatar.setVisibility(View.GONE);
            holder.title.setPadding(0, 0, 0, 0);
        }
        
        ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NAME));
        
        return ViewBuilder.listViewRow(rowView, position);
    }
}
