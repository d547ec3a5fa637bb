/*
 * Fetches a list of video entries from the configured service URL and shows them in an expandable
 * list, grouped by video type, with a large progress spinner while loading and an empty-state
 * panel if the request fails. onCreate wires the adapter and starts the request. DataAccess then
 * calls onDataReady or onDataError, and each only posts a Runnable to the handler, so list and
 * view changes happen there. The activity and its adapter share the inherited items map, keyed by
 * group name. Tapping a child opens the entry in the external app, or offers to install that app
 * if it is missing.
 */
package com.zalralor.app_1588.videos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractExpandableListActivity;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class Ustream extends AbstractExpandableListActivity implements ExpandableListView.OnChildClickListener{
    public static final String TAG = Ustream.class.getName();

    /**
     * Dialog id used by showDialog in onChildClick; onCreateDialog ignores its id argument and
     * builds the install prompt for any id.
     */
    public static final int PROMPT_USTREAM_DOWNLOAD = 1;
    
    private UstreamListAdapter listAdapter;
    private RelativeLayout progress;
    private RelativeLayout emptyView;

    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);     
        setContentView(R.layout.expandable_list_empty_view);
        configActionBar();
        initAdNetwork();
        
        ViewBuilder.windowBackground( findViewById(R.id.content) );
        super.initBackground();
		
        // Looked up before getVideos, which makes this spinner visible immediately.
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        listAdapter = new UstreamListAdapter(this);
        listAdapter.setListHasBackground( hasBackgroundImage() );
        ViewBuilder.expandableListView( getExpandableListView(), listAdapter, this, hasBackgroundImage(), true );

        // Runs last because the request and its callbacks rely on progress and listAdapter already
        // being set.
        getVideos();
	}


	private void getVideos() {
		progress.setVisibility(View.VISIBLE);
        // onDataReady casts the result to UstreamModel, so the "Ustream" label passed here must
        // produce that model type.
        serviceUrl = confMan.getUstreamUrl();
        DataAccess.newInstance().getData( serviceUrl, "Ustream", this );
	}
	
    @Override
    protected String getBackgroundImageUrl() {
        // Uses the Videos background
        return ThemeManager.get().getBackgroundUrl( R.string.K_VIDEOS_BG );
    }
	
    
    /**
     * Builds the empty-state panel lazily on the first call: background, themed title and body
     * text, and icon. Later calls only make it visible again.
     */
    private void showEmptyView(){
    	if( emptyView == null ){
    		emptyView = (RelativeLayout)findViewById(R.id.container);
    		
        	if( hasBackgroundImage() )
        		emptyView.setBackgroundDrawable( ThemeManager.FACTORY.newSemiTransparentDrawable() );
        	else
        		emptyView.setBackgroundDrawable( ThemeManager.FACTORY.newTransparentDrawable() );
        	
        	int altColor = ThemeManager.get().getColor( R.string.K_ALT_TEXT_COLOR );
        	
    		TextView emptyTitle = (TextView)findViewById( R.id.title );
    		emptyTitle.setTextColor( altColor );
    		emptyTitle.setText( getString(R.string.no_videos) );
    		
    		TextView emptyBody = (TextView)findViewById( R.id.body );
    		emptyBody.setTextColor( altColor );
    		emptyBody.setText( getString(R.string.no_videos_body) );
 
    		((ImageView)findViewById(R.id.icon)).setImageResource( R.drawable.ustream );
    	}
    	
    	emptyView.setVisibility( View.VISIBLE );
    }
	
    @Override
    protected String getShareType() {
        // Over-ride method here, do not share this type
        return "";
    }
    
    
    
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // Checked on every click rather than cached, so installing the app mid-session works on
        // the next tap.
        boolean ustreamInstalled = Utils.isPackageInstalled("tv.ustream.ustream");
        if( !ustreamInstalled ){
            showDialog(PROMPT_USTREAM_DOWNLOAD);
        } else {
            String group = listAdapter.getGroup(groupPosition);
            // Maps the adapter's group index back to its name and uses it as the key into items,
            // which the adapter also reads after setItems.
            DataRow row = items.get(group).get(childPosition);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path segment depends on the group. Rows in the archive group end in
            // recorded/<ustream id>, and every other group ends in channel/<ustream id>.
            String url = Strings.build(new String[] {"http://www.ustream.tv/mobile/view"
                    , "/", group.equals(Keys.get(R.string.ARCHIVE)) ? "recorded" : "channel"
                            , "/", row.getValue(R.string.K_USTREAM_ID)});
            intent.setData(Uri.parse(url));
            startActivity(intent);
            // The streamer is only fetched after the bound check, so in-app playback is paused
            // only when a streamer exists.
            if (MediaPlayerTask.isMediaStreamerBound()) {
                MediaPlayerTask.getMediaStreamer().pause();
            }
        }
        // Returns true on both branches, so every child click counts as handled.
        return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
        .setIcon(R.drawable.icon)
        .setTitle(R.string.ustream)
        .setMessage(getString(R.string.missing_ustream_app))
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uses the same package id that onChildClick checks, so the store page matches the
                // app being tested for.
                StringBuffer sb = new StringBuffer("market://details?id=").append("tv.ustream.ustream");
                Uri uri = Uri.parse(sb.toString());
                intent.setData(uri);
                startActivity(intent);
        
            }
        }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dismissDialog(PROMPT_USTREAM_DOWNLOAD);
                
            }
        }).create();
    }
	  
    
	@Override
	public void onDataReady(Object data) {
	    // Clears and refills the existing map rather than replacing it, so any holder of this map
	    // sees the new rows. Rows are grouped by their video-type value.
	    UstreamModel model = (UstreamModel) data;
	    items.clear();
	    items.putAll(model.buildGroupedData(R.string.K_VIDEO_TYPE));
	    handler.post( videosReady );
	}

	
	@Override
	public void onDataError(Exception e) {
		// On failure the list stays empty, and the error Runnable hides the spinner and shows the
		// empty-state panel.
		handler.post( error );
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter release its resources after the base class has torn down.
		listAdapter.destroy();
	}
	
	
	
	
	
	private Runnable error = new Runnable() {
		public void run() {
		    progress.setVisibility(View.GONE);
		    showEmptyView();
		}
	};
	
	
	private Runnable videosReady = new Runnable() {
		public void run() {
		    listAdapter.setItems(items);
		    ExpandableListView lv = getExpandableListView();
		    // Expands every group index from 0 to items.size() - 1, so all videos are visible
		    // without tapping headers.
		    for (int i = 0; i < items.size(); i++) lv.expandGroup(i);	
            
		    // An ad is requested only on the success path, never after an error.
		    requestAd(); 
		    
		    progress.setVisibility(View.GONE);
		}
	};
	
	

}
