/*
 * Fetches and shows the detail screen for a single show, with an info tab and, when social
 * features are on, comments, going and photos tabs. onCreate binds the views and calls getDetail,
 * which asks DataAccess for the detail URL with this activity as listener. onDataReady keeps the
 * model's first row and posts either detailsReady or error to the handler. detailsReady copies row
 * values into the fields that createTabs later packs into tab arguments, and builds the header,
 * avatar and share title. Photo upload runs from the source dialog to the camera or gallery, then
 * the preview upload activity, then a photos-tab reload, linked by request codes 121, 122 and 123
 * in onActivityResult.
 */
package com.zalralor.app_1588.tour;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDetailActivity;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnSocialClickListener;
import com.zalralor.views.ProgressView;
import com.zalralor.views.TabView;

import java.util.ArrayList;
import java.util.List;

public class TourDetail extends AbstractDetailActivity {

	public static final String TAG = TourDetail.class.getName();

	/**
	 * Tab positions follow the order createTabs adds tabs: info 0, comments 1, going 2, photos 3,
	 * so PHOTOS_TAB only matches when the social tabs were added.
	 */
	private static final int COMMENT_TAB			= 1;
	private static final int PHOTOS_TAB				= 3;
	
	/**
	 * Ids that onCreateDialog switches on.
	 */
	public static final int DIALOG_CALENDAR        = 0;
	public static final int DIALOG_LOGIN           = 1;
	public static final int DIALOG_CHOOSE_PHOTO_SOURCE = 2;
	
	/**
	 * Loads the header image; it is created in onCreate, before super.onCreate runs.
	 */
	private BitmapManager bitmapMgr;
	/**
	 * body through going_count stay null until detailsReady fills them, and createTabs reads them
	 * into the tab bundles.
	 */
	private String body;
	private String link;
	private String date, time;
	private String lon, lat;
	private String mapCaption;
	private String going_count;

    /**
     * True while the header image is shown; the header click toggles it, and the avatar click
     * checks it before opening the full-size image.
     */
    private boolean headerVisible = false;
	
	private ImageView headerImage;
	/**
	 * Set only when the row has the K_OBRENOR child, otherwise left as it was.
	 */
	private String obreNorEventId;
	
	/**
	 * First row of the loaded model, read again later by the avatar click and makeCalendarEvent.
	 */
	private DataRow row;
	/**
	 * 0 for a past show, 1 for an upcoming one, set in detailsReady and passed to the going tab.
	 */
	private int type;

	/**
	 * Rebuilt on every onCreateDialog call; the photo source case uses its own local adapter of
	 * the same name instead.
	 */
	private DialogOptionsListAdapter optionsListAdapter;

	public TourDetail() {
		// onCreate sets commentType to the same value again.
		this.commentType = "show";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.commentType = "show";
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
		super.onCreate(savedInstanceState);
		// Restores the camera target URI so a camera result that arrives after the activity was
		// recreated can still be posted under request code 121.
		if (savedInstanceState != null) {
			capturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
		}
		setContentView(R.layout.items_detail);
		configActionBar();
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initTabHost();
		
		// With four tabs, a limit of three pages on each side keeps every tab's page instantiated,
		// so photoPosted can look up the photos fragment by tag.
		mViewPager.setOffscreenPageLimit(3);

		header = (LinearLayout)findViewById(R.id.header_container);
		
		initBorderedAvatar();
		
		progress = (ProgressView)findViewById(R.id.progress_component_large);
		mediaPlayer	= (MediaPlayerLayout)findViewById(R.id.media_player);
		headerImage	= (ImageView)findViewById(R.id.header_image);
		// Starts the asynchronous fetch; the UI is filled only when onDataReady posts
		// detailsReady.
		getDetail();
	}

	@Override
	protected void getDetail() {
		// The progress view stays visible until detailsReady hides it at its end.
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getToursDetailUrl(itemId);

		String appSectionPreview = "TourDetail";
        if(!"Tour".equals(initiator)){
            appSectionPreview = "TourDetail";
        }
		
		// The result comes back through onDataReady, which casts it to TourDetailModel.
		DataAccess.newInstance().getData(serviceUrl, appSectionPreview, this);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_EVENTS_BG);
	}

	@Override
	public void onDataReady(Object data) {
		TourDetailModel model = (TourDetailModel)data;
		row = model.getFirst();
		// View work goes through the handler; a missing first row takes the error path instead.
		if (row!=null) {
			handler.post(detailsReady);
		} else {
			handler.post(error);
		}
	}

	private Runnable detailsReady = new Runnable() {
		@Override
		public void run() {
			DataRow obreNor = row.getChild(R.string.K_OBRENOR);
			if(obreNor != null){	obreNorEventId = obreNor.getValue(R.string.K_EVENT_ID); }
			
			body = row.getValue(R.string.K_BODY);
			link = row.getValue(R.string.K_LINK);
			lon = row.getValue(R.string.K_LON);
			lat = row.getValue(R.string.K_LAT);
			// The date range uses the raw timestamps, while the time range below uses
			// timezone-adjusted ones.
			date = DateUtil.getDateRange( row.getValue(R.string.K_TIMESTAMP),
										  row.getValue(R.string.K_END) );
			time = DateUtil.getTimeRange( DateUtil.adjustTimeZone(row.getValue(R.string.K_TIMESTAMP), row.getValue(R.string.K_TIMEZONE)), 
										  DateUtil.adjustTimeZone(row.getValue(R.string.K_END), row.getValue(R.string.K_TIMEZONE)) );
			// Replaces itemId with the id from the row; the going and photos tabs and photo
			// uploads use this value.
			itemId = row.getValue(R.string.K_ID);
			going_count = row.getValue(R.string.K_GOING);
			
			String venue = row.getValue(R.string.K_VENUE);
			String address = row.getValue(R.string.K_ADDRESS);
			String city = row.getValue(R.string.K_CITY);
			String state = row.getValue(R.string.K_STATE);
			String past = row.getValue(R.string.K_PAST);
			String headerUrl = row.getValue(R.string.K_HEADER_IMAGE); 
			headerUrl = UrlUtils.changeWidthScaledBackground(headerUrl);

			TextView locationTxt = (TextView)findViewById(R.id.title);
			TextView venueTxt = (TextView)findViewById(R.id.subtitle);
			
			// With no header URL, the image stays hidden, no header click listener is set and
			// headerVisible stays false.
			if(!Utils.isEmpty(headerUrl)){
				headerImage.setVisibility(View.VISIBLE);
                BitmapManager.Parameters params = new BitmapManager.Parameters(headerUrl, headerImage);
                params.scaleType = ImageView.ScaleType.CENTER_CROP;
                bitmapMgr.loadBitmap(params);
				
				// setFillAfter keeps each animation's final alpha, so the image stays faded out
				// after fadeOut ends.
				final Animation fadeOut = Anims.newFadeOut();
				fadeOut.setDuration(500);
				fadeOut.setFillAfter(true);
				final Animation fadeIn = Anims.newFadeIn();
				fadeIn.setDuration(500);
				fadeIn.setFillAfter(true);
				headerVisible = true;

				
				header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(headerVisible){
							headerImage.startAnimation(fadeOut);	
						}else{
							headerImage.startAnimation(fadeIn);
						}
						headerVisible = !headerVisible;
					}
				});
			}
				
			// Location is the city, plus ", state" when a state is given, e.g. city "Denver" and
			// state "CO" give "Denver, CO".
			StringBuffer location = new StringBuffer(city);
			if ( !Utils.isEmpty(state) ) {
				location.append(", ").append(state);
			}
			locationTxt.setText( location.toString() );
			// The map caption prefers the address; without one, it adds the venue after a "+" only
			// when both coordinates are empty, otherwise it falls back to the plain location.
			if(!Utils.isEmpty(address)){
				mapCaption = address;
			}else{
				if((Utils.isEmpty(lat) && Utils.isEmpty(lon)) && !Utils.isEmpty(venue)){
					mapCaption = Strings.build(location.toString(), "+", venue);
				}else{
					mapCaption = Strings.build(location.toString());
				}
			}
			
			StringBuffer sb = new StringBuffer();
			// The subtitle is the venue plus a newline, or an empty text when there is no venue.
			if ( !Utils.isEmpty(venue) ) {
				sb.append(venue).append("\n");
			}
			venueTxt.setText( sb.toString() );
			venueTxt.setTextColor(Color.GRAY);

            header.setBackgroundColor(ThemeManager.get().getHeaderColor());
            initBackground();

			// The flyer image is also kept in imageUrl so handleConfigurationChange can reload the
			// avatar.
			imageUrl = row.getValue(R.string.K_FLYER_IMAGE);
            if(!Utils.isEmpty(imageUrl)) {
                new GetBorderedAvatarTask().execute(imageUrl);
                borderedAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While the header image is showing, a tap on the avatar only fades the
                        // header out through the header's listener; a tap opens the full-size
                        // image only when the header is hidden.
                        if(!headerVisible) {
                            Intent intent = new Intent(context, ImageDetail.class);
                            intent.putExtra(IntentExtras.get("thumbnail"), row.getValue(R.string.K_FULLSIZE));
                            intent.putExtra(IntentExtras.get("title"), "");
                            startActivity(intent);
                        } else {
                            header.performClick();
                        }
                    }
                });
                borderedAvatarShadow.setBackgroundResource(R.drawable.shadow_bottom);
            } else {
                // Without a flyer image, the whole avatar block is removed from the layout.
                borderedAvatarWrapper.setVisibility(View.GONE);
            }

            // The share title starts with the city and adds ", state", " - venue", " - date" and "
            // time" in that order, each one only when it is non-empty.
            String shareTitle = city;
            if(!Utils.isEmpty(state)) {
                shareTitle = Strings.build(shareTitle, ",", " ", state);
            }
            if(!Utils.isEmpty(venue)) {
                shareTitle = Strings.build(shareTitle, " ", "-", " ", venue);
            }
            if(!Utils.isEmpty(date)) {
                shareTitle = Strings.build(shareTitle, " ", "-", " ", date);
            }
            if(!Utils.isEmpty(time)) {
                shareTitle = Strings.build(shareTitle, " ", time);
            }
            shareClickListener.setShareTitle(shareTitle);

            // 0 = past show, 1 = upcoming show
            if (!Utils.isEmpty(past) && past.equals("1")) {
				type = 0;
			} else {
				type = 1;
			}
			
			// Only upcoming shows give the share listener a calendar item.
			if(type == 1){
				shareClickListener.setCalendartItem(row);
			}

            // Tabs are built last because createTabs reads the fields set above.
            createTabs();

			progress.setVisibility(View.GONE);
        }
    };

	private void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		// Clearing first keeps a repeated detailsReady from adding the tabs twice.
		mTabsAdapter.clearTabs();
		
		Bundle infoArgs = new Bundle();
        infoArgs.putBoolean(IntentExtras.get("hasBackground"), hasBackgroundImage());
		infoArgs.putString(IntentExtras.get("body"), body);
		infoArgs.putString(IntentExtras.get("link"), link);
		infoArgs.putString(IntentExtras.get("date"), date);
		infoArgs.putString(IntentExtras.get("time"), time);
		infoArgs.putString(IntentExtras.get("lon"), lon);
		infoArgs.putString(IntentExtras.get("lat"), lat);
		infoArgs.putString(IntentExtras.get("caption"), mapCaption);
		infoArgs.putString(IntentExtras.get("obreNorEventId"), obreNorEventId);

		TabView infoTabView = new TabView(this);
		String caption = getString(R.string.info);
		infoTabView.init(caption);
		TabHost.TabSpec infoTabSpec = mTabHost.newTabSpec(caption).setIndicator(infoTabView);
		
		mTabsAdapter.addTab(infoTabSpec, TourInfo.class, infoArgs);
		// The tab order here sets the indexes that COMMENT_TAB and PHOTOS_TAB assume.
		if(Debug.SOCIAL_ENABLED){
			createCommentsTab(COMMENT_TAB);
			createGoingTab();
			createTourPhotosTab();
		}
	}

	private void createGoingTab() {

		String caption;
		// The caption reads "went" for past shows and "going" for upcoming ones.
		if(type == 0){
			caption = getString(R.string.went);
		} else {
			caption = getString(R.string.going);
		}
		
		Bundle args = new Bundle();
        args.putBoolean(IntentExtras.get("hasBackground"), TourDetail.this.hasBackgroundImage());
		args.putString(IntentExtras.get("id"), itemId);
		args.putString(IntentExtras.get("going"), going_count);
		// Lets TourGoing tell a past show from an upcoming one.
		args.putInt(IntentExtras.get("type"), type);

		TabView tabView = new TabView(this);
		tabView.init(caption);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);
		
		mTabsAdapter.addTab(tabSpec, TourGoing.class, args);
	}

	private void createTourPhotosTab() {

		String caption = getString(R.string.photos);

		Bundle args = new Bundle();
		args.putString(IntentExtras.get("id"), itemId);

		TabView tabView = new TabView(this);
		tabView.init(caption);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);
		
		mTabsAdapter.addTab(tabSpec, TourPhotos.class, args);

	}
	
	/**
	 * Gives other code access to the share listener that detailsReady set up.
	 */
	public OnShareClickListener getShareListener(){
		return shareClickListener;
	}
	
	@Override
	protected void handleConfigurationChange() {
		// Recomputes the avatar padding and loads the flyer image again for the new configuration.
		setBorderedAvatarPadding();
		new GetBorderedAvatarTask().execute(imageUrl);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The initiator extra chooses the controller name before the superclass builds the menu.
		initiator = extras.getString(IntentExtras.get("initiator"));
		
		if("Tour".equals(initiator)){ 
			
			controller = "TourBusDetailViewController"; 
		}else{ 
			
			controller = "SessionsDetailViewController";
		}
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only successful results for codes 121 to 123 are handled here; anything else falls
		// through to the superclass.
		if (resultCode == RESULT_OK) {
    		
    		switch (requestCode) {
    		
    		// Camera result: the photo was written to capturedImageURI through EXTRA_OUTPUT, so
    		// the returned intent is not read.
    		case 121:
    	        
    	        if(capturedImageURI != null)
    	        {
    	        	postPhoto(capturedImageURI.toString());
    	        }
    	        return;
    	    
    		// Gallery result: the picked image's content URI arrives as the intent data.
    		case 122:
    			
    			if(data != null && data.getData() != null)
    			{
		    	    String selectedImagePath = data.getDataString();
		    	    postPhoto(selectedImagePath);
    			}
    			
    			return;
    			
    		// The upload activity finished, so the photos tab is reloaded.
    		case 123:
    			handler.post(photoPosted);
                return;
    		}
    		
    	}
    	
        super.onActivityResult(requestCode, resultCode, data );
		
	}
	
	private void postPhoto(String imageUri)
	{
		// The preview upload activity reports back under code 123, which triggers photoPosted.
		Intent intent = new Intent(this, TourPhotoPreviewUpload.class);
		intent.putExtra(IntentExtras.get("imageUri"), imageUri);
		intent.putExtra(IntentExtras.get("id"), itemId);
		startActivityForResult(intent, 123);
		
	}
	
	private Runnable photoPosted = new Runnable(){
		@Override
		public void run() {
			((TourPhotos)fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(PHOTOS_TAB))).getItems(true);
		}
	};
    
    @Override
    protected Dialog onCreateDialog(int id) {
        List<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
        Dialog dialog = null;
        
        optionsListAdapter = new DialogOptionsListAdapter(this);
        
        switch(id) {
        
        // Yes adds a calendar event; no dismisses the dialog and goes on with the share through
        // shareClickListener.execute.
        case DIALOG_CALENDAR:
        	
        	dialog = new AlertDialog.Builder(this).setPositiveButton(R.string.yes,
	    			new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			        		makeCalendarEvent();
			        		dismissDialog(DIALOG_CALENDAR);
			            }
			        }).setNegativeButton(R.string.no_thanks,  
	                new DialogInterface.OnClickListener() {  
	                    public void onClick(DialogInterface dialog, int whichButton) {  
	                    	dismissDialog(DIALOG_CALENDAR);
	                    	shareClickListener.execute();
	                    }  
	                }  
	                ).setMessage( getString(R.string.add_to_calendar_dialog_message) ).create();
	    	break;
	    	
	    	
        case DIALOG_LOGIN:

        	// Adds one option per configured share service, with an icon looked up by the
        	// lowercased service id; the social listener carries RequestCodes.TOUR_GOING.
        	for (String serviceId : confMan.getShareServices()) {
        		options.add(optionsListAdapter.new OptionItem(serviceId, MenuHelper.getSocialIconResId(serviceId.toLowerCase())));
        	}
		    optionsListAdapter.setItems(options);
		    
		    dialog = new AlertDialog.Builder(this)
		    		.setTitle(R.string.login_btn)
		    		.setSingleChoiceItems(optionsListAdapter, -1, 
                    			 new OnSocialClickListener(this, optionsListAdapter, RequestCodes.TOUR_GOING))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	dialog.dismiss();
                        }
                    })
            	.create();
            break;
            
        case DIALOG_CHOOSE_PHOTO_SOURCE:
			DialogOptionsListAdapter optionsListAdapter = new DialogOptionsListAdapter(this);
		
            // The order matters: index 0 is take photo and index 1 is choose photo, matching
            // whichButton in OnSelectOptionClickListener.
            options.add(optionsListAdapter.new OptionItem(getString(R.string.take_photo), null));
            options.add(optionsListAdapter.new OptionItem(getString(R.string.choose_photo), null));

		    optionsListAdapter.setItems(options);
		    
		    dialog = new AlertDialog.Builder(this)
		    		.setTitle(R.string.select_image_source)
		    		.setSingleChoiceItems(optionsListAdapter, -1, 
                    			 new OnSelectOptionClickListener())
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	dialog.dismiss();
                        }
                    })
            	.create();

            break;
        }
        // Ids the switch does not handle return null.
        return dialog;
    }



	private void makeCalendarEvent() {
		// The calendar entry takes city and state as its title, body as its description, venue and
		// address as its location, and the timezone-adjusted start and end.
		Intent intent = ShareActionHelper.createCalendarIntent(
				Strings.build(row.getValue(R.string.K_CITY), " ", row.getValue(R.string.K_STATE)),
				row.getValue(R.string.K_BODY),
				Strings.build(row.getValue(R.string.K_VENUE), " ", row.getValue(R.string.K_ADDRESS)),
				DateUtil.adjustTimeZone(row.getValue(R.string.K_TIMESTAMP), row.getValue(R.string.K_TIMEZONE)),
				DateUtil.adjustTimeZone(row.getValue(R.string.K_END), row.getValue(R.string.K_TIMEZONE))
				);
		startActivity(intent);
	}

	
	/**
	 * Set by startCameraIntent, saved in onSaveInstanceState and restored in onCreate.
	 */
	private Uri capturedImageURI;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("capturedImageURI", capturedImageURI);
	}

	private void startCameraIntent() {
		
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra("return-data", true);
		// Inserts an empty MediaStore image row to get a target URI that the camera app writes the
		// photo into.
		capturedImageURI = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
		

		try {
			startActivityForResult(intent, 121);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG , "", e);
		}
	}

	private void startGalleryIntent() {
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Accepts any image MIME type.
		intent.setType("image/*");
		startActivityForResult(intent, 122);
		
	}
	
	
	private class OnSelectOptionClickListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int whichButton)
		{
			// Index 0 opens the camera when one is available and otherwise shows a toast; any
			// other index opens the gallery.
			if(whichButton == 0)
			{
				if(Utils.isCameraAvailable()){startCameraIntent();}
				else{MoroToast.makeText(R.string.feature_not_supported_device, 0);}
			}
			else
			{
				startGalleryIntent();
			}
			dialog.dismiss();
		}
	}
	
	@Override
	protected String getShareType() {
		// Same value as commentType, used as the share type.
		return "show";
	}
}
