/*
 * Binds each going user's DataRow to a row showing an avatar and a nickname, reusing row views
 * through a ViewHolder kept in the view tag. Avatars load asynchronously through BitmapManager.
 * The load callback hides the spinner, shows a default image on failure and, after the first
 * success, marks the row "avatarRetrieved" so a recycled view bound to that row skips the spinner.
 * Clicks on the avatar or the row go to an OnAvatarClickListener built with the user's id.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

public class TourGoingListAdapter extends AbstractListAdapter {
    public static final String TAG = TourGoingListAdapter.class.getName();
    
    public TourGoingListAdapter(Activity activity) {
        super(activity);
        // Each adapter gets its own BitmapManager, named after this class.
        this.bitmapMgr = new BitmapManager(getClass().getSimpleName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        
        final DataRow dr = items.get(position);
        // The flag is read once per bind and captured by the load callback below.
        final boolean avatarRetrieved = Utils.isTrue(dr.getValue("avatarRetrieved"));
        View view = convertView;
        
        final ViewHolder holder;
        
        if(view == null){             
            holder = new ViewHolder();
            view = makeView(parent, holder);
        } else {
            holder = (ViewHolder) view.getTag();  
            // A recycled view still shows the previous row's image, so the image is hidden and the
            // spinner shown until the load callback runs, unless this row has already loaded once.
            if(!avatarRetrieved){
                holder.avatar.setImageVisible(View.INVISIBLE);
                holder.avatar.setProgressVisibility(View.VISIBLE);
            }
        }

        String imageUrl = dr.getValue(R.string.K_PROFILE_IMAGE);
        final BitmapManager.Parameters params = new BitmapManager.Parameters(imageUrl, holder.avatar.getImageView());
        params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
        final ViewHolder capturedHolder = holder;
        // Called when the load ends. On failure it sets the default image; on the first success it
        // stores the flag in the DataRow itself, so later binds of that row see it.
        params.imageFinished = new Runnable() {
            @Override
            public void run() {                        
                capturedHolder.avatar.setProgressVisibility(View.INVISIBLE);
                if(!params.success){
                    capturedHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
                } else if(!avatarRetrieved) {
                            dr.addValue("avatarRetrieved", "true");
                }
            }
        };     
        bitmapMgr.loadBitmap(params);
        
        ViewBuilder.titleText(holder.title, dr.getValue(R.string.K_NICKNAME));
        
        // A new listener is made on each bind, so a recycled row always refers to the user it
        // currently shows.
        holder.profileListener = new OnAvatarClickListener(activity,  String.valueOf(dr.getValue(R.string.K_ID)));
        holder.avatar.setOnClickListener(holder.profileListener);
        
        return ViewBuilder.listViewRow(view, position + 1); 
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Casts the view's tag, so the clicked view must be a row made by makeView.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.profileListener.onItemClick(parent, view, position, id);
    }
    
    private View makeView(ViewGroup parent, ViewHolder holder){
        final View view = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.avatar = (ThreadedImageView) view.findViewById(R.id.avatar);
        holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
        view.setTag(holder);
        return view;
    }
    
    private static class ViewHolder extends SimpleAvatarRowViewHolder {
        OnAvatarClickListener profileListener;
    }
}
