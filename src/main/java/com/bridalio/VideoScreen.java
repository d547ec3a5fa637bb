/*
 * Shows one channel's screen: channel details, a live stream played into a VideoView surface, and
 * a list of recorded clips that opens a clip screen. onCreate reads the Channel from the intent,
 * starts a thumbnail download and a clip-list request, and posts UI updates through Handlers. Live
 * playback starts only when both the surface exists and the stream link has been parsed;
 * ifReadyPlay checks both flags under a lock. Navigation flags set by buttons and keys decide in
 * onPause whether the MediaPlayer is released or only reset, and in onResume whether the link is
 * fetched again.
 */
package com.bridalio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.zalralor.app_1588.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class VideoScreen extends Activity implements ActivityFunctions
												  , SurfaceHolder.Callback 
												  , LSHttpConnectionDelegate
												  , LSXmlParserDelegate
												  , SendMailDelegate{

	/**
	 * Key of the Bundle extra that holds the serialized Channel under "selectedChannel"; onCreate
	 * reads it and fails if it is absent.
	 */
	public static final String SELECTED_CHANNEL = "selected_channel";
	
	public VideosListAdapter adapter;
	
	String tempName;
	String fullName;
	String channelName;
	String liveUrl;
	Channel selectedChannel;
	Bundle extras;
	MediaPlayer mp;
	VideoView videoView;
	SurfaceHolder holder;
	ProgressBar liveStreamLoadProgress;
	ImageView liveNowOverlay;
	ImageView notLive;
	VideoScreen thisActivity;
	/**
	 * Guards the readiness check in ifReadyPlay, which runs both from surfaceCreated and from
	 * parsingDone.
	 */
	Object mediaPlayerStartLocker = new Object();
	/**
	 * Guards canGoToFullscreen, which the prepared-listener sets and onPause and the thumbnail
	 * click read or clear.
	 */
	Object fullscreenLocker = new Object();
	/**
	 * Set only by surfaceCreated for live channels; cleared in onPause only when a navigation flag
	 * was set.
	 */
	boolean surfaceAvaluable = false;
	boolean videoLinkReceived = false;
	boolean canGoToFullscreen = false;
	boolean backButtonPressed = false;
	boolean homeButtonPressed = false;
	boolean checkButtonPressed = false;
	/**
	 * Starts true so onResume does not refetch the link before the first surfaceCreated.
	 */
	boolean surfaceDestroyed = true;
	/**
	 * Cleared at the end of onCreate, so the onResume that follows the first onCreate leaves the
	 * link request to surfaceCreated.
	 */
	boolean firstLaunch = true;
	LSXmlParser xmlParser;
	LSMailSender mailSender;
	TextView bufferTextview;
	LSAnimation animator;
	FrameLayout thumbnail;
	ImageView channelThumbnailVs;
	
	ViewFlipper mFlipper;
	ListView mList;
	Button aboutButton;
	Button videoButton;
	Button chatButton;
	Button backButton;
	Button checkButton;
	Button hereButton;
	/**
	 * Index of videoButton in buttonsList, which holds aboutButton at 0 and videoButton at 1 after
	 * makeInterface.
	 */
	final public int VIDEOBUTTON = 1;
	VideoItem selectedVideo = null;
	TextView infoLabel;
	Bitmap channelThumbnailBitmap;
	ArrayList<Button> buttonsList = new ArrayList<Button>();
	
	
	TableLayout channelDescription;
	
	/**
	 * Replaced by the parsed list in parsingDone; the click listener indexes it by row position.
	 */
	ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
	



	//display info about channel
	private Handler showInfoHandler = new Handler(){
		
		// The Handler is built while the activity is constructed, so this runs on the main thread
		// even when the message is sent from elsewhere.
		@Override
		public void handleMessage(Message msg) {
			
			TextView tempText = (TextView)findViewById(ResourseParser.parcelHelper.getItemId("channelfullnameVs"));
			tempText.setText(selectedChannel.fullName);
			
			tempText = (TextView)findViewById(ResourseParser.parcelHelper.getItemId("channelurlVs"));
			tempText.setText("http://www.bridalio.com/"+ selectedChannel.shortName);
			
			tempText = (TextView)findViewById(ResourseParser.parcelHelper.getItemId("channelcategoryItemVs"));
			tempText.setText(selectedChannel.category);
			
			tempText = (TextView)findViewById(ResourseParser.parcelHelper.getItemId("channellanguageItemVs"));
			tempText.setText(selectedChannel.language);
			
			tempText = (TextView)findViewById(ResourseParser.parcelHelper.getItemId("channellDescriptionVs"));
			tempText.setText(selectedChannel.description);
			
			final ImageView liveIndicator = (ImageView)findViewById(ResourseParser.parcelHelper.getItemId("live_indicator_Vs"));
			liveIndicator.setVisibility(View.INVISIBLE);
			channelDescription.setVisibility(View.VISIBLE);
			
			// For a live channel the indicator reappears after 1000 ms with a 500 ms fade instead
			// of showing at once.
			if(Boolean.parseBoolean(selectedChannel.live)){
				Handler handler = new Handler();
				Runnable myRun = new Runnable() {
					
					public void run() {
						
						animator.runFadeOutAnimation(thisActivity, liveIndicator, 500 );
						liveIndicator.setVisibility(View.VISIBLE);
					}
				};
				
				handler.postDelayed(myRun, 1000 );
			}
			
			
		}
	};
	
	
	//notify that we have no playback feed.
	private Handler liveLoadFail = new Handler(){
	
			// For a live channel the "not live" image is faded in by the animator; otherwise it is
			// shown at once.
			@Override
			public void handleMessage(Message msg) {
				liveStreamLoadProgress.setVisibility(View.INVISIBLE);
				
				if(Boolean.parseBoolean(selectedChannel.live))
					animator.runFadeOutAnimation(thisActivity, notLive, 1000 );
				else
					notLive.setVisibility(View.VISIBLE);
			}	
	};
	
	private Handler setChannelThumbnail = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			// Posted from the thumbnail thread, so the ImageView is touched only on the main
			// thread.
			animator.runFadeOutAnimation(thisActivity, channelThumbnailVs, 1000 );
			channelThumbnailVs.setImageBitmap(channelThumbnailBitmap);
		}
	};
	
	//when channel is not live we turn off playback screen.
	private Handler disableVideoPlayback = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			notLive.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			thumbnail.setVisibility(View.GONE);
			channelThumbnailVs.setVisibility(View.GONE);
			// Hands on to liveLoadFail, which also hides the progress bar; for a channel that is
			// not live it just shows notLive.
			liveLoadFail.sendEmptyMessage(0);
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourseParser.parcelHelper.getLayoutId("videoscreen"));
                       
        thisActivity = this;
        
        extras = getIntent().getExtras();
        // The Channel must be read first: convertChannelName and every later step use it.
        selectedChannel = (Channel) extras.getBundle(SELECTED_CHANNEL).getSerializable("selectedChannel");
        convertChannelName();
        // The download runs on its own thread; its result is posted to setChannelThumbnail, which
        // runs after onCreate returns, when channelThumbnailVs has been set by makeInterface.
        getThumbnailBitmap("http://thumbnail.api.bridalio.com/thumbnail?name="+channelName );
        // The animator created here is used by the handlers, so this must come before any message
        // is handled.
        objectsInitializations();
        makeInterface();
        setInterfaceListeners();
        setChannelName(fullName);
        
        // Channels that are not live get the playback area hidden before the info is shown.
        if(!Boolean.parseBoolean(selectedChannel.live))
        	disableVideoPlayback.sendEmptyMessage(0);
        
        showChannelInfo();
        sendChannelVideoConnectionRequest(channelName);
        
        firstLaunch = false;
        
        
    }
    
    @Override
    public void onPause() {
    	
    	// Stops any running label animation before the label is hidden.
    	infoLabel.clearAnimation();
    	
    	if(Boolean.parseBoolean(selectedChannel.live))
    		hideNotLiveNotification();
    	hideInfoLabelNotification();
    	
    	synchronized (fullscreenLocker) {
			canGoToFullscreen = false;
		}
    	
    	//Stops or resets the media player off the UI thread.
    	final boolean releasePlayer = backButtonPressed;
    	Thread releaser = new Thread(){
    		
    		public void run() {
    			
    		//Playback stopping/destruction logic.
    		if(mp != null && releasePlayer){
        		// After back, the player is stopped and released, with errors from pause, stop or
        		// reset ignored; otherwise it is only reset and kept, and prepareMediaPlayer
        		// releases it before making a new one.
        		try{
        			mp.pause();
                	mp.stop();
                	mp.reset();
        		}catch (Exception e){
        		}
            	mp.release();
            	}
            	else  if(mp != null){
            		mp.reset();
            	}
    		}
        	
    	};
    	
    	releaser.start();
        
    	//Reset the navigation flags once the screen is left.
        if(homeButtonPressed || backButtonPressed || checkButtonPressed){
        	
        	
        	// Clearing surfaceAvaluable here means playback waits for a new surfaceCreated before
        	// it can start again.
        	backButtonPressed = false;
        	homeButtonPressed = false;
        	surfaceAvaluable = false;
        	checkButtonPressed = false;
        	
        	
        }
    	
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	
    	thumbnail.invalidate();
    	liveStreamLoadProgress.invalidate();
    	// A link must be fetched again after every resume before ifReadyPlay will start playback.
    	videoLinkReceived = false;
    	
    	
    	infoLabel.clearAnimation();
    	
    	if(Boolean.parseBoolean(selectedChannel.live)){
    		liveStreamLoadProgress.setVisibility(View.VISIBLE);
    		showThumbnail();
    		
    	}
    	else{
    		disableVideoPlayback.sendEmptyMessage(0);
    	}
    	
    	//When coming back to an existing surface, request the stream link again.
    	if(!backButtonPressed &&  !surfaceDestroyed && !firstLaunch)
    		getVideoLink(channelName);
    	
    
    	
    	super.onResume();
    }
    
    
    
	public void makeInterface() {
		
		mFlipper = (ViewFlipper)findViewById(ResourseParser.parcelHelper.getItemId("viewFlipper") );
        mList = (ListView)findViewById(ResourseParser.parcelHelper.getItemId("listOfVideos"));
        liveStreamLoadProgress = (ProgressBar)findViewById(ResourseParser.parcelHelper.getItemId("load_progressbar_lv"));
        thumbnail = (FrameLayout)findViewById(ResourseParser.parcelHelper.getItemId("thumbnailVs"));
        backButton = (Button)findViewById(ResourseParser.parcelHelper.getItemId("backbuttonVs"));
        
        checkButton = (Button)findViewById(ResourseParser.parcelHelper.getItemId("checkbutton"));
        aboutButton = (Button)findViewById(ResourseParser.parcelHelper.getItemId("aboutbutton_Vs"));
        // The order of adds sets each button's index, which is also used as the ViewFlipper child
        // index: about is 0, videos is 1.
        buttonsList.add(aboutButton);
        aboutButton.setSelected(true);
        videoButton = (Button)findViewById(ResourseParser.parcelHelper.getItemId("videobutton_Vs"));
        buttonsList.add(videoButton);
        videoView = (VideoView)findViewById(ResourseParser.parcelHelper.getItemId("videoViewVs"));
        notLive = (ImageView)findViewById(ResourseParser.parcelHelper.getItemId("info_notlive"));
        liveNowOverlay = (ImageView)findViewById(ResourseParser.parcelHelper.getItemId("icon_live_overlay"));
        channelThumbnailVs = (ImageView)findViewById(ResourseParser.parcelHelper.getItemId("channel_thumbnailVs"));
        infoLabel = (TextView)findViewById(ResourseParser.parcelHelper.getItemId("info_rotate_label"));
        infoLabel.setVisibility(View.INVISIBLE);
        channelDescription = (TableLayout)findViewById(ResourseParser.parcelHelper.getItemId("channel_description_devision"));
        channelDescription.setVisibility(View.INVISIBLE);
        holder = videoView.getHolder();
        // Registers this activity for surface callbacks, which drive playback start through
        // surfaceCreated.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
	}
	
    public void setInterfaceListeners() {
		
    	backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Marks the exit so onPause releases the player instead of only resetting it.
				backButtonPressed = true;
				finish();	
			}
		});
    	
    	
    	aboutButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				unselectButtons(aboutButton);
				aboutButton.setSelected(true);
				// Shows the flipper child whose index matches the button's position in
				// buttonsList.
				mFlipper.setDisplayedChild(getIndexOfButton(aboutButton));
			}
		});
    	
    	
    	
    	videoButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				unselectButtons(videoButton);
				videoButton.setSelected(true);
				mFlipper.setDisplayedChild(getIndexOfButton(videoButton));
			}
		});
    	
    	
    	checkButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LSMailDialog shareLinkDialog = new LSMailDialog(thisActivity);
				// The dialog calls back sendMail on this activity.
				shareLinkDialog.setDelegate(thisActivity);
				shareLinkDialog.show();			
			}
		});
		
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				Bundle bundle = new Bundle();
				// The tapped row's VideoItem is passed in a nested Bundle, together with the
				// converted channel name.
				bundle.putSerializable("selectedVideo", videos.get(position));//put video to bundle for video activity
            	Intent intent = new Intent(v.getContext(), RecordedVideoscreenActivity.class);
            	intent.putExtra("video_name", channelName);
            	intent.putExtra("selected_video", bundle);
				startActivity(intent);
				
			}	
		});
		
		
		//Opens the live stream in fullscreen once playback has started
    	thumbnail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The flag is read under the lock because it is set from the player's
				// prepared-callback.
				boolean go;
				synchronized (fullscreenLocker) {
					go = canGoToFullscreen;
				}
				
				// Taps before playback has started, or after onPause cleared the flag, do nothing.
				if(go){
					Intent goFullscreenIntent = new Intent(thisActivity, LSFullscreenVideo.class);
					goFullscreenIntent.putExtra("videolink", liveUrl);
					startActivity(goFullscreenIntent);
				}
				
				
			}
		});
	}

	public void objectsInitializations() {
		xmlParser = new LSXmlParser();
		mailSender = new LSMailSender();
		animator = new LSAnimation();
	}
	
	// SurfaceHolder stuff.
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
    	// Cleared here so onResume knows a surface still exists.
    	surfaceDestroyed = false;
    	// Only live channels fetch a link; ifReadyPlay plays only once the link has also been
    	// parsed, whichever arrives last.
    	if(Boolean.parseBoolean(selectedChannel.live)){
    		surfaceAvaluable = true;
    		getVideoLink(channelName);
    		ifReadyPlay();
    	}
    	
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	surfaceDestroyed = true;
    }
    
    //For HttpConnection
	public void connectionReceivedData(LSHttpConnection connection,	InputStream is, Object additionalInfo) {
		
		// The request's tag decides which parse runs; the parser gets the same tag back so
		// parsingDone can tell the results apart.
		String mode = (String) additionalInfo;
        if(mode.equals("livevideolink")){
        	
        	xmlParser.setDelegate(this);
        	xmlParser.setAdditionalInfo("livevideolink");
        	xmlParser.getLiveVideoLink(is);
        }
        
        else if(mode.equals("channelVideos")){
        	xmlParser.setDelegate(this);
        	xmlParser.setAdditionalInfo("channelVideos");
        	xmlParser.getChannelVideos(is);
        }
	}

	public void connectionDataReceivingFailed(LSHttpConnection connection, Exception ex) {
		
		// Failures are only logged; no retry is made and the progress bar stays as it was.
		Log.e("video screen connection error", ex.getMessage());
		
	}
	
	//For LSXmlParser
	public void parsingDone(Object parsingObject, Object additionalInfo) {
		
		String temp = (String)additionalInfo;
		if(temp.equals("livevideolink")){
			// Only the first space-separated token is used as the stream URL.
			String[] args = ((String)parsingObject).split(" ");
			videoLinkReceived = true;
			liveUrl = args[0]; // current video url
			Log.e("livevideo", liveUrl);
			ifReadyPlay();
		}
		else if(temp.equals("channelVideos")){
			// Replaces the list the row-click listener reads from.
			videos = (ArrayList<VideoItem>) parsingObject;
			final int videosCount = videos.size();
            runOnUiThread(new Runnable() {
                    public void run() {
                        // With no clips the Videos button is disabled and greyed, e.g. label
                        // "Videos (0)"; with 3 clips it reads "Videos (3)" and is enabled.
                        if (videosCount == 0) {
                            buttonsList.get(VIDEOBUTTON).setEnabled(false);
                            buttonsList.get(VIDEOBUTTON).setTextColor(Color.GRAY);
                        }

						buttonsList.get(VIDEOBUTTON).setText("Videos ("+videosCount+")");
                        if (videosCount == 0)
                            buttonsList.get(VIDEOBUTTON).setEnabled(false);
                        else
                            buttonsList.get(VIDEOBUTTON).setEnabled(true);
                    	
                        // A new adapter is built on each result, over the same list object just
                        // stored in videos.
                        adapter = new VideosListAdapter(thisActivity, R.layout.about, videos, thisActivity);
            			mList.setAdapter(adapter);
            			adapter.notifyDataSetChanged();
                    }
                    
            });
		}
	}
	
	public void parsingFailed(Exception ex) {
		Log.e("parsing error (videoscreen)", ex.getMessage());
		
	}

	//For SendMailDialog
	public void sendMail() {
		// Marks the exit so onPause clears the navigation flags when the mail screen takes over.
		checkButtonPressed = true;
		mailSender.sendMailLv(this, fullName, "http://www.bridalio.com/"+selectedChannel.shortName);
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Starts true so a search key press is reported as handled and never reaches the default
    	// handling.
    	boolean returnVal = true;
    	if(keyCode==KeyEvent.KEYCODE_BACK) {
    		// The back key is flagged before default handling finishes the activity, so onPause
    		// releases the player.
    		backButtonPressed = true;
        }
    	//The search key is swallowed; every other key goes on to the default handling.
    	if(keyCode!=KeyEvent.KEYCODE_SEARCH) {
    		if(keyCode==KeyEvent.KEYCODE_HOME) {
    			homeButtonPressed = true;
    		}
    		returnVal = super.onKeyDown(keyCode, event);
    		
        }
    	return returnVal;
    }
		
	private void showFullscreenDestinationMsg(){
		// Runs label animation 2 now and animation 1 after 2000 ms.
		animator.runLabelAnimation(this, 2 , infoLabel);
		Handler handler = new Handler();
		Runnable myRun = new Runnable() {
			
			public void run() {
				animator.runLabelAnimation(thisActivity, 1, infoLabel);
				
			}
		};
		
		handler.postDelayed(myRun, 2000 );
	}
	
	/**
	 * Example: short name "My_Channel Name" becomes "My-Channel Name", then "My-Channel_Name",
	 * then "my-channel_name"; the order matters because underscores are turned into hyphens before
	 * spaces become underscores.
	 */
	private void convertChannelName(){
		tempName = selectedChannel.shortName;
		fullName = selectedChannel.fullName;
		channelName = tempName.replaceAll("_", "-");
		channelName = channelName.replaceAll(" ","_");
		channelName = channelName.toLowerCase();
	}
	
	private void hideNotLiveNotification(){
		notLive.clearAnimation();
		notLive.setVisibility(View.INVISIBLE);
	}
	
	private void hideInfoLabelNotification(){
		infoLabel.clearAnimation();
		infoLabel.setVisibility(View.INVISIBLE);
	}
	
	private void showThumbnail(){
		
		thumbnail.clearAnimation();
		thumbnail.setVisibility(View.VISIBLE);
	}
	
	
	//Check if we get video link and surface holder to start the playback.
	private void ifReadyPlay(){
		
		
		// Both playback paths check under this lock; since videoLinkReceived is reset in onResume,
		// each resume needs a fresh link first.
		synchronized (mediaPlayerStartLocker) {

			if(surfaceAvaluable && videoLinkReceived ){

				
				// Preparation runs on a new thread; a channel that is not live goes to the failure
				// display instead.
				if(Boolean.parseBoolean(selectedChannel.live))
					new Thread(){
			    			
					public void run() {
						prepareMediaPlayer(liveUrl);		
					}
					
				}.start();
				
				else
					liveLoadFail.sendEmptyMessage(0);
				
			}
		}
	}
	
	private void sendChannelVideoConnectionRequest(String channelName){
		LSHttpConnection connection = new LSHttpConnection();
		connection.delegate = this;
		
		// The host name is built around the converted channel name, and at most 20 clips are
		// requested.
		connection.url = "http://x"+channelName+"x.api.channel.bridalio.com/2.0/latestclips.xml?maxresults=20";
		connection.setAdditionalInfo("channelVideos");
		connection.requestData(true);
	}
	
	private int getIndexOfButton(Button btn){
		// Compares by reference; a button not in the list gives 0, the about page.
		for(int i=0;i<buttonsList.size(); i++){
			if(buttonsList.get(i) == btn)
				return i;
		}
		
		// Any button missing from buttonsList maps to index 0.
		return 0;
	}
	
	private void unselectButtons(Button btn){
		// Deselects every button except the given one, which the caller then selects.
		for(int i=0;i<buttonsList.size(); i++){
			if(buttonsList.get(i) != btn)
				buttonsList.get(i).setSelected(false);
		}
	}
	
	private void setChannelName(String channelName){
		bufferTextview = (TextView)findViewById(ResourseParser.parcelHelper.getItemId("channelNameHeader"));
		bufferTextview.setText(channelName);
	}
	
	
	private void prepareMediaPlayer(String url){
		
		
		// Any earlier player is released before a new one takes over the same holder.
		if(mp != null)
			mp.release();
		mp = new MediaPlayer();
		mp.setScreenOnWhilePlaying(true);
		// Frames go to the VideoView's surface holder, which surfaceCreated has made ready.
		mp.setDisplay(holder);
	    try { 
	            mp.setDataSource(url); 
	    
	    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			// Once prepared, playback starts, the live overlay fades, fullscreen is allowed, the
			// hint label plays and the thumbnail fades in, and the progress bar is hidden.
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				animator.runFadeOutAnimation(thisActivity, liveNowOverlay, 1000);
				synchronized (fullscreenLocker) {
					canGoToFullscreen = true;
				}
				showFullscreenDestinationMsg();
				animator.runFadeInAnimation(thisActivity, thumbnail , 1000);
				liveStreamLoadProgress.setVisibility(View.INVISIBLE);
			}
		});
	    
	  
	    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			public void onCompletion(MediaPlayer mp) {
				
				
				
			}
		});
	
	    
	    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				return false;
				
			}
		});
	    
	    
	    
	    // Preparation is asynchronous; the setup errors caught below are only printed, so a bad
	    // URL leaves the progress bar showing.
	    mp.prepareAsync();
	    } catch (IllegalArgumentException e) { 
	            e.printStackTrace(); 
	    } catch (IllegalStateException e) { 
	            e.printStackTrace(); 
	    } catch (IOException e) { 
	            e.printStackTrace(); 
	    } 
	   
	}
	
	/**
	 * Requests the stream address; the reply comes back through connectionReceivedData tagged
	 * "livevideolink".
	 */
	private void getVideoLink(String channelName){
		LSHttpConnection connection = new LSHttpConnection();
		connection.delegate = this;
		connection.url = "http://x"+channelName+"x.api.channel.bridalio.com/2.0/getstream";
		connection.setAdditionalInfo("livevideolink");
		connection.requestData(true);
	}
	
	//Channel Info screen is displayed while the video is loading. We show info about channel.
	private void showChannelInfo(){
		
		// The message is queued, so the views are filled only after the current main-thread work
		// finishes.
		showInfoHandler.sendEmptyMessage(0);
		
	}
	
	private void getThumbnailBitmap(final String url){
		
		Thread thumbThread = new Thread(){
 		   public void run() {
                   try {
                           this.setPriority(MIN_PRIORITY);
                           // Hyphens in the URL become underscores, e.g. "my-channel_name" becomes
                           // "my_channel_name".
                           InputStream is = new URL(url.replaceAll("-", "_")).openStream();
                           BitmapFactory.Options options = new BitmapFactory.Options();
                           options.inTempStorage = new byte[is.available()];
                           Bitmap immagine = BitmapFactory.decodeStream(is, null, options);
                           // Scaled to a fixed 480x270; if decoding fails the resulting exception
                           // is swallowed and the thumbnail is left as it was.
                           channelThumbnailBitmap = Bitmap.createScaledBitmap(immagine, 480, 270, false);
                           setChannelThumbnail.sendEmptyMessage(0);
                           
                   } catch (Exception e){
                   }
           }
 	   };
 	   
 	   thumbThread.start();
 	   
 	   
 	}


}
