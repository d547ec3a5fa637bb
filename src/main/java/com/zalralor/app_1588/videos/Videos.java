/*
 * Hosts a tab pager of VideosList fragments for either one playlist or one category of videos.
 * onCreate reads the launch extras and starts a fetch. onDataReady stores the resulting list and
 * featured flag, then posts dataReady, which builds the tabs only the first time data arrives.
 * Package-private getters expose the loaded list, the shared bitmap manager and the preview style.
 * The embedded media player is reattached on resume and cleaned up on destroy.
 */
package com.zalralor.app_1588.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractFragmentTabPagerActivity;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.views.TabView;

import java.util.ArrayList;
import java.util.List;

public class Videos extends AbstractFragmentTabPagerActivity {
    public static final String TAG = Videos.class.getName();
    
    /**
     * Starts empty and is replaced, not mutated, in onDataReady, so getVideosList returns an empty
     * list until data arrives.
     */
    private List<DataRow> videos = new ArrayList<DataRow>();
    private BitmapManager bitmapMgr;
    private MediaPlayerLayout mediaPlayer;
    
    private int sortingType;
    private boolean hideTabs;
    private boolean hasFeatured;
    private RelativeLayout progress;
    
    private String groupId;
    
    
    public Videos() {
        // Created in the constructor, before onCreate, with a queue restriction of 7. It is shared
        // through getBitmapManager and destroyed in onDestroy.
        bitmapMgr = new BitmapManager( getClass().getSimpleName() );
        bitmapMgr.setQueueRestriction( 7 );
    }

    
    
    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView( R.layout.fragment_tabs_pager );
        
        // Defaults to empty. Bundle.getString returns null when the key is absent, and groupId is
        // only tested through Utils.isEmpty.
        groupId = "";
        if (extras != null) {
            hideTabs = extras.getBoolean( IntentExtras.get("hideTabs"), false );
            groupId = extras.getString( IntentExtras.get("groupId") );
            // Bundle.getInt yields 0 when the key is missing. The value later selects which list
            // VideosModel returns.
            sortingType = extras.getInt( IntentExtras.get("sortingType") );
        }
        // Initialize the AB and Window
        configActionBar();
        ViewBuilder.windowBackground( findViewById(R.id.window_container) );
        // The background image is initialized only when the preview style is not the enhanced one.
        if( !isEnhancedView() )
        	super.initBackground();
        super.initTabHost();
        
        progress = (RelativeLayout)findViewById( R.id.progress_component_large );
        mediaPlayer = (MediaPlayerLayout)findViewById( R.id.media_player );

        // Get the data
        initAdNetwork();
        getVideos();
    }


    private void getVideos(){
        progress.setVisibility( View.VISIBLE );
            
        String TYPE;
        // A non-empty groupId selects the playlist request; otherwise category videos are fetched.
        // onDataReady tells the two apart by model class.
        if( !Utils.isEmpty(groupId) ){ // Just get the playlist
            serviceUrl = confMan.getPlaylistUrl();
            TYPE = "Playlist";
        } else {
            serviceUrl = confMan.getVideosUrl( categoryId );
            TYPE = "Videos";
        }
        DataAccess.newInstance().getData( this.serviceUrl, TYPE, this );
    }
    
    
    /**
     * The Recent tab is always created. For example, with hideTabs false and hasFeatured true
     * there are three tabs with sortingType 1, 2 and 3. In playlist mode the Recent tab's args
     * carry only groupId.
     */
    private void createTabs() {
        ViewBuilder.tabView( mTabHost.getTabWidget() );
        // Clears existing tabs before adding new ones, so tabs are never added twice.
        mTabsAdapter.clearTabs();
        
        Bundle args = new Bundle();
        // If showing a playlist, show all videos from this playlist 
        if( !Utils.isEmpty(groupId) ){
            args.putString( IntentExtras.get("groupId"), groupId );
        } else {
            args.putInt( IntentExtras.get("sortingType"), 1 );
            args.putString( IntentExtras.get("categoryId"), categoryId );
        }
        createTab( R.string.recent, args );
        
        if( !hideTabs ){
            Bundle args1 = new Bundle();
            args1.putInt( IntentExtras.get("sortingType"), 2 );
            args1.putString( IntentExtras.get("categoryId"), categoryId );
            createTab( R.string.popular, args1);
        
                // Create the Featured tab
            if( hasFeatured ){
                Bundle args2 = new Bundle();
                args2.putInt (IntentExtras.get("sortingType"), 3 );
                args2.putString( IntentExtras.get("categoryId"), categoryId );
                createTab( R.string.featured, args2 );
            }
        } else { // Videos only, no sub tabs
            // With hideTabs set, only the Recent tab exists and the tab strip is hidden.
            mTabHost.getTabWidget().setVisibility( View.GONE );
        }

        
        mTabHost.setCurrentTab( 0 );
        requestAd();
    }
    
    
    private TabView createTab( int titleResId, Bundle args ){
        TabView recentTabView = new TabView( this );
        String caption = getString( titleResId );
        recentTabView.init( caption );
        TabHost.TabSpec recentTabSpec = mTabHost.newTabSpec( caption ).setIndicator( recentTabView );
        mTabsAdapter.addTab( recentTabSpec, 
                             VideosList.class, 
                             args ); 
        return recentTabView;
    } 

    
    BitmapManager getBitmapManager(){
        return bitmapMgr;
    }
 
    boolean isEnhancedView(){
    	// Compares the configured preview style with the enhanced key, ignoring case.
    	return confMan.getValue(R.string.K_MOVIE_PREVIEW_STYLE)
    	.equalsIgnoreCase(Keys.get(R.string.K_MOVIE_PREVIEW_ENHANCED));
    		
    }
    
    
    List<DataRow> getVideosList(){
        return videos;
    }

    
    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl( R.string.K_VIDEOS_BG );
    }
        
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.cleanup();
        bitmapMgr.destroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mediaPlayer.reattach();
    };
    
    
    @Override
    public void onDataError(Exception e) {
        handler.post( error );
    }

    @Override
    public void onDataReady(Object data) {
        // Any other data type leaves videos unchanged, but dataReady is still posted.
        if( data instanceof PlaylistModel ){
            PlaylistModel playlistModel = (PlaylistModel)data;
            videos = playlistModel.getPlaylist( groupId );
        } else if( data instanceof VideosModel ){
            VideosModel videosModel = (VideosModel)data;
            // Set before dataReady is posted, because createTabs reads it to decide on the
            // Featured tab.
            hasFeatured = videosModel.hasFeatured();
            videos = videosModel.getVideos( sortingType );
        }
        handler.post( dataReady );
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( resultCode == ResultCodes.ITEM_UNLOCKED ) {
            // Other result codes are ignored. After an unlock, every tab's fragment is found by
            // its name and refreshed.
            for(int i = 0; i < mTabsAdapter.getCount(); i++){
                VideosList fragment = (VideosList) fragmentManager.findFragmentByTag( 
                        mTabsAdapter.getFragmentName(i));
                fragment.refreshView();
            }
        }
    }
    
    
    
    private Runnable error = new Runnable() {
        public void run() {
            // Only hides the spinner. No tabs are built, and initialized stays false.
            progress.setVisibility( View.GONE );
        }
    };

    
    private Runnable dataReady = new Runnable(){
        public void run() {
            // The initialized guard makes tabs build only on the first successful load.
            if( !initialized )
                createTabs();
            
            progress.setVisibility( View.GONE );
            initialized = true;
        }
    };

    
    
    
    
}
