/*
 * Shows a set of photos in a full-screen swipeable gallery, with an action bar that offers
 * slideshow, comment, share and favorite actions. onCreate reads the intent extras, builds the
 * gallery and its adapter, and calls getPhotos, which picks a data endpoint from the "initiator"
 * extra. The result comes back through onDataReady, which stores the rows and the index of the
 * photo matching guid, then posts photosReady to the handler to fill the gallery. The selection
 * listener keeps guid, the caption and the action-bar items in step with the shown photo. Taps
 * toggle the action bar and caption, and the slideshow advances the selection on a timer while its
 * flag is set.
 */
package com.zalralor.app_1588.photos;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.fanwall.Comments;
import com.zalralor.app_1588.fanwall.CommentsModel;
import com.zalralor.app_1588.fanwall.CommentsReplies;
import com.zalralor.app_1588.tour.TourPhotosModel;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.AnimationAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractGalleryActivity;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.GalleryImageView;
import com.zalralor.views.MoroGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the like and comment callbacks so that a successful like or posted comment is passed
 * on to the share listener.
 */
public class PhotosGallery extends AbstractGalleryActivity implements OnUserActionLiked, OnUserActionCommentPost {
	public static final String TAG = PhotosGallery.class.getName();
	
    private MoroGallery gallery;
	private RelativeLayout progress;
	/**
	 * Id of the photo now shown. It starts from the intent extra and is overwritten on each
	 * selection, with K_ID for tour photos and K_GUID otherwise; the comment, favorite and share
	 * listeners use it.
	 */
	private String guid;
	private MoroMenuItem commentItem;
	private MoroMenuItem favoriteItem;
	private OnShareClickListener shareClickListener;
	private OnFavoriteClickListener favoriteClickListener;
	private OnPhotoCommentClickListener commentClickListener;
	/**
	 * Starts as "photos"; onCreateOptionsMenu switches it to "fanwall" or "showphotos", and it is
	 * sent as the comment type to the comment screens.
	 */
	private String commentType;
	private String controller;
	private List<DataRow> photos;
	private PhotosHelper helper;
	/**
	 * Index of the photo to open; photosReady treats null as "the requested guid is not in the
	 * loaded list".
	 */
	private Integer selectedIdx;
	private boolean isSlideShowPlaying;
	private Animation abFadeOut;
	private Animation abFadeIn;
	private Animation captionFadeIn;
	private Animation captionFadeOut;
	private TextView captionView;
	private boolean areControlsVisible;
	/**
	 * Set by the caption animations when they start, not by the views, so it reflects the
	 * caption's target state while a fade is still running.
	 */
	private boolean captionVisible;
	/**
	 * Set when the user changes the photo after the first view; it stops the delayed auto-hide
	 * that photosReady schedules.
	 */
	private boolean cancelFade;
	private String initiator;
	private String captionKey;
	private String showId;
	/**
	 * Read with Bundle.getInt, so it is 0 when the extra is absent; it is used only for the fan
	 * wall comments URL.
	 */
	private int sortingType;
	
	/**
	 * Controls start visible and the caption hidden, matching the layout before any photo is
	 * loaded.
	 */
	public PhotosGallery() {
		commentType = "photos";
		controller = "PhotoViewController";
		photos = new ArrayList<DataRow>();
		helper = new PhotosHelper();
		isSlideShowPlaying = false;
		areControlsVisible = true;
		captionVisible = false;
		cancelFade = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// action bar overlay feature
		requestWindowFeature(9L);
		
		// The window feature must be requested before any content is set, so it comes before
		// super.onCreate and setContentView.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photos_gallery);
		configActionBar(context.getString(R.string.photos));

		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        guid = extras.getString(IntentExtras.get("guid"));
		initiator = extras.getString(IntentExtras.get("initiator"));
		showId = extras.getString(IntentExtras.get("showId"));
		sortingType = extras.getInt(IntentExtras.get("sortingType"));
        
        gallery = (MoroGallery)findViewById(R.id.gallery);
        gallery.setOnItemSelectedListener(new OnPhotoItemSelectedListener());
        
        // The adapter loads each row's image from the full-size URL key.
        galleryAdapter = new PhotosGalleryAdapter(this, helper);
        galleryAdapter.setImageUrlKey(getString(R.string.K_FULLSIZE));
        gallery.setAdapter(galleryAdapter);
        
        gallery.setOnItemClickListener(new OnPhotoItemClickListener());

        captionView = (TextView)findViewById(R.id.image_caption);
        // The caption key depends on initiator, so it must be read after that extra.
        captionKey = getCaptionKey();
        
        captionFadeIn = Anims.newFadeIn();
        captionFadeIn.setFillAfter(true);
        // Fill-after keeps the final alpha. The view is made visible at the start so the fade can
        // be seen, and captionVisible flips at once so a second fade-in is not started.
        captionFadeIn.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				captionView.setVisibility(View.VISIBLE);
				captionVisible = true;
			}
        });
        
        captionFadeOut = Anims.newFadeOut();
        captionFadeOut.setFillAfter(true);
        // The flag is cleared when the fade-out starts, but the view is hidden only when it ends,
        // so the fade still plays.
        captionFadeOut.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				captionVisible = false;
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				captionView.setVisibility(View.INVISIBLE);
			}
		});
        abFadeIn = Anims.newFadeIn();
        abFadeOut = Anims.newFadeOut();
        
        getPhotos();
	}
	
	@Override
	protected void configActionBar(String pTitle) {
		try {
			TextView actionBarTitle;
			if (Versions.minHoneycomb()) {
				int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
				actionBarTitle = (TextView)findViewById(actionBarTitleId);

			} else {
				actionBarTitle = (TextView)findViewById(R.id.abs__action_bar_title);
			}
			ViewBuilder.actionBar(getSupportActionBar(), actionBarTitle, pTitle, true);

		} catch (Exception e) {
			Log.v(TAG, "error theming action bar");
		}
	}
	
    /**
     * Chooses the endpoint and a request tag from initiator. The reply arrives in onDataReady or
     * onDataError. A null or unknown initiator falls to the plain photos URL for categoryId.
     */
    private void getPhotos() {
		progress.setVisibility(View.VISIBLE);
		
		// Cleared first because photosReady later checks serviceUrl to tell a list load from a
		// detail load.
		serviceUrl = "";
		
		if (Utils.isEqual(initiator, "TourPhotos")) {
			serviceUrl = confMan.getTourPhotosUrl(showId);
			DataAccess.newInstance().getData(serviceUrl, "TourPhotos", this);

		} else if (Utils.isEqual(initiator, "FanWall")) {
			String fanwallId = confMan.getAppId();
			// Example: categoryId "12" loads wall "12", while an empty categoryId or "0" falls
			// back to the app id.
			if (!Utils.isEmpty(categoryId) && !categoryId.equals("0")) {
				fanwallId = categoryId;
			}
			serviceUrl = confMan.getCommentsUrl("fanwall", fanwallId, "0", sortingType);
			DataAccess.newInstance().getData(serviceUrl, "FanWall", this);
			
		} else if (Utils.isEqual(initiator, "PhotocardsGallery")) {
			serviceUrl = confMan.getPhotocardsGalleryUrl(categoryId);
			DataAccess.newInstance().getData(serviceUrl, "Photos", this);
			
		} else {
			serviceUrl = confMan.getPhotosUrl(categoryId);
			DataAccess.newInstance().getData(serviceUrl, "Photos", this);
		}
	}

	/**
	 * Loads the single photo for guid. Because this replaces serviceUrl with the detail URL,
	 * photosReady takes its second branch when the reply comes, instead of requesting the detail
	 * again.
	 */
	private void getPhotosDetail() {
		serviceUrl = confMan.getPhotosDetailUrl(guid);
		DataAccess.newInstance().getData(serviceUrl, "Photos", this);
	}
	
	/**
	 * Points every action-bar action at the given row: it resets guid, rebuilds the comment button
	 * with the row's count, recolors the favorite icon and updates the share title and image.
	 */
	private void updateActionBarMenuParams(DataRow photo) {
		String comments;
		if (Utils.isEqual(initiator, "TourPhotos")) {
			guid = photo.getValue(R.string.K_ID);
			comments = photo.getValue(R.string.K_COMMENTS) == null ? "" : photo.getValue(R.string.K_COMMENTS);

		} else {
			guid = photo.getValue(R.string.K_GUID);
			comments = photo.getValue(R.string.K_COMMENTS) == null ? "" : photo.getValue(R.string.K_COMMENTS);
		}
		
		// The listener reads guid when clicked, so one instance can serve every photo.
		if (commentClickListener == null) {
			commentClickListener = new OnPhotoCommentClickListener();
		}
		
		if (commentItem != null) {
			// A new comment button is inflated on each call. It is attached only when social
			// features and commenting are both enabled.
			LinearLayout commentButton = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.action_bar_comment_button, null);
			ImageView icon = (ImageView) commentButton.findViewById(R.id.image);
			icon.setImageResource(MenuHelper.getResId("ab_comment_icon"));
			commentButton.setOnClickListener(commentClickListener);
			TextView commentCount = (TextView) commentButton.findViewById(R.id.count);
			if(Utils.isEmpty(comments)) {
				commentCount.setText("");
			} else {
				commentCount.setText(Strings.formatCount(comments));
			}
			if (Debug.SOCIAL_ENABLED && confMan.isCommentingEnabled()) {
				commentItem.getMenuItem().setActionView(commentButton);
			}
		}
		
		int favIconRes = MenuHelper.getResId("ab_favorite_icon");
		if (favoriteClickListener == null) {
			favoriteClickListener = new OnFavoriteClickListener(this, guid, controller, null);
		}
		
		if (favoriteItem != null) {
			// The favorite listener is created with the first guid, so it is re-pointed at the
			// current guid on each call.
			favoriteClickListener.setItemId(guid);
			// Built in the same form as in onCreateOptionsMenu, so both places read the same
			// preference. A stored true gives the colored icon.
			String favKey = Strings.build(new String[]{"favortie", "_", controller, "_", guid});
			if (prefMan.getBoolean(favKey)) {
				favoriteItem.getMenuItem().setIcon(ThemeManager.FACTORY.newColoredBitmap(favIconRes, R.string.K_ALT_TEXT_COLOR));
				
			} else {
				favoriteItem.getMenuItem().setIcon(favIconRes);
			}
		}
		
		if (shareClickListener == null) {
			shareClickListener = new OnShareClickListener(this, guid, "photos");
		}
		shareClickListener.setItemId(guid);
		shareClickListener.setShareTitle(photo.getValue(captionKey));
		
		String imageUrl =photo.getValue(R.string.K_FULLSIZE);
		shareClickListener.setImageUrl(imageUrl);
	}
	
	/**
	 * Applies only when the gallery was opened to unlock an item. It assumes selectedIdx is not
	 * null, which holds because photosReady calls it only in that case. A row whose hidden value
	 * is "1" is unlocked, and ITEM_UNLOCKED is set as the result.
	 */
	private void checkForUnlock() {
		if (Utils.isEqual(initiator, "unlock")) {
			DataRow row = this.photos.get(selectedIdx);
			if (!Utils.isEmpty(guid) && row.getValue(R.string.K_HIDDEN).equals("1")) {
				helper.unlockItem(row);
				setResult(ResultCodes.ITEM_UNLOCKED, getIntent());
			}
		}
	}
	
	public PhotosHelper getHelper() {
		return helper;
	}
	
	/**
	 * Runs on the handler after each load. Example: guid "abc" found at index 3 selects photo 3
	 * without animation. An empty guid, or a reply to a detail request, shows the list from index
	 * 0. A guid missing from a list reply triggers a detail load and returns early, so the spinner
	 * stays up and initialized stays false until that reply arrives.
	 */
	private Runnable photosReady  = new Runnable() {
		@Override
		public void run() {
			if (null != selectedIdx) {
				checkForUnlock();
				galleryAdapter.setItems(photos);
				gallery.setSelection(selectedIdx, false);

			} else if (Utils.isEmpty(guid) || serviceUrl.contains(getString(R.string.photos_detail_url))) {
				selectedIdx = 0;
				galleryAdapter.setItems(photos);

			} else {
				// the selected photo is not in the list, load it by its guid
				getPhotosDetail();
				return;
			}

			progress.setVisibility(View.GONE);
			
			// The caption text may already be set if the selection listener ran, so it is shown
			// without a fade.
			if (!Utils.isEmpty(captionView.getText().toString())) {
		        captionView.setVisibility(View.VISIBLE);
				captionVisible = true;
			}

			cancelFade = false;
			// Hides the controls one second after loading, unless the user has moved to another
			// photo in the meantime.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!cancelFade) {
						hideControls();
					}
				}
			}, 1000);

			initialized = true;
			
			// Seeds the menu items from the first row; later selections replace them through the
			// selection listener.
			if( !photos.isEmpty() ) {
				DataRow photo = photos.get(0);
				updateActionBarMenuParams( photo );
			}
		}
	};
	
	@Override
	public void onDataReady(Object data) {
		if (data instanceof TourPhotosModel) {
			TourPhotosModel tourModel = (TourPhotosModel)data;
			photos = tourModel.getData();
			selectedIdx = tourModel.getItemIndex(R.string.K_GUID, guid);

		}  else if (data instanceof PhotosModel) {
			PhotosModel photosModel = (PhotosModel)data;
			photos = photosModel.getData();
			selectedIdx = photosModel.getItemIndex(R.string.K_GUID, guid);
            
		} else if (data instanceof CommentsModel) {
			CommentsModel commentsModel = (CommentsModel)data;
			photos = commentsModel.getData();
			selectedIdx = commentsModel.getItemIndex(R.string.K_GUID, guid);
		}

		handler.post(photosReady);
	}

	private Runnable error  = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.clear();
		
        if (Utils.isEmpty(guid)) {
        	guid = extras.getString(IntentExtras.get("guid"));
        }
        initiator = extras.getString(IntentExtras.get("initiator"));
        if (Utils.isEqual(initiator, "FanWall")) {
        	commentType = "fanwall";
        	
        } else if (Utils.isEqual(initiator, "TourPhotos")) {
        	commentType = "showphotos";
        }
		

        int playResId;
        if (isSlideShowPlaying) {
        	playResId = MenuHelper.getResId("ab_pause_icon");

        } else {
        	playResId =MenuHelper.getResId("ab_play_icon");
        }
        
		MoroMenuItem item = new MoroMenuItem(getString(R.string.play), playResId, new OnSlideShowClickListener());
		menuHelper.addMenuOption(menu, item);

        if (commentClickListener == null) {
        	commentClickListener = new OnPhotoCommentClickListener();
        }
        commentItem = new MoroMenuItem(getString(R.string.comment), MenuHelper.getResId("ab_comment_icon"), commentClickListener);
        
        LinearLayout commentButton = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.action_bar_comment_button, null);
        ImageView icon = (ImageView) commentButton.findViewById(R.id.image);
        icon.setImageResource(MenuHelper.getResId("ab_comment_icon"));
        commentButton.setOnClickListener(commentClickListener);
        commentItem.setView(commentButton);
        
        // The comment item is added only when social features are on. The favorite item is added
        // only for plain photo galleries, not for fan wall, tour or photocard sources.
        if (Debug.SOCIAL_ENABLED) {
	        menuHelper.addMenuOption(menu, commentItem);
        }
        
        
        if (shareClickListener == null) {
        	shareClickListener = new OnShareClickListener(this, guid, null);
        }
        MoroMenuItem shareItem = new MoroMenuItem(getString(R.string.share), MenuHelper.getResId("ab_share_icon"), shareClickListener);
        menuHelper.addMenuOption(menu, shareItem);
        
		int favIconRes = MenuHelper.getResId("ab_favorite_icon");
		
        if (!Utils.isEqual(initiator, "FanWall") && !Utils.isEqual(initiator, "TourPhotos") && !Utils.isEqual(initiator, "PhotocardsGallery")) {
            String favKey = Strings.build(new String[]{"favortie", "_", controller, "_", guid});
            
            if (favoriteClickListener == null) {
            	favoriteClickListener = new OnFavoriteClickListener(this, guid, controller, null);
            }
            
            if (prefMan.getBoolean(favKey)) {
				favoriteItem = new MoroMenuItem(getString(R.string.favorite), ThemeManager.FACTORY.newColoredBitmap(favIconRes, R.string.K_ALT_TEXT_COLOR), favoriteClickListener);
				
            } else {
    			favoriteItem = new MoroMenuItem(getString(R.string.favorite), favIconRes, favoriteClickListener);
            }
            menuHelper.addMenuOption(menu, favoriteItem);
        }
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onLikedSuccess(String serverResponse) {
		shareClickListener.shareLike();
	}

	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		shareClickListener.shareComment(commentBody);
	}
	
	/**
	 * A tap on an unlocked photo toggles the controls, and a locked photo is handed to the
	 * adapter. onClick acts on the gallery's current selection.
	 */
	private class OnPhotoItemClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {
		private void execute(int position) {
			DataRow row = photos.get(position);
			if (!helper.isLocked(row)) {
				fadeControlsOnClick.run();

			} else {
				((PhotosGalleryAdapter)galleryAdapter).handleLockedItem(row);
			}
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			execute(position);
		}

		@Override
		public void onClick(View v) {
			int position = gallery.getSelectedItemPosition();
			execute(position);
		}
	}

	private class OnPhotoCommentClickListener extends MoroActionListener {
		public OnPhotoCommentClickListener() {
			super(PhotosGallery.this);
		}
	
		@Override
		public void execute() {
			// Fan wall photos open the replies screen for the selected row, using its comment id
			// and item id. Other photos open the comments list for guid.
			Intent intent;
			if ("fanwall".equals(commentType)) {
				intent = new Intent(context, CommentsReplies.class);
				DataRow row = photos.get(gallery.getSelectedItemPosition());
				String commentId = row.getValue(R.string.K_GUID);
				String itemId = row.getValue(R.string.K_ITEM_ID);
				intent.putExtra(IntentExtras.get("commentId"), commentId);
				intent.putExtra(IntentExtras.get("itemId"), itemId);
			} else {
				intent = new Intent(context, Comments.class);
				intent.putExtra(IntentExtras.get("guid"), guid);
			}
			intent.putExtra(IntentExtras.get("comment_type"), commentType);
			
			startActivity(intent);
		}
	}
	
	private class OnSlideShowClickListener extends MoroActionListener {
		public OnSlideShowClickListener() {
			super(PhotosGallery.this);
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (isSlideShowPlaying) {
	        	item.setIcon(MenuHelper.getResId("ab_play_icon"));

	        } else {
	        	item.setIcon(MenuHelper.getResId("ab_pause_icon"));
	        }
			return super.onMenuItemClick(item);
		}
		
		@Override
		public void execute() {
			// Stopping only clears the flag, so an advance already posted still runs once; its
			// call to slideShow then posts nothing more.
			if (isSlideShowPlaying) {
				isSlideShowPlaying = false;

			} else {
				isSlideShowPlaying = true;
				slideShow();
			}
		}
		
	}
	
	private class OnPhotoItemSelectedListener extends OnItemSelectedAdapter {
		@Override
		public void onItemSelected(AdapterView<?> parent, View currentView, int position, long id) {
			if (galleryAdapter.getCurrentView() == null) {
				galleryAdapter.setCurrentView((GalleryImageView)currentView);	

			} else {
				cancelFade = true;
			}
			
			if (lastPosition != position) {
				GalleryImageView current = (GalleryImageView)currentView;
				galleryAdapter.setCurrentView(current);
				
				if (current.getImageView() != null) {
					gallery.setCurrentSelectedImage(current.getImageView());
				}
				
				DataRow row = photos.get(position);
				if (Utils.isEqual(initiator, "TourPhotos")) {
					guid = row.getValue(R.string.K_ID);

				} else {
					guid = row.getValue(R.string.K_GUID);
				}
				updateActionBarMenuParams(row);
				
				String caption = row.getValue(captionKey);
				captionView.setText(caption);
				// An empty caption fades out if shown. A non-empty caption fades in only while the
				// controls are visible and the caption is hidden; otherwise only the text changes.
				if (Utils.isEmpty(caption) && captionVisible) {
					captionView.startAnimation(captionFadeOut);

				} else if (!Utils.isEmpty(caption) && areControlsVisible && !captionVisible) {
					captionView.startAnimation(captionFadeIn);
				}

				lastPosition = position;
			}
		}
	}
	
	/**
	 * The caption fades out only if it is showing, so no fade-out starts on an already hidden
	 * view.
	 */
	private void hideControls() {
		areControlsVisible = false;
		ActionBar ab = getSupportActionBar();
		ab.hide();
		if (captionVisible) {
			captionView.startAnimation(captionFadeOut);
		}
	}
	
	private void showControls() {
		areControlsVisible = true;
		ActionBar ab = getSupportActionBar();
		ab.show();
		// The caption returns only when there is text, which keeps an empty caption hidden.
		if (!Utils.isEmpty(captionView.getText().toString())) {
			captionView.startAnimation(captionFadeIn);
		}
	}
	
    private Runnable fadeControlsOnClick = new Runnable() {
		@Override
		public void run() {
			if (areControlsVisible) {
				hideControls();
			} else {
				showControls();
			}
		}
    };
    
    private String getCaptionKey() {
        return  Utils.isEqual(initiator, "FanWall") ? getString(R.string.K_BODY) : getString(R.string.K_CAPTION);
    }
	
	/**
	 * Moves to the next photo, wrapping to the start. Example: with 5 photos and index 4 selected,
	 * 5 is not below 5, so the selection goes to 0. It then schedules the next step.
	 */
	private Runnable incrementGallery = new Runnable() {
		@Override
		public void run() {
			int currentPosition = gallery.getSelectedItemPosition() + 1;
			if (currentPosition < gallery.getCount()) {
				gallery.setSelection(currentPosition);

			} else {
				gallery.setSelection(0);
			}
			
			slideShow();
		}
	};
	
    /**
     * Posts the next advance four seconds ahead, only while the slideshow flag is set.
     */
    private void slideShow() {
    	if (isSlideShowPlaying) {
    		handler.postDelayed(incrementGallery, 4000);
    	}
    }

}
