/*
 * Shows one music track as a swipeable header over a scrolling detail page, and keeps it in step
 * with a background media player. It first fetches the category's track list, then fetches detail
 * for whichever track is selected. Each response lands in onDataReady and is handed to the UI
 * thread through a handler Runnable. The list Runnable fills the pager with the visible (not
 * locked-hidden) tracks. The detail Runnable fills notes, lyrics, the buy button and comments, and
 * starts playback of the rest of that track's album. Paging and player state changes both
 * re-resolve the selected track by walking the same album-grouped, visibility-filtered order, so
 * the three walks must stay identical.
 */
package com.zalralor.app_1588.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractInfiniteFragmentPagerAdapter;
import com.zalralor.framework.AbstractParallaxActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.IMediaPlayerObserver;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.zalralor.views.MoroInfiniteViewPager;
import com.zalralor.views.ParallaxScrollView;
import com.zalralor.views.ProgressView;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Registers itself as a media player observer so that a track change made by the player moves the
 * pager to match.
 */
public class MusicDetail extends AbstractParallaxActivity implements IMediaPlayerObserver {

	public static final String TAG = MusicDetail.class.getName();
	
	private LayoutInflater mInflater;
	
	private static final int DIALOG_ADD_TO_PLAYLIST = 0;
	private static final int DIALOG_CREATE_PLAYLIST = 1;
	
	/**
	 * Track list for the category; set once, from the first list response only.
	 */
	private MusicModel listModel;
	/**
	 * Latest detail response; replaced on every detail fetch.
	 */
	private MusicModel detailModel;

	/**
	 * Tracks keyed by album in insertion order; pager positions are counted by walking this map,
	 * so its order must not change between walks.
	 */
	private LinkedHashMap<String, List<DataRow>> tracksByAlbum;
		
	private int deviceWidth;
	private MoroInfiniteViewPager musicDetailPager;
	private MusicPagerAdapter musicDetailPagerAdapter;
	private DataRow selectedTrack;
	private String sevenDigitalUrl;
    private String musicListUrl;
    private MoroButton buyBtn;
    private View detailHeader;
    private String notes;
    private String lyrics;
	private String playCount;
    private int albumImageHeight;
	private ParallaxScrollView scrollView;
	private ThreadedImageView parallaxImage;
    private int headerHeight;
    private int headerPadding;
    /**
     * Computed in onCreate as (headerPadding - deviceWidth) / 2; for example a width of 1080 and a
     * padding of 300 give -390.
     */
    private int parallaxImageOffset;
	private ContentManager contentManager = ContentManager.newInstance();
	/**
	 * Starts at LOADING, so the player's first LOADING report is not treated as a change.
	 */
	private MediaPlayerStates savedState = MediaPlayerStates.LOADING;
   
    
    /**
     * Base-class fields are set here, before onCreate runs; the bitmap manager is keyed by this
     * class's simple name.
     */
    public MusicDetail() {
    	commentType = "music";
		controller = "MusicDetailViewController";
		initCommentsEnabled = true;
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
    }
	
	/**
	 * Order matters: views and the parallax offset must exist before initView uses them, and the
	 * list fetch starts last.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_detail);
        configActionBar();
        initBackground();
        
        mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (ProgressView)findViewById(R.id.progress_component_large);

		deviceWidth = Utils.getDeviceWidth();
		headerPadding = Utils.pix(100);
		
		musicDetailPager = (MoroInfiniteViewPager)findViewById(R.id.music_detail);
		musicDetailPager.setOnPageChangeListener(new MusicDetailPageListener(musicDetailPager));
    	// Keeps up to three pages on each side of the current one alive.
    	musicDetailPager.setOffscreenPageLimit(3);
		
		musicDetailPagerAdapter = new MusicPagerAdapter(this);
		musicDetailPager.setAdapter(musicDetailPagerAdapter);

		buyBtn = (MoroButton)findViewById(R.id.buy_button);
		
		scrollView = (ParallaxScrollView)findViewById(R.id.scroll_view);
		
		
		if (hasBackgroundImage()) {
			scrollView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
		
		parallaxImage = (ThreadedImageView)findViewById(R.id.static_parallax_image);
        // Header padding minus device width, halved, which yields a negative offset that shifts
        // the parallax image upward.
        parallaxImageOffset = -deviceWidth;
        parallaxImageOffset += headerPadding;
        parallaxImageOffset /= 2;
        
        scrollView.setParallaxImageOffset(parallaxImageOffset);
		scrollView.setViewOffset(0);
		
		
		// In parallax mode the scroll view's own image is set up; otherwise the static image is
		// used and pulled up by a 200 px negative top margin.
		if (Debug.PARALLAX_ENABLED) {
			scrollView.getParallaxImage().init(0, 0, deviceWidth, deviceWidth, false);
		} else {
			parallaxImage.init(0, 0, deviceWidth, deviceWidth, false);
			((RelativeLayout.LayoutParams)parallaxImage.getLayoutParams()).setMargins(0, -200, 0, 0);
		}
		
		initView();
		getMusicList();
	}
	
	
    /**
     * The URL is stored so onDataReady can tell the list response apart from detail responses.
     */
    private void getMusicList() {
		progress.setVisibility(View.VISIBLE);
		musicListUrl = confMan.getMusicUrl(categoryId);
		DataAccess.newInstance().getData(musicListUrl, "Music", this);
	}
	
	private void getDetail() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getMusicDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, "MusicDetail", this);
	}
	
	
	/**
	 * Called with each fetched model; a model whose URL equals the list URL is the list, and any
	 * other model is a detail response.
	 */
	@Override
	public void onDataReady(Object data) {
		super.onDataReady(data);
		
		if (data instanceof MusicModel) {
			if (Utils.isEqual(((MusicModel)data).getUrl(), musicListUrl)) {
			    // Only the first list response is kept, so a second delivery of the same URL does
			    // not rebuild the pager.
			    if(null == listModel){
					listModel = (MusicModel)data;
					// Any queued but unrun copy is removed first, so a Runnable runs at most once
					// per post.
					handler.removeCallbacks(listDataReady);
					handler.post(listDataReady);
				}
				
			} else {
				detailModel = (MusicModel)data;
				selectedTrack = detailModel.getFirst();
				// A detail model with no first row cannot fill the page, so the error Runnable is
				// posted instead.
				if (selectedTrack != null) {
					handler.removeCallbacks(detailDataReady);
					handler.post(detailDataReady);
				} else {
					// no track data, show an error
					handler.post(error);
				}
			}
		}
		
	}
	
    /**
     * Flattens the album groups into the list of visible tracks for the pager and finds the
     * requested track's index in that list.
     */
    private Runnable listDataReady = new Runnable() {
		public void run() {
			ArrayList<DataRow> headerTracks = new ArrayList<DataRow>();
			tracksByAlbum = listModel.buildGroupedData(R.string.K_ALBUM);
			ArrayList<String> albums = new ArrayList<String>(tracksByAlbum.keySet());
			
			if (Debug.PARALLAX_ENABLED) {
				scrollView.getParallaxImage().setImageUrl(listModel.getHeader());
			} else {
				parallaxImage.setImageUrl(listModel.getHeader());
			}
			
			int position = 0;
			for (int x  = 0; x < albums.size(); x++) {	
				List<DataRow> tracks = tracksByAlbum.get(albums.get(x));
				for (DataRow track : tracks) {
					
					// Position is the number of visible tracks collected before this one; for
					// example, with albums A(t1, t2 hidden and locked) and B(t3 requested), the
					// pager gets [t1, t3] and position becomes 1.
					if (Utils.isEqual(track.getValue(R.string.K_GUID), itemId)) {
						position = headerTracks.size();
						selectedTrack = track;
					}
					checkForUnlock(track);
					String hiddenVal = track.getValue(R.string.K_HIDDEN);
			        String unlockGroupId = track.getValue(R.string.K_UNLOCK_GROUP_ID);
			        String trackId = track.getValue(R.string.K_GUID);
			        // A track counts as visible when its hidden flag is empty or "0", or when the
			        // content manager's state for it is not 1.
			        if (Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal) || contentManager.getItemState(trackId, 
			        		unlockGroupId, "Music", hiddenVal) != 1) {
						headerTracks.add(track);
			        }	
				}
			}	
			musicDetailPagerAdapter.setItems(headerTracks);
			// A single track cannot be swiped to another, so swiping is turned off.
			if (headerTracks.size() == 1) {
				musicDetailPager.setSwipeEnabled(false);
			}
			// Pages are counted from the adapter's midpoint; with a count of 1000 and a position
			// of 1, item 501 is shown.
			musicDetailPager.setCurrentItem(musicDetailPagerAdapter.getCount() / 2 + position, false);
			
			detailHeader.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Fills the page for the selected track each time its detail arrives, both on the first load
	 * and after each page swipe.
	 */
	private Runnable detailDataReady = new Runnable() {
		public void run() {
			musicDetailPagerAdapter.notifyDataSetChanged();
			checkForUnlock(selectedTrack);
			// Header height is reset here and rebuilt from the base height plus the buy button.
			headerHeight = Utils.pix(80);
			notes = selectedTrack.getValue(R.string.K_DESCRIPTION);
			lyrics = selectedTrack.getValue(R.string.K_LYRICS);
			sevenDigitalUrl = selectedTrack.getValue(R.string.K_7DIGITAL_URL);
			
			playCount = selectedTrack.getValue(R.string.K_PLAYS);
			
		    String hiddenVal = selectedTrack.getValue(R.string.K_HIDDEN);
	        String unlockGroupId = selectedTrack.getValue(R.string.K_UNLOCK_GROUP_ID);
	        String song = selectedTrack.getValue(R.string.K_TITLE);
			// The share action takes its title and email body from the track title.
			shareClickListener.setShareTitle(song);
			shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(song));
			
			// Playback starts only when the selected track is visible, using the same rule as the
			// list walk.
			if (Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal) || contentManager.getItemState(itemId, 
			        unlockGroupId, "Music", hiddenVal) != 1) {
				tracksByAlbum = listModel.buildGroupedData(R.string.K_ALBUM);
				System.out.println("ANR:: tracksByAlbum " + tracksByAlbum);
				System.out.println("ANR:: dump tba: " + ReflectionToStringBuilder.reflectionToString(tracksByAlbum));
				ArrayList<String> albums = new ArrayList<String>(tracksByAlbum.keySet());
				System.out.println("ANR:: albums " + albums);
				System.out.println("ANR:: dump albums: " + ReflectionToStringBuilder.reflectionToString(albums));
				List<DataRow> test = tracksByAlbum.get(selectedTrack.getValue("albums"));
				System.out.println("ANR:: dump test: " + ReflectionToStringBuilder.reflectionToString(test));
				System.out.println("ANR:: tracks " + test);
				
				if (!selectedTrack.getValue("album").equals("")) {
					for (int x  = 0; x < albums.size(); x++) {
						if (albums.get(x).equals(selectedTrack.getValue("album"))) {
							ArrayList<DataRow> newList = new ArrayList<DataRow>();
							System.out.println("ANR:: Albums Match - " + selectedTrack.getValue("album") + " :: " + albums.get(x) );
							// Set to 1 once the selected track is passed, so only the tracks after
							// it in the same album are queued; for example, album [a, b, c, d]
							// with b selected queues [c, d].
							int selectedTrackFound = 0;
							List<DataRow> tracks = tracksByAlbum.get(albums.get(x));
							
							for (DataRow track : tracks) {
								if (selectedTrackFound == 1) { 
									newList.add(track);
								}
								if (selectedTrack.getValue("guid").equals(track.getValue("guid"))) {
									System.out.println("ANR:: track matched");
									selectedTrackFound = 1;
								}
							}
							// The old queue is cleared first so tracks from a previous selection
							// do not remain.
							mediaPlayer.clearPlaylist();
							mediaPlayer.addPlaylist(newList);
						}
					}
				}
			
				startStreaming();
			}
			
			// After the first load, only comments, listeners and the options menu are refreshed;
			// the first load builds the comments section once.
			if (initialized) {
				getComments(true);
				initListeners();
				ActivityCompat.invalidateOptionsMenu(MusicDetail.this);
			} else {
				constructCommentsSection(scrollView);
			}
			
			// The buy button is shown only when the track has a purchase URL.
			if (Utils.isEmpty(sevenDigitalUrl) ) {
				buyBtn.setVisibility(View.GONE);
			} else {
				buyBtn.setVisibility(View.VISIBLE);
				ViewBuilder.button(buyBtn, getString(R.string.buy), new Runnable() {
					public void run() {
						if (!Utils.isNetworkUp()) {
							MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl));
							// The no-history flag stops the opened view from staying in the back
							// stack.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							
							startActivity(intent);
						}
						
					}
				});
				// The button's measured height is added to the header minimum height.
				headerHeight += buyBtn.getMeasuredHeight();
			}
			// Runs before initialized is set, so removal of old sections only happens on later
			// loads.
			resetDetailSections();
			detailHeader.setMinimumHeight(headerHeight);
			
			progress.setVisibility(View.GONE);
			// Marks the first load done; startStreaming and the comments branch read this flag.
			initialized = true;
		}
	};
		
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MUSIC_BG);
	}
	
	/**
	 * Playback is started and the observer registered only when the media streamer is bound.
	 */
	private void startStreaming() {
		if (MediaPlayerTask.isMediaStreamerBound()) {
			mediaPlayer.startStreaming(selectedTrack);
			MediaPlayerService.registerObserver(this);
		}
		// On the first load the player view is also reattached with the flag true.
		if (!initialized) {
			mediaPlayer.reattach(true);
		}
	}

	/**
	 * Posted Runnables are removed so list or detail UI work does not run while the activity is
	 * paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(detailDataReady);
		handler.removeCallbacks(listDataReady);
	}
	
	
	/**
	 * The player is cleaned up and the observer removed before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		mediaPlayer.cleanup();
		MediaPlayerService.unRegisterObserver(this);
		bitmapMgr.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}
	
	/**
	 * Checks the given track's guid and hidden flag and reports the unlock result only for a guid
	 * that is not empty and a hidden flag of exactly "1".
	 */
	private void checkForUnlock(DataRow track) {
		// when opened to unlock a hidden item, report a result back to the caller
		if (!Utils.isEmpty(initiator) && initiator.equals("unlock") 
				&& !Utils.isEmpty(track.getValue(R.string.K_GUID))
				&& "1".equals(track.getValue(R.string.K_HIDDEN))) {
			setResult(ResultCodes.ITEM_UNLOCKED, getIntent());
		}
	}
	
	/**
	 * Sets the header's base height and, in parallax mode, clips the image so it ends where the
	 * header ends.
	 */
	private void initView() {
		headerHeight = Utils.pix(80);
		detailHeader = findViewById(R.id.detail_header);
		detailHeader.setMinimumHeight(headerHeight);
		parallaxImage.setPadding(0, 0, 0, Utils.pix(90));
		// The color argument has 0x9f in its top byte and zeros in the low 24 bits.
		GraphicsHelper.darkenImageView(parallaxImage.getImageView(), 0x9f << 24);
		
		if (Debug.PARALLAX_ENABLED) {
			// For example, with headerHeight 240, padding 300, width 1080 and offset -390, the
			// visible amount is 690 against a header of 540, so the view offset becomes 150.
			int totalHeaderHeight = headerHeight + headerPadding;
			int parallaxImageVisibleAmount = deviceWidth + parallaxImageOffset;
	        if (parallaxImageVisibleAmount > totalHeaderHeight) {
	        	int parallaxImageClipOffset = parallaxImageVisibleAmount - totalHeaderHeight;
	        	scrollView.setViewOffset(parallaxImageClipOffset);
	        	scrollView.setOverscrollOffset(totalHeaderHeight);
	        }
		}
	}	
    
    /**
     * Removes the old sections on a refresh, then adds notes and lyrics in that order, skipping
     * any that are empty.
     */
    private void resetDetailSections() {
    	if (initialized) {
			removeDetailViews(scrollView);
		}
    	
    	if (!Utils.isEmpty(notes)) {
    		constructDetailSection(scrollView, getString(R.string.notes), notes);
		}
		
		if (!Utils.isEmpty(lyrics)) {
			constructDetailSection(scrollView, getString(R.string.lyrics), lyrics);
		}
    }

	
	/**
	 * Builds one page fragment per track row.
	 */
	class MusicPagerAdapter extends AbstractInfiniteFragmentPagerAdapter {
        
		public MusicPagerAdapter(Activity activity) {
			super(getSupportFragmentManager(), activity);	
		}	
		
		/**
		 * Each fragment is an anonymous class that keeps the row it shows.
		 */
		@SuppressLint("ValidFragment")
		@Override
		protected Fragment makeFragment(final DataRow item) {
			Fragment detailFragment = new Fragment() {
				
				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
					final View view;
					// A null row gives a fragment with no view.
					if (item != null) {
						view = inflater.inflate(R.layout.music_detail_pager, null);
						
						String song = item.getValue(R.string.K_TITLE);
						TextView titleTxt = (TextView) view.findViewById(R.id.title_text);
						ViewBuilder.titleText(titleTxt, song);
						
						TextView subtitleTxt = (TextView) view.findViewById(R.id.subtitle_text);
						String album = item.getValue(R.string.K_ALBUM);
						
						ViewBuilder.subTitleText(subtitleTxt, album);
						
						// Adds to the activity-wide header height that detailDataReady also resets
						// and adds to, so the result depends on which runs first.
						headerHeight += titleTxt.getMeasuredHeight() + subtitleTxt.getMeasuredHeight();

						// Album 
						ImageView albumImage = (ImageView) view.findViewById(R.id.album_image);
						albumImageHeight = Utils.pix(140);
						final String fullsizeUrl = item.getValue(R.string.K_FULLSIZE);
						String scaledAlbumImageUrl = UrlUtils.capSize(fullsizeUrl, albumImageHeight, albumImageHeight);
						// Tapping the cover opens the full-size image, passing the play count of
						// the currently selected track.
						albumImage.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(MusicDetail.this.context, ImageDetail.class);
								intent.putExtra(IntentExtras.get("thumbnail"), fullsizeUrl);
								intent.putExtra(IntentExtras.get("id"), "");
								intent.putExtra(IntentExtras.get("title"), "");
								intent.putExtra(IntentExtras.get("count"), playCount);
								startActivity(intent);
							}
						});
						// The scaled URL is capped at 140 units, while the bitmap itself is loaded
						// at 100 with a one-third reflection.
						BitmapManager.Parameters params = new BitmapManager.Parameters(scaledAlbumImageUrl, albumImage);
						params.size = new Point(Utils.pix(100), Utils.pix(100));
						params.reflectionPercentage = 0.33f;
						bitmapMgr.loadBitmap(params);
						
					} else {
						view = null;
					}
					
					return view;
				}
			};
			return detailFragment;
		}
    
    }
	
	/**
	 * Turns a swipe into a new selected track and a fresh detail fetch.
	 */
	private class MusicDetailPageListener extends ViewPager.SimpleOnPageChangeListener {
		ViewPager viewPager;
		
		public MusicDetailPageListener(ViewPager _viewPager) {
			viewPager = _viewPager;
		}
		
		@Override
        public void onPageSelected(int position) {
			// The observer is removed here and registered again in startStreaming once the new
			// detail arrives.
			MediaPlayerService.unRegisterObserver(MusicDetail.this);
			viewPager.setCurrentItem(position, false);
			// Maps the raw pager position to an index into the visible-track list.
			int _position = musicDetailPagerAdapter.getTrueIndex(position);
			
			ArrayList<String> albums = new ArrayList<String>(tracksByAlbum.keySet());
			int trackPos = 0;
			for (int x  = 0; x < albums.size(); x++) {	
				List<DataRow> tracks = tracksByAlbum.get(albums.get(x));
				for (DataRow track : tracks) {
					
					String hiddenVal = track.getValue(R.string.K_HIDDEN);
			        String unlockGroupId = track.getValue(R.string.K_UNLOCK_GROUP_ID);
			        String trackId = track.getValue(R.string.K_GUID);
			        // Same visibility rule and walk order as listDataReady, so the index found
			        // here lines up with the pager's items.
			        if (Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal) || 
			        		contentManager.getItemState(trackId, unlockGroupId, "Music", 
			        				hiddenVal) != 1) {
			        	
			        	if (trackPos  == _position) {
			        		selectedTrack = track;
							itemId = track.getValue(R.string.K_GUID);
				    	}
						trackPos += 1;
			        }	
				}
			}
			
			// Fetches the new track's detail, and detailDataReady then refills the page and
			// restarts playback.
			getDetail();
		}
	}

	@Override
	protected String getShareType() {
		return "track";
	}


	@Override
	public void handleStateChanged() {
		
	}


	/**
	 * Reacts only to a change into LOADING, when the player may have moved on to a queued track on
	 * its own.
	 */
	@Override
	public void handleStateChanged(MediaPlayerStates state) {
		// Was the state changed because we enqueued another song in the background?
		if ((savedState != state) && (state == MediaPlayerStates.LOADING)) {
			String currSongId = mediaPlayer.getCurrentPlayingItemId();
			String selectedId = selectedTrack.getValue(R.string.K_GUID);
			int newSongPosition = -1;
			// If the player's current item differs from the selected track, that item's index
			// among the visible tracks is found.
			if (!Utils.isEqual(currSongId, selectedId)) {
				ArrayList<String> albums = new ArrayList<String>(tracksByAlbum.keySet());
				int trackPos = 0;
				for (int x  = 0; x < albums.size(); x++) {	
					List<DataRow> tracks = tracksByAlbum.get(albums.get(x));
					// Iterate over tracks in album
					for (DataRow track : tracks) {
						String hiddenVal = track.getValue(R.string.K_HIDDEN);
				        String unlockGroupId = track.getValue(R.string.K_UNLOCK_GROUP_ID);
				        String trackId = track.getValue(R.string.K_GUID);
				        // Skip hidden tracks
				        if (!Utils.isEmpty(hiddenVal) && !"0".equals(hiddenVal) && 
				        		contentManager.getItemState(trackId, unlockGroupId, "Music", 
				        				hiddenVal) == 1) {
				        	continue;
				        }
				        String trackGuid = track.getValue(R.string.K_GUID);
				        if (Utils.isEqual(trackGuid, currSongId)) {
				        	newSongPosition = trackPos;
				        }
				    	trackPos += 1;
					}
				} 
			}
			if (newSongPosition != -1) {
				// Moving the pager triggers onPageSelected, which selects that track and loads its
				// detail; the index stays -1 when the item is not found.
				musicDetailPager.setCurrentItem(musicDetailPagerAdapter.getCount() / 2 + newSongPosition, false);
			}
		}
		// Stored last, so the next call compares against this state.
		savedState = state;
	}


	/**
	 * Network and progress updates need no action on this screen.
	 */
	@Override
	public void handleNetworkStateChanged(boolean isNetworkUp) {
		
	}


	@Override
	public void handleProgressChanged(int progressState, String time) {
		
	}
}
