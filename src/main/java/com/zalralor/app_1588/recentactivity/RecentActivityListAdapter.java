/*
 * Binds recent-activity DataRows to list rows, reusing each inflated row through a ViewHolder
 * stored as its tag. getView reads the row at the position and fills its summary, elapsed time,
 * images and optional associated-content panel. It then chooses which subviews to show: a row with
 * a creator shows avatar, nickname, message and small icon, and a row without one shows only the
 * official icon. Every image goes through bitmapMgr with a callback that hides the progress
 * indicator, puts in a default image on failure and marks the row "avatarRetrieved" on success.
 * Row taps and comment bubbles launch the URL from getContentUrl through LaunchActionHelper, and
 * action buttons launch their own URL.
 */
package com.zalralor.app_1588.recentactivity;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ThreadedImageView;

public class RecentActivityListAdapter extends AbstractListAdapter
{
	public static final String TAG = RecentActivityListAdapter.class.getName();
	
	/**
	 * Pixel sizes used to init the avatar and content image views in makeView, and as the avatar
	 * size when the creator has no thumbnail URLS entry.
	 */
	private static final int DEFAULT_THUMBNAIL_SIZE = 55;
	/**
	 * Icon size used to init both icon views and as the icon width and height when the row has no
	 * ICON URLS entry.
	 */
	private static final int DEFAULT_ICON_SIZE = 17;
	
	/**
	 * One drawable, built once in the constructor, set as the background of the associated-content
	 * panel in every row that has one.
	 */
	private GradientDrawable mediaBox;
	
	public RecentActivityListAdapter(Activity activity)
	{
		super(activity);
		
		// Must run here because getView uses mediaBox and never builds it.
		initDrawables();
	}
	
	/**
	 * Fills a new or recycled row view for the DataRow at position; each optional part is
	 * explicitly set VISIBLE or GONE so a recycled view never keeps the previous row's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final DataRow row = items.get(position);
		// The flag is set by a successful load of any of this row's images, not only the avatar,
		// so one loaded icon is enough to skip the progress reset below.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));

		ViewHolder holder;
		
		View v = convertView;
		if (v == null) 
		{
			holder = new ViewHolder();
			v = makeView(parent, holder);
		}
		else 
		{
			holder = (ViewHolder) v.getTag();
			
			// Only recycled views are reset: a recycled view may still show another row's bitmaps,
			// so while this row has no loaded image each image view gets 4 for its image and a
			// visible progress indicator again.
			if(!avatarRetrieved)
			{
				holder.avatar.setImageVisible(4);
				holder.avatar.setProgressVisibility(View.VISIBLE);
				
				holder.contentImage.setImageVisible(4);
				holder.contentImage.setProgressVisibility(View.VISIBLE);
				
				holder.icon.setImageVisible(4);
				holder.icon.setProgressVisibility(View.VISIBLE);
				
				holder.iconOfficial.setImageVisible(4);
				holder.iconOfficial.setProgressVisibility(View.VISIBLE);
			}
		}
		
        // Same DataRow as row above, read again from the same position.
        final DataRow item = items.get(position);

        ViewBuilder.bodyText( holder.summary, Strings.stripPresChars(item.getValue(RecentActivityModel.SUMMARY)));
        ViewBuilder.timeAgoText( holder.timeago,   DateUtil.getTimeElapsed(item.getValue(RecentActivityModel.CREATED)));

        // An empty URL here means no icon is loaded, and the icon views are set GONE further down.
        String iconUrl = "";
        int iconWidth = DEFAULT_ICON_SIZE;
        int iconHeight = DEFAULT_ICON_SIZE;
        
        DataRow iconImg = item.getChild(RecentActivityModel.ICON);
        if (iconImg != null)
        {
        	DataRow iconImgUrl = iconImg.getChild( RecentActivityModel.URLS);
        	if(iconImgUrl != null)
        	{
        		iconUrl = iconImgUrl.getValue( RecentActivityModel.TWO_X);
        		iconWidth = iconImg.getInt( RecentActivityModel.WIDTH);
        		iconHeight = iconImg.getInt( RecentActivityModel.HEIGHT);
        	}
        }
		
		final DataRow creator = item.getChild(RecentActivityModel.CREATOR);
		if (creator != null)
		{
			ViewBuilder.titleText( holder.nickname, creator.getValue(RecentActivityModel.NAME));
			ViewBuilder.bodyText( holder.message, item.getValue(RecentActivityModel.MESSAGE));

			String avatarUrl = "";
			int avatarWidth = DEFAULT_THUMBNAIL_SIZE;
			int avatarHeight = DEFAULT_THUMBNAIL_SIZE;
			
        	DataRow avatarImg = creator.getChild(RecentActivityModel.THUMBNAIL_IMG);
        	if(avatarImg != null)
        	{
        		DataRow avatarImgUrl = avatarImg.getChild( RecentActivityModel.URLS);
            	if(avatarImgUrl != null)
    			{
            		avatarUrl = avatarImgUrl.getValue( RecentActivityModel.TWO_X);
            		avatarWidth = avatarImg.getInt( RecentActivityModel.WIDTH);
            		avatarHeight = avatarImg.getInt( RecentActivityModel.HEIGHT);
    			}
        	}
			
			// A creator without a thumbnail URLS child keeps avatarUrl empty, so the avatar is
			// hidden rather than loaded.
			if(!Utils.isEmpty(avatarUrl))
			{ 
				final ViewHolder capturedHolder = holder;
				
				BitmapManager.Parameters params = new BitmapManager.Parameters(avatarUrl, holder.avatar.getImageView());
				// The avatar gets the raw width and height from the data, while the creator icon
				// below passes its size through Utils.pix.
				params.size = new Point(avatarWidth, avatarHeight);
				params.imageFinished = new Runnable()
				{
					public void run()
					{
						// Runs when the load finishes, succeeded or not, so the progress indicator
						// is hidden in both cases.
						capturedHolder.avatar.setProgressVisibility( View.INVISIBLE);
						
						if(!params.success)
						{
							capturedHolder.avatar.getImageView().setImageResource( R.drawable.default_image);
						}
						else if(!avatarRetrieved)
						{
							// Writes the flag into the DataRow so later rebinds of this row skip
							// the progress reset in the recycled-view branch.
							row.addValue("avatarRetrieved", "true");
						}
					}
				};
				
				bitmapMgr.loadBitmap(params);
    			holder.avatar.setVisibility( View.VISIBLE);
			}
			else
			{
				holder.avatar.setVisibility( View.GONE);
			}
			
			if(!Utils.isEmpty(iconUrl))
			{ 
				final ViewHolder capturedHolder = holder;
				
				BitmapManager.Parameters params = new BitmapManager.Parameters(iconUrl, holder.icon.getImageView());
				params.size = new Point(Utils.pix(iconWidth), Utils.pix(iconHeight));
				params.imageFinished = new Runnable()
				{
					public void run()
					{
						capturedHolder.icon.setProgressVisibility( View.INVISIBLE);
						
						if(!params.success)
						{
							capturedHolder.icon.getImageView().setImageResource( R.drawable.default_image);
						}
						else if(!avatarRetrieved)
						{
							row.addValue("avatarRetrieved", "true");
						}
					}
				};
				
				bitmapMgr.loadBitmap(params);
				holder.icon.setVisibility( View.VISIBLE);
			}
			else
			{
				holder.icon.setVisibility( View.GONE);
			}
		
			// Creator rows never show the official icon, even when an icon URL exists.
			holder.iconOfficial.setVisibility( View.GONE);
			
			holder.nickname.setVisibility( View.VISIBLE);
			holder.message.setVisibility( View.VISIBLE);
		}
		else
		{
			
			// Without a creator the icon URL loads into iconOfficial instead, at raw size, and the
			// creator-only views are all hidden.
			if(!Utils.isEmpty(iconUrl))
			{ 
				final ViewHolder capturedHolder = holder;
				
				BitmapManager.Parameters params = new BitmapManager.Parameters(iconUrl, holder.iconOfficial.getImageView());
				params.size = new Point(iconWidth, iconHeight);
				params.imageFinished = new Runnable()
				{
					public void run()
					{
						capturedHolder.iconOfficial.setProgressVisibility( View.INVISIBLE);
						
						if(!params.success)
						{
							capturedHolder.iconOfficial.getImageView().setImageResource( R.drawable.default_image);
						}
						else if(!avatarRetrieved)
						{
							row.addValue("avatarRetrieved", "true");
						}
					}
				};
				
				bitmapMgr.loadBitmap(params);
				holder.iconOfficial.setVisibility( View.VISIBLE);
			}
			else
			{
				holder.iconOfficial.setVisibility( View.GONE);
			}
			
			holder.icon.setVisibility( View.GONE);
			
			holder.avatar.setVisibility( View.GONE);
			holder.nickname.setVisibility( View.GONE);
			holder.message.setVisibility( View.GONE);
		}
		
        // Each of title, subtitle and detail shows only when its value is non-empty; without
        // associated content the whole panel is hidden.
        final DataRow associatedContent = item.getChild(RecentActivityModel.ASSOCIATED_CONTENT);
		if (associatedContent != null)
		{
			// title (optional)
			if (!Utils.isEmpty(associatedContent.getValue(RecentActivityModel.ATTRIBUTION)))
			{
				ViewBuilder.titleText( holder.title, associatedContent.getValue(RecentActivityModel.ATTRIBUTION));
				holder.title.setVisibility( View.VISIBLE);
			}
			else
			{
				holder.title.setVisibility( View.GONE);
			}
			
			// sub title (optional)
			if (!Utils.isEmpty(associatedContent.getValue(RecentActivityModel.TITLE_TEXT)))
			{
				ViewBuilder.subTitleText( holder.subTtile, associatedContent.getValue(RecentActivityModel.TITLE_TEXT));
				holder.subTtile.setVisibility( View.VISIBLE);
			}
			else
			{
				holder.subTtile.setVisibility( View.GONE);
			}
			
			// detail (optional)
			if (!Utils.isEmpty(associatedContent.getValue(RecentActivityModel.DETAIL_TEXT)))
			{
				ViewBuilder.bodyText( holder.detail, associatedContent.getValue(RecentActivityModel.DETAIL_TEXT));
				holder.detail.setVisibility( View.VISIBLE);
			}
			else
			{
				holder.detail.setVisibility( View.GONE);
			}
			
			// content image (optional)
			DataRow associatedContentImg = associatedContent.getChild(RecentActivityModel.THUMBNAIL_IMG);
			// Hidden first, so a missing thumbnail or URLS child leaves it GONE; it becomes
			// visible only once a non-empty URL starts loading.
			holder.contentImage.setVisibility( View.GONE);
			
			if(associatedContentImg != null)
			{
				DataRow associatedContentImgUrl = associatedContentImg.getChild(RecentActivityModel.URLS);
				if (associatedContentImgUrl != null)
				{
					String contentImageUrl = associatedContentImgUrl.getValue(RecentActivityModel.TWO_X);
					int contentImageWidth = associatedContentImg.getInt(RecentActivityModel.WIDTH);
					int contentImageHeight = associatedContentImg.getInt(RecentActivityModel.HEIGHT);
					
					if(!Utils.isEmpty(contentImageUrl))
					{
						final ViewHolder capturedHolder = holder;
						
						BitmapManager.Parameters params = new BitmapManager.Parameters(contentImageUrl, holder.contentImage.getImageView());
						params.size = new Point(contentImageWidth, contentImageHeight);
						params.imageFinished = new Runnable()
						{
							public void run()
							{
								capturedHolder.contentImage.setProgressVisibility( View.INVISIBLE);
								
								if(!params.success)
								{
									capturedHolder.contentImage.getImageView().setImageResource( R.drawable.default_image);
								}
								else if(!avatarRetrieved)
								{
									row.addValue("avatarRetrieved", "true");
								}
							}
						};
						
	    				bitmapMgr.loadBitmap(params);
		    			holder.contentImage.setVisibility( View.VISIBLE);
					}
					else
					{	
						holder.contentImage.setVisibility( View.GONE);
					}
				}
			}
			
			// action btn (optional)
			String actionUrl = associatedContent.getValue(RecentActivityModel.ACTION_URL);
			String actionTitle = associatedContent.getValue(RecentActivityModel.ACTION_TITLE);
			// A missing or empty action URL, or one containing "itunes", hides the button; any
			// other URL shows it with actionTitle and launches that URL on tap.
			if (Utils.isEmpty(actionUrl) || actionUrl.contains("itunes"))
			{
				holder.actionBtn.setVisibility( View.GONE);
			}
			else
			{
				holder.actionBtn.setVisibility( View.VISIBLE);
				ViewBuilder.button(holder.actionBtn, actionTitle, new OnActionClickRunnable( actionUrl));
			}
			
			holder.associatedContent.setBackgroundDrawable( mediaBox);
			holder.associatedContent.setVisibility( View.VISIBLE);
		}
		else
		{
			holder.associatedContent.setVisibility( View.GONE);
		}
		
		// comment bubble
		if ("1".equals(confMan.isCommentFeatureEnabled()) && Debug.SOCIAL_ENABLED && confMan.isCommentingEnabled()) 
		{
			holder.commentBubbleControl.setVisibility( View.VISIBLE);
			
			int commentCount = item.getInt(RecentActivityModel.COMMENTS);
			// The tap target is computed now with getContentUrl(position), so the bubble opens the
			// same URL a row tap would.
			ViewBuilder.commentBubble( holder.commentBubbleControl, commentCount, new OnActionClickRunnable( getContentUrl( position)) );
		}
		else 
		{
			holder.commentBubbleControl.setVisibility( View.GONE);
		}

		// The bound view goes through ViewBuilder.listViewRow with the position and
		// listHasBackground before it is returned.
		return ViewBuilder.listViewRow( v, position, listHasBackground, null); 	
	}
	
	/**
	 * Inflates a row without attaching it to parent, looks up every subview once into holder and
	 * inits the four ThreadedImageViews with their default sizes.
	 */
	private View makeView(ViewGroup parent, ViewHolder holder)
	{	
		View v = mInflater.inflate( R.layout.recent_activity_item_row, parent, false);
		
		holder.icon	= (ThreadedImageView) v.findViewById( R.id.icon);
		holder.icon.init(null, null, DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE);

		holder.iconOfficial	= (ThreadedImageView) v.findViewById( R.id.icon_official);
		holder.iconOfficial.init(null, null, DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE);
		
		holder.summary = (TextView) v.findViewById( R.id.summary);
		
		holder.timeago  		= (TextView) v.findViewById( R.id.timeago);
		
		holder.avatar	        = (ThreadedImageView) v.findViewById( R.id.avatar);
		holder.avatar.init(null, null, DEFAULT_THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE);
		
		holder.nickname         = (TextView) v.findViewById( R.id.nickname);
		holder.message          = (TextView) v.findViewById( R.id.message);

		holder.associatedContent= (RelativeLayout) v.findViewById( R.id.associated_content);
		
		holder.contentImage		= (ThreadedImageView) v.findViewById( R.id.content_image);
		holder.contentImage.init(null, null, DEFAULT_THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE);
		holder.title 			= (TextView) v.findViewById( R.id.title);
		holder.subTtile 		= (TextView) v.findViewById( R.id.subtitle);
		holder.detail 			= (TextView) v.findViewById( R.id.detail);
		holder.commentBubbleControl = (RelativeLayout) v.findViewById( R.id.comment_bubble_control);
		holder.actionBtn        = (MoroButton) v.findViewById( R.id.action_btn);

		// getView reads the holder back from this tag when the view is recycled.
		v.setTag( holder);
		
		return v;
	}
	
	private void initDrawables()
	{
		mediaBox = ThemeManager.FACTORY.newMediaBox();
	}
	
	/**
	 * Subview cache for one inflated row, filled only by makeView.
	 */
	private static class ViewHolder
	{	
		ThreadedImageView icon;
		ThreadedImageView iconOfficial;
		
		TextView summary;
		
		TextView timeago;
		
		ThreadedImageView avatar;
		TextView nickname;
		TextView message;
		
		RelativeLayout associatedContent;
		
		ThreadedImageView contentImage;
		TextView title;
		TextView subTtile;
		TextView detail;
		RelativeLayout commentBubbleControl;
		MoroButton actionBtn;
	}
	
    /**
     * Holds a URL fixed when the runnable is built; run launches it through LaunchActionHelper
     * with the label "RecentActivity".
     */
    private class OnActionClickRunnable implements Runnable
	{
		private String actionUrl;
		
		public OnActionClickRunnable(String actionUrl)
		{
			this.actionUrl = actionUrl;
		}
		
		public void run()
		{
			new LaunchActionHelper(activity, actionUrl, "RecentActivity").run();
		}
	}
    
    /**
     * Picks the associated content's LINK when that child exists, even if the value is empty, and
     * otherwise the creator's LINK_URL. A row with neither child gives "". For example, a row with
     * both children still returns the associated LINK.
     */
    private String getContentUrl(int position)
    {
        final DataRow row = items.get(position);
        final DataRow associated = row.getChild(RecentActivityModel.ASSOCIATED_CONTENT);
        final DataRow creator = row.getChild(RecentActivityModel.CREATOR);
        
        String url = "";
        
        if (associated != null) {
            url = associated.getValue(RecentActivityModel.LINK);
        } else if (creator != null) {
            url = creator.getValue(RecentActivityModel.LINK_URL);
        }
        
        return url;
    }
    
    /**
     * Launch errors are caught and logged under TAG with an empty message, so a bad URL does not
     * end the click handling with an exception.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            new LaunchActionHelper(activity, getContentUrl(position), "RecentActivity").run();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
