/*
 * Shows one album's details inside a swipeable pager of all albums in the category, with a
 * parallax header, an optional buy button, an info section and comments. onCreate requests the
 * full album list first; listDataReady fills the pager and jumps to the album whose GUID equals
 * itemId. Each page selection sets itemId and calls getDetail, whose result detailDataReady uses
 * to refresh the buy button, header size, info and comments. Both requests return a
 * DiscographyModel through onDataReady and are told apart by URL, and the runnables share
 * headerHeight, title and other fields with the page fragments.
 */
package com.zalralor.app_1588.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractInfiniteFragmentPagerAdapter;
import com.zalralor.framework.AbstractParallaxActivity;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.zalralor.views.MoroInfiniteViewPager;
import com.zalralor.views.ParallaxScrollView;
import com.zalralor.views.ProgressView;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.ThreadedImageViewReflection;

public class DiscographyDetail extends AbstractParallaxActivity {
    public static final String TAG = DiscographyDetail.class.getName();
    
    private DataRow item;
    private MoroButton albumBuyButton;
    private DiscographyModel detailModel;
	private String description;
	private String sevenDigitalUrl;
	private MoroInfiniteViewPager albumDetailPager;    
	private DiscographyModel listModel;
    private DiscographyPagerAdapter albumDetailPagerAdapter;
	private String releaseYear;
	private String recordLabel;
	private String discographyUrl;
	private String detailUrl;
	private ParallaxScrollView scrollView;
	private ThreadedImageView parallaxImage;
	private int deviceWidth;
	private int parallaxImageOffset;
	private View detailHeader;
	private int albumImageHeight;
	private int headerPadding;
	private int headerHeight;
	private int buyButtonHeight;

	/**
	 * These base-class fields set the controller name and comment type used by the comments
	 * section, and switch on initial comments.
	 */
	public DiscographyDetail() {
		controller = "DiscViewController";
		commentType = "discography";
		initCommentsEnabled = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discography_detail);

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player); 
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		
    	deviceWidth = Utils.getDeviceWidth();
    	
		configActionBar();
		
		initBackground();
		
		albumDetailPager = (MoroInfiniteViewPager) findViewById(R.id.discography_detail);		
		albumDetailPager.setOnPageChangeListener(new DiscographyDetailPageListener(albumDetailPager));
		// Three off-screen pages are kept on each side, so neighbouring album pages stay built
		// while swiping.
		albumDetailPager.setOffscreenPageLimit(3);
		albumDetailPagerAdapter = new DiscographyPagerAdapter(this);
		albumDetailPager.setAdapter(albumDetailPagerAdapter);

		initView();
		
		getAlbumList();
	}
	
	private void initView(){

		albumImageHeight = Utils.pix(220);
		headerPadding = Utils.pix(160);
		headerHeight = Utils.pix(80);		
    	scrollView = (ParallaxScrollView) findViewById(R.id.scroll_view);
		if (hasBackgroundImage()) {
			scrollView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
    	parallaxImage = (ThreadedImageView) findViewById(R.id.static_parallax_image);
    	// The offset is (headerPadding - deviceWidth) / 2; with deviceWidth 1600 and headerPadding
    	// 320 it is (-1600 + 320) / 2 = -640. Integer division truncates toward zero, so an odd
    	// difference loses half a pixel.
    	parallaxImageOffset = -deviceWidth ;
    	parallaxImageOffset += headerPadding;
    	parallaxImageOffset /= 2;
    	scrollView.setParallaxImageOffset(parallaxImageOffset);
    	scrollView.setViewOffset(0);
    	
		// Depending on Debug.PARALLAX_ENABLED, either the scroll view's own parallax image or the
		// static one is sized deviceWidth square; only the static one has its margins adjusted.
		if (Debug.PARALLAX_ENABLED) {
			scrollView.getParallaxImage().init(0, 0, deviceWidth, deviceWidth, false);
		} else {		
			parallaxImage.init(0, 0, deviceWidth, deviceWidth, false);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) parallaxImage.getLayoutParams();
			lp.setMargins(0, -120, 0, Utils.pix(70));
		}
		
    	albumBuyButton = (MoroButton) findViewById(R.id.album_buy_button);
    	detailHeader = findViewById(R.id.detail_header);
    	// headerHeight starts at the scaled 80 and is later raised or lowered as the buy button,
    	// album name and label are measured.
    	detailHeader.setMinimumHeight(headerHeight);
	}
	
	protected void getAlbumList() {
    	progress.setVisibility(View.VISIBLE);

    	discographyUrl = confMan.getDiscographyUrl(categoryId);
    	DataAccess.newInstance().getData(discographyUrl, "Discography", this);	
	}
	
	protected void getDetail() {
    	progress.setVisibility(View.VISIBLE);

		detailUrl = confMan.getDiscographyDetailUrl(itemId);		
		DataAccess.newInstance().getData(detailUrl, "DiscographyDetail", this);
	}
	
	@Override
	public void onDataReady(Object data) {
		super.onDataReady(data);

		if (data instanceof DiscographyModel) {
			// A DiscographyModel whose URL matches discographyUrl is the album list; any other is
			// taken as a detail response. The list is accepted only once, so later list responses
			// are ignored, and removing pending callbacks first keeps at most one run queued.
			if (Utils.isEqual(((DiscographyModel) data).getUrl(), discographyUrl)) {
				if (listModel == null) {
					listModel = (DiscographyModel) data;
					handler.removeCallbacks(listDataReady);
					handler.post(listDataReady);
				}
			} else {
				detailModel = (DiscographyModel) data;	
				// A detail response with no first row posts error instead of updating the screen.
				item = detailModel.getFirst();
				
		    	if (item != null) {
		    	    handler.removeCallbacks(detailDataReady);
		    	    handler.post(detailDataReady);
		    	} else {
					handler.post(error);
		    	}
			}
			
		}
	}
	
    private final Runnable listDataReady = new Runnable() {
        public void run() {
        	// The loop does not stop at a match, so if several rows share itemId the last one
        	// wins; with no match the pager opens at the first album.
        	int position = 0;
			for (int x = 0; x < listModel.getCount(); x++) {
				if (Utils.isEqual(listModel.getData().get(x).getValue(R.string.K_GUID), itemId)) {
					position = x;				
				}
			}
        	albumDetailPagerAdapter.setItems(listModel.getData());
		    if (listModel.getCount() == 1) {
		    	albumDetailPager.setSwipeEnabled(false);
		    }
			// The pager starts at the middle of the adapter's count plus the album's index,
			// leaving room to swipe either way; for example a count of 300 and position 4 gives
			// page 154.
			albumDetailPager.setCurrentItem(albumDetailPagerAdapter.getCount() / 2 + position, false);
			detailHeader.setVisibility(View.VISIBLE);
        }
    };
	
    private final Runnable detailDataReady = new Runnable() {
        public void run() {
			sevenDigitalUrl = item.getValue(R.string.K_SEVEN_DIGITAL_URL);		
			description = item.getValue(R.string.K_DESCRIPTION);			
	    	title = item.getValue(R.string.K_TITLE);
			shareClickListener.setShareTitle(title);
			
			if (!Utils.isEmpty(sevenDigitalUrl)) {
				albumBuyButton.setVisibility(View.VISIBLE);
				// Only the change in the button's measured height is added, so repeated detail
				// loads don't count it twice: a first load with height 96 adds 96 - 0, a later
				// load with the same height adds 0.
				headerHeight += albumBuyButton.getMeasuredHeight() - buyButtonHeight;
				buyButtonHeight = albumBuyButton.getMeasuredHeight();
				ViewBuilder.button(albumBuyButton, getString(R.string.buy_album), new Runnable() {
					@Override
					public void run() {
						if (!Utils.isNetworkUp()) {
							// Offline the purchase link is not launched and a toast is shown
							// instead.
							MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
						} else {
							new LaunchActionHelper(DiscographyDetail.this, sevenDigitalUrl, "DiscographyDetail").run();
						}
					}
				});
			} else {
				albumBuyButton.setVisibility(View.GONE);
				// Subtracting what was added before keeps headerHeight right when moving from an
				// album with a buy link to one without.
				headerHeight -= buyButtonHeight;
				buyButtonHeight = 0;
			}
			
			parallaxImage.setBackgroundColor(Color.BLACK);
			parallaxImage.setProgressVisibility(View.GONE);

			// Worked example: deviceWidth 1600 and parallaxImageOffset -640 give a visible amount
			// of 960; with a total header of 920 the view is offset by 40. When the visible amount
			// is not larger, no new offset is set and the earlier one stays.
			int totalHeaderHeight = headerHeight + headerPadding + albumImageHeight;
			int parallaxImageVisibleAmount = deviceWidth + parallaxImageOffset; 
			
			if (parallaxImageVisibleAmount > totalHeaderHeight) {
				int parallaxImageClipOffset = (parallaxImageVisibleAmount - totalHeaderHeight);						
				scrollView.setViewOffset(parallaxImageClipOffset);
				scrollView.setOverscrollOffset(albumImageHeight - headerHeight + headerPadding);
			}
			
			// The first detail builds the comments section; later details, reached by swiping,
			// reload comments and listeners and refresh the options menu, then drop the previous
			// album's detail views before the new info section is added.
			if (!initialized) {
				constructCommentsSection(scrollView);
			} else {
				getComments(true);		
				initListeners();
				ActivityCompat.invalidateOptionsMenu(DiscographyDetail.this);
			}
			
			if (initialized) {
				removeDetailViews(scrollView);
			}
			
			if (!Utils.isEmpty(description)) {
				constructDetailSection(scrollView, getString(R.string.info), description);
			}
			
			detailHeader.setMinimumHeight(headerHeight);			
			
			progress.setVisibility(View.GONE);
			initialized = true;
        }
    };
	

	@Override
	protected void onPause() {
		super.onPause(); 
		// Pending list and detail updates are dropped on pause so they do not run while the
		// activity is paused.
		handler.removeCallbacks(detailDataReady);
		handler.removeCallbacks(listDataReady);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The media player is reattached on every resume and cleaned up when the activity is
		// destroyed.
		mediaPlayer.reattach();
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MUSIC_BG);
	}	
	
	@Override
	protected String getShareType() {
		return "discography";
	}
	
	/******************************
	 * Fragment Pager Adapters
	 ******************************/
	class DiscographyPagerAdapter extends AbstractInfiniteFragmentPagerAdapter {
		public DiscographyPagerAdapter(Activity activity) {
			super(getSupportFragmentManager(), activity);
		}

		@SuppressLint("ValidFragment")
		@Override
		protected Fragment makeFragment(final DataRow item) {			
			Fragment detailFragment = new Fragment() {				
				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
					View albumDetail = null;
					if (item != null) {
						title = item.getValue(R.string.K_TITLE);
						recordLabel = item.getValue(R.string.K_RECORD_LABEL); 
						releaseYear = item.getValue(R.string.K_RELEASE_YEAR);
						final String fullsize = item.getValue(R.string.K_FULLSIZE);
						albumDetail = inflater.inflate(R.layout.discography_detail_pager, null);						
						ThreadedImageViewReflection albumImage = (ThreadedImageViewReflection) albumDetail.findViewById(R.id.album_image);
						TextView albumName = (TextView) albumDetail.findViewById(R.id.album_name);
						TextView albumLabel = (TextView) albumDetail.findViewById(R.id.album_label);
						
						ViewBuilder.titleTextLarge(albumName, "");
						ViewBuilder.subTitleText(albumLabel, "");
						albumName.setText(title);
						headerHeight += albumName.getMeasuredHeight();
						
						String labelText = recordLabel;
						// The release year is put before the label, separated by a space, only
						// when both are present; a year with no label shows nothing, because
						// labelText is then empty.
						if (!Utils.isEmpty(labelText) && !Utils.isEmpty(releaseYear)) {
							labelText = releaseYear + " " + labelText;
						}
						
						if (!(Utils.isEmpty(labelText))) {
							albumLabel.setText(labelText);
							albumLabel.setVisibility(View.VISIBLE);
							headerHeight += albumLabel.getMeasuredHeight();
						} else {
							albumLabel.setVisibility(View.GONE);
						}
						
						// The full-size URL is capped to the square album size for the page image,
						// while a tap opens ImageDetail with the uncapped full-size URL.
						String scaledAlbumImageUrl = UrlUtils.capSize(fullsize, albumImageHeight, albumImageHeight);	
						albumImage.setImageUrl(scaledAlbumImageUrl);
						albumImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ImageDetail.class);
								intent.putExtra(IntentExtras.get("thumbnail"), fullsize);
								intent.putExtra(IntentExtras.get("id"), "");
								intent.putExtra(IntentExtras.get("title"), "");
								startActivity(intent);
							}
						});
					}
					return albumDetail;
				}
			};
			return detailFragment;
		}
	}

	/******************************
	 * Listeners
	 ******************************/
	private class DiscographyDetailPageListener extends ViewPager.SimpleOnPageChangeListener {
		ViewPager viewPager;

		public DiscographyDetailPageListener(ViewPager pager) {
			viewPager = pager;
		}

		@Override
		public void onPageSelected(int position) {
			// After the pager settles on a page, the position is mapped back to a row in
			// listModel, whose GUID becomes itemId before getDetail fetches that album's details.
			viewPager.setCurrentItem(position, false);
			int trueIndex = albumDetailPagerAdapter.getTrueIndex(position);
			itemId = listModel.getData().get(trueIndex).getValue(R.string.K_GUID);				    
			getDetail();
		}
	}
}
