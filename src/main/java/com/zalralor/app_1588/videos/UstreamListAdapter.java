/*
 * Builds the child rows of the video list. Each row shows a title, a thumbnail loaded
 * asynchronously by a BitmapManager with a play-icon overlay, and a comment-count bubble that
 * opens the comments screen. Row views are recycled through a ViewHolder stored as the view's tag.
 * Each DataRow records a successful thumbnail load in an "avatarRetrieved" value, so recycled rows
 * for items that have already loaded skip the reset to a spinner.
 */
package com.zalralor.app_1588.videos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.fanwall.Comments;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

class UstreamListAdapter extends AbstractExpandableListAdapter {
    static final String TAG = UstreamListAdapter.class.getName();
    
    UstreamListAdapter(Activity activity){
        super(activity);
        
        minInGroup = 2;
        // Each adapter instance owns its own bitmap manager, named after this class.
        bitmapMgr = new BitmapManager( getClass().getSimpleName() );
    }
    
   

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String group = getGroup(groupPosition);
        final DataRow row = items.get(group).get(childPosition);
        // The flag is stored as the string "true" on the row and read once per bind. It drives
        // both the reset below and the callback.
        final boolean avatarRetrieved = Utils.isTrue( row.getValue("avatarRetrieved") );
        
        ViewHolder holder;  
        View rowView = convertView;
        
        if( rowView == null ){
            holder = new ViewHolder();
            rowView = makeView(parent, holder);
        } else { 
            holder = (ViewHolder)rowView.getTag();
            // A recycled view may still show another item's image. It is reset to the spinner
            // state only when this item has never loaded successfully. A freshly made view needs
            // no reset, because makeView already hides the overlay.
            if( !avatarRetrieved ){
                holder.avatar.setImageVisible(View.INVISIBLE );
                holder.avatar.setChildImageVisible( View.INVISIBLE );
                holder.avatar.setProgressVisibility( View.VISIBLE );
            }
        }
        
        // Set the thumbnail image
        String val = row.getValue(R.string.K_THUMBNAIL);
        final BitmapManager.Parameters params = 
                new BitmapManager.Parameters(val, holder.avatar.getImageView() );
        // Requests a 95x75 bitmap, center-cropped to fill the image view.
        params.size = new Point(95, 75);
        params.scaleType = ImageView.ScaleType.CENTER_CROP;
        
        // Final copy so the anonymous callback below can reach the holder.
        final ViewHolder imageHolder = holder;
        
        // Runs when loading ends and always hides the spinner. On success it shows the play
        // overlay and marks the row as loaded. On failure it shows the default image and leaves
        // the overlay hidden.
        params.imageFinished = new Runnable() {
            public void run() {
                imageHolder.avatar.setProgressVisibility( View.INVISIBLE );
                if( params.success ){
                    imageHolder.avatar.setChildImageVisible( View.VISIBLE );
                    if( !avatarRetrieved )
                        row.addValue("avatarRetrieved", "true");
                } else {
                    imageHolder.avatar.getImageView().setImageResource( R.drawable.default_image );
                }
            }
        };
        
        bitmapMgr.loadBitmap( params );
        
        // Show comment count bubble
        int count = row.getInt(R.string.K_TOTAL_COMMENTS);
        ViewBuilder.commentBubble( holder.commentControl, count,
                new CommentBubbleRunnable(groupPosition, childPosition) );
        // Check condition again and remove preview bubble
        if( !Debug.SOCIAL_ENABLED || !confMan.isCommentingEnabled() )
            holder.commentControl.setVisibility( View.GONE );
        
        ViewBuilder.titleText( holder.title, row.getValue(R.string.K_TITLE) );
        
        // Final row styling uses childPosition and the background flag set by the activity.
        return ViewBuilder.listViewRow( rowView, childPosition, listHasBackground, null );
    }



    private View makeView(ViewGroup parent, ViewHolder holder) {
        // Inflated without attaching to parent, because the list view adds the returned row
        // itself.
        View rowView = mInflater.inflate(R.layout.ustream_item_row, parent, false);
        holder.title = (TextView)rowView.findViewById(R.id.title);
        holder.commentControl = (RelativeLayout)rowView.findViewById( R.id.comment_bubble_control );
        holder.avatar = (ThreadedImageView)rowView.findViewById( R.id.comment_avatar );
        
        // Overlay setup order: size, init, padding, set the play icon, process it, then hide it
        // until a thumbnail finishes.
        holder.avatar.setChildImageSize( 35, 35 );
        holder.avatar.init( null, null, 99, 75 );
        holder.avatar.setPadding( 1, 0, 0, 0 );
        holder.avatar.setChildImage(R.drawable.ab_play_icon_light);
        holder.avatar.processChildImage();
        holder.avatar.setChildImageVisible( View.INVISIBLE );
        
        // Stores the holder so getChildView can reuse these lookups when this view is recycled.
        rowView.setTag(holder);
        return rowView;
    }

    

    private static class ViewHolder {
        TextView title;
        ThreadedImageView avatar;
        RelativeLayout commentControl;
    }
    
    /**
     * Keeps positions instead of the row, so the row is looked up in items when the bubble is
     * tapped, not when the row was bound.
     */
    private class CommentBubbleRunnable implements Runnable{
        private int groupPosition;
        private int childPosition;
        
        CommentBubbleRunnable(int groupPosition, int childPosition){
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }
        
        public void run() {
            openPreview(); 
        }
        
        void openPreview(){  
            DataRow row = items.get( getGroup(groupPosition) ).get(childPosition);  
            // Opens the comments screen for this row's guid, with the comment type set to
            // "ustream".
            Intent intent = new Intent(App.get(), Comments.class);
            intent.putExtra(IntentExtras.get("comment_type"),
                            "ustream");
            intent.putExtra(IntentExtras.get("guid"), 
                    row.getValue( R.string.K_GUID ) );
            activity.startActivity( intent ); 
        }
    }
}
