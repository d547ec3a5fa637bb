/*
 * Shows a category's music as two linked pagers: a header pager of album banners and a list pager
 * of track lists, one page per album plus an "all tracks" page when there are several albums.
 * onCreate wires the views and adapters, then getMusicList requests the data. onDataReady stores
 * the grouped tracks and posts musicDataReady, which builds the pages once, guarded by
 * initialized. Header entry i lines up with list page i, so each pager's listener moves the other
 * when a page is selected. The header banner appears only in portrait with a non-empty header URL,
 * and this is checked again on configuration change.
 */
package com.zalralor.app_1588.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.framework.AbstractInfiniteFragmentPagerAdapter;
import com.zalralor.framework.IPageable;
import com.zalralor.framework.MoroFragmentPagerAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.MoroInfiniteViewPager;
import com.zalralor.views.ThreadedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Music extends AbstractActivityII implements IPageable {
	public static final String TAG = Music.class.getName();
	public static final int REQUEST_UNLOCK = 0;

	/**
	 * Key under which each header DataRow holds its album name; musicDataReady writes it and
	 * makeFragment reads it back.
	 */
	private static String album_key = "ALBUM";

	/**
	 * Album details keyed by album name. An album with an entry gets a details arrow, a tap target
	 * and its own image URL in the header.
	 */
	private HashMap<String, DataRow> albumData;
	private List<DataRow> items;
	/**
	 * Tracks grouped by album. Key order sets the page order, and each list must be non-empty
	 * because makeFragment reads its first track.
	 */
	private LinkedHashMap<String, List<DataRow>> tracksByAlbum;
	private RelativeLayout progress, albumInfoPane;
	private ThreadedImageView headerImage;

	/**
	 * Side length in pixels shared by the header banner height, the album pane's minimum height
	 * and the square album image.
	 */
	private int previewAvatarHeight;
	private String headerUrl;
	private MoroInfiniteViewPager headerViewPager;
	private ViewPager listViewPager;
	private HeaderPagerAdapter headerPagerAdapter;
	private MoroFragmentPagerAdapter listPagerAdapter;
	private PagerTabStrip pagerTabStrip;

	private TextView albumName, albumLabel;
	private ThreadedImageView albumImage;
	private MediaPlayerLayout mediaPlayer;
	private BitmapManager bitmapMgr = new BitmapManager(getClass().getSimpleName());


	/**
	 * Recomputed by initAvatar. makeFragment reads it to decide whether the album info pane is
	 * made visible.
	 */
	private boolean showHeader = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music);

		previewAvatarHeight = Utils.getPreviewAvatarHeight(.24f);

		// Runs before the action bar and views are set up, and only calls initAvatar when a header
		// URL is already known.
		this.loadHeaderImageEarly();

		this.title = Utils.isEmpty(this.title) ? getString(R.string.music) : this.title;
		this.configActionBar();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		super.initBackground();

		this.pagerTabStrip = (PagerTabStrip)findViewById(R.id.pagerTabStrip);
		pagerTabStrip.setBackgroundDrawable(ThemeManager.FACTORY.newSeparatorStrokeBackground(ThemeManager.get().getColor(R.string.K_TAB_BACKGROUND_COLOR)));
		pagerTabStrip.setTextColor(ThemeManager.FACTORY.newSubTabTextColor());
		pagerTabStrip.setTabIndicatorColor(ThemeManager.get().getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR));

		this.headerImage = (ThreadedImageView)findViewById(R.id.header_image);

		this.headerViewPager = (MoroInfiniteViewPager)findViewById(R.id.headerViewPager);
		this.listViewPager = (ViewPager)findViewById(R.id.listViewPager);
		this.progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		this.mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);

		// Cross-wired listeners keep both pagers on the same logical page, each moving the other
		// when its own page is selected.
		listViewPager.setOnPageChangeListener(new ListViewPagerListener(headerViewPager));
		headerViewPager.setOnPageChangeListener(new HeaderViewPagerListener(listViewPager));
		headerViewPager.setOffscreenPageLimit(3);

		this.listPagerAdapter = new MoroFragmentPagerAdapter(this);
		listViewPager.setOffscreenPageLimit(3);
		listViewPager.setAdapter(listPagerAdapter);

		this.headerPagerAdapter = new HeaderPagerAdapter(this);
		headerViewPager.setAdapter(headerPagerAdapter);

		// Must come after progress is looked up, because getMusicList shows that view straight
		// away.
		this.getMusicList();
	}

	private void getMusicList() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getMusicUrl(categoryId);
		// Results come back through onDataReady or onDataError on this activity.
		DataAccess.newInstance().getData(serviceUrl, "Music", this);
	}

	@Override
	public void onDataError(Exception e) {
		Log.e(TAG, e.toString());
		// Posted to the handler, so the view changes in error run there rather than on the thread
		// that reported the failure.
		handler.post(error);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MUSIC_BG);
	}

	public boolean isMusicHeaderVisible() {
		return headerImage.getVisibility() ==View.VISIBLE;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void handleConfigurationChange() {
		// After rotation the header is shown or hidden again for the new orientation, and the list
		// pages are refreshed.
		initAvatar();
		listPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public ViewPager getViewPager() {
		return listViewPager;
	}

	private void initAvatar() {
		headerImage.removeAllViews();
		boolean portrait = !Utils.isLandscapeMode();
		// The header needs a URL, and landscape always hides it below, even when a URL exists.
		showHeader = !Utils.isEmpty(headerUrl);
		if (portrait) {
			headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			showHeader = false;
		}
		if (showHeader) {
			headerImage.initFillHorizontal(null, null, previewAvatarHeight);
			headerImage.setImageUrl(headerUrl);
			headerImage.setVisibility(View.VISIBLE);
			headerViewPager.setVisibility(View.VISIBLE);
		} else {
			headerImage.setVisibility(View.GONE);
			headerViewPager.setVisibility(View.GONE);
		}
	}

	private void loadHeaderImageEarly() {
		ImageAccess.get();
		// Both checks must pass; otherwise the header is left alone until musicDataReady calls
		// initAvatar.
		if (!Utils.isEmpty(headerUrl) && ImageAccess.exists(headerUrl)) {
			initAvatar();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
		this.bitmapMgr.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}

	private Runnable musicDataReady = new Runnable() {
		@Override
		public void run() {
			// onDataReady can be called more than once, but the pages are built only on the first
			// run, which then sets initialized.
			if (!initialized) {
				initAvatar();

				List<String> albums = new ArrayList<String>(tracksByAlbum.keySet());

				if (!Utils.isEmpty(albums)) {

					ArrayList<DataRow> headerViews = new ArrayList<DataRow>();

					// With several albums an "all tracks" list page comes first, paired with a
					// null header entry. Three albums give four list pages and headers [null, A,
					// B, C], so header index i still matches list page i.
					if (albums.size() > 1 ) {
						String allTracks = getString(R.string.all_tracks);
						MusicList musicList = new MusicList();
						Bundle bundle = new Bundle();
						bundle.putSerializable(IntentExtras.get("items"), (Serializable) items);
						bundle.putString(IntentExtras.get("categoryId"), categoryId);
						musicList.setArguments(bundle);
						// The "-1" suffix keeps this tag apart from the per-album tags, which end
						// in 0, 1, 2 and so on.
						listPagerAdapter.addPage(allTracks, MusicList.TAG+"-1", musicList, false);
						headerViews.add(null);
					}
					for (int x=0; x<albums.size(); x++) {
						List<DataRow> tracks = tracksByAlbum.get(albums.get(x));
						MusicList musicList = new MusicList();
						Bundle bundle = new Bundle();
						bundle.putSerializable(IntentExtras.get("items"), (Serializable) tracks);
						bundle.putString(IntentExtras.get("categoryId"), categoryId);
						musicList.setArguments(bundle);
						listPagerAdapter.addPage(albums.get(x), MusicList.TAG+x, musicList, false);
						DataRow album = new DataRow(1);
						album.addValue(album_key, albums.get(x));
						headerViews.add(album);
					}

					listPagerAdapter.notifyDataSetChanged();
					headerPagerAdapter.setItems(headerViews);
					// One album means one header entry and no all-tracks page, so swiping the
					// header is turned off.
					if (headerViews.size() == 1) {
						headerViewPager.setSwipeEnabled(false);
					}
					//start in the middle
					headerViewPager.setCurrentItem(headerPagerAdapter.getCount()/2, false);
				}



				progress.setVisibility(View.GONE);

				// A single album with an empty name means the tracks are ungrouped, so the tab
				// strip is hidden.
				if (albums.size()==1 && Utils.isEmpty(albums.get(0))) {
					pagerTabStrip.setVisibility(View.GONE);
				} else {
					pagerTabStrip.setVisibility(View.VISIBLE);
				}

				initialized = true;
			}
		}
	};

	@Override
	public void onDataReady(Object data) {
		MusicModel musicModel = (MusicModel) data;
		// Rebuilt on every call, while the fields below are filled only until the first build has
		// run.
		tracksByAlbum = musicModel.buildGroupedData(R.string.K_ALBUM);
		if (!initialized) {
			headerUrl = musicModel.getHeader();
			headerUrl = UrlUtils.changeWidthScaledBackground(headerUrl);
			items = musicModel.getData();
			albumData = musicModel.getAlbumData();
		}
		handler.post(musicDataReady);
	}

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
		}
	};

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any request code is accepted. On either result code, every list page still attached to
		// the fragment manager redraws its rows.
		if (resultCode == ResultCodes.ITEM_UNLOCKED || resultCode == 200) {
			for (int i = 0; i < listPagerAdapter.getCount(); i++) {
				int id = listPagerAdapter.getItem(i).getId();
				// The id of the adapter's fragment is used to find the live instance; pages whose
				// fragment is not found are skipped.
				MusicList fragment = (MusicList) getSupportFragmentManager().findFragmentById(id);
				if (fragment != null) {
					fragment.refreshView();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem item = new MoroMenuItem(getString(R.string.info), MenuHelper.getResId("ab_info_icon"), new OnInfoClickListener());
		menuHelper.addMenuOption(menu, item);
		return super.onCreateOptionsMenu(menu);
	}



	private class OnInfoClickListener extends MoroActionListener {
		public OnInfoClickListener() {
			super(Music.this);
		}

		@Override
		public void execute() {
			Intent intent = new Intent(Music.this.context, MusicHelp.class);
			startActivity(intent);
		}
	}

	@SuppressLint("ValidFragment")
	class HeaderPagerAdapter extends AbstractInfiniteFragmentPagerAdapter {

		public HeaderPagerAdapter(Activity activity) {
			super(getSupportFragmentManager(), activity);
		}

		@Override
		protected Fragment makeFragment(final DataRow item) {
			Fragment fragment = null;
			// A null entry stands for the all-tracks page and gets the header layout with no album
			// content filled in.
			if (item == null) {
				fragment = new Fragment() {
					@Override
					public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						View blankHeader = inflater.inflate(R.layout.music_header, null);
						return blankHeader;
					}
				};
			} else {
				fragment = new Fragment() {
					@Override
					public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						View headerView = inflater.inflate(R.layout.music_header, null);
						// These activity fields are overwritten by each header fragment created,
						// so they point at the most recently built header.
						albumInfoPane = (RelativeLayout)headerView.findViewById(R.id.album_info_pane);
						albumInfoPane.setMinimumHeight(previewAvatarHeight);
						final String albumTxt = item.getValue(Music.album_key);
						albumInfoPane.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable(Color.BLACK));
						albumName = (TextView) headerView.findViewById(R.id.album_name);
						albumLabel = (TextView) headerView.findViewById(R.id.album_label);
						ImageView albumDetailsArrow = (ImageView) headerView.findViewById(R.id.album_details_arrow);
						albumDetailsArrow.setImageResource(R.drawable.spinner_ab_default_holo_dark);

							ViewBuilder.titleTextLarge(albumName, albumTxt);
							albumName.setTextColor(Color.WHITE);
							ViewBuilder.subTitleText(albumLabel, "");
							albumLabel.setTextColor(Color.WHITE);


						// Only albums with a details entry can open DiscographyDetail, passing
						// that entry's id as the guid.
						if (albumData.containsKey(albumTxt)) {
							albumDetailsArrow.setVisibility(View.VISIBLE);
							albumInfoPane.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, DiscographyDetail.class);
									intent.putExtra(IntentExtras.get("guid"), albumData.get(albumTxt).getValue("id"));
									intent.putExtra(IntentExtras.get("title"), albumTxt);
									intent.putExtra(IntentExtras.get("categoryId"), categoryId);
									startActivity(intent);
								}
							});
						}

						albumImage =(ThreadedImageView) headerView.findViewById(R.id.album_image);
						albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						albumImage.init(null, null, previewAvatarHeight, previewAvatarHeight, false);
						String albumImageUrl = "";

							// The image URL comes from the album details when present, otherwise
							// from the first track's full-size image.
							if (albumData.containsKey(albumTxt)) {
								albumImageUrl = albumData.get(albumTxt).getValue(R.string.K_IMAGE_URL);
							}

							if (Utils.isEmpty(albumImageUrl)) {
								albumImageUrl = tracksByAlbum.get(albumTxt).get(0).getValue(R.string.K_FULLSIZE);
							}
							int maxH = Utils.pix(110);
							int maxW = Utils.pix(110);
							// The URL is capped to Utils.pix(110) in both dimensions before
							// loading, while the bitmap is loaded at previewAvatarHeight square.
							String scaledAlbumImageUrl = UrlUtils.capSize(albumImageUrl, maxW, maxH, "cpng");
							BitmapManager.Parameters params = new BitmapManager.Parameters(scaledAlbumImageUrl, albumImage.getImageView());
							params.size = new Point(previewAvatarHeight, previewAvatarHeight);
							bitmapMgr.loadBitmap(params);
							Log.i(TAG, "--music-- scaledAlbumImageUrl "+ scaledAlbumImageUrl);


						// The uncapped URL is kept for the full image view opened on tap.
						final String intentImageUrl = albumImageUrl;
						albumImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, com.zalralor.app_1588.ImageDetail.class);
								intent.putExtra(com.zalralor.constants.IntentExtras.get("thumbnail"), intentImageUrl);
								intent.putExtra(com.zalralor.constants.IntentExtras.get("id"), "");
								intent.putExtra(com.zalralor.constants.IntentExtras.get("title"), "");
								startActivity(intent);
							}
						});

						// The first track's data stands in for the album's label and artist.
						String albumLabelText = tracksByAlbum.get(albumTxt).get(0).getValue(R.string.K_LABEL);
						String albumArtistText = tracksByAlbum.get(albumTxt).get(0).getValue(R.string.K_ARTIST);

						// The subtitle prefers the label, then the artist. It uses INVISIBLE
						// rather than GONE so the row keeps its space.
						if (!Utils.isEmpty(albumLabelText)) {
							albumLabel.setText(albumLabelText);
							albumLabel.setVisibility(View.VISIBLE);
						} else if (!Utils.isEmpty(albumArtistText)) {
							albumLabel.setText(albumArtistText);
							albumLabel.setVisibility(View.VISIBLE);
						} else
							albumLabel.setVisibility(View.INVISIBLE);

						// The pane's visibility follows showHeader as it was when the fragment
						// view was built.
						if (showHeader)
							albumInfoPane.setVisibility(View.VISIBLE);
						return headerView;
					}
				};

			}

			return fragment;
		}
	}

	private class ListViewPagerListener extends ViewPager.SimpleOnPageChangeListener {
		ViewPager viewPager;
		public ListViewPagerListener(ViewPager _viewPager) {
			this.viewPager = _viewPager;
		}

		@Override
		public void onPageSelected(int position) {
			// Moves the header by the difference between the pages rather than to an absolute
			// index. If the header is at 10 with true index 2 and list page 3 is selected, diff is
			// 1 and the header goes to 11.
			int trueIndex = headerPagerAdapter.getTrueIndex(viewPager.getCurrentItem());
			int diff = position - trueIndex;
			viewPager.setCurrentItem(viewPager.getCurrentItem() + diff);
		}
	};

	private class HeaderViewPagerListener extends ViewPager.SimpleOnPageChangeListener {
		ViewPager viewPager;
		public HeaderViewPagerListener(ViewPager _viewPager) {
			this.viewPager = _viewPager;
		}

		@Override
		public void onPageSelected(int position) {
			// Jumps the list page without animation to the header's true index, which matches list
			// page order.
			viewPager.setCurrentItem(headerPagerAdapter.getTrueIndex(position), false);
		}
	};
}
