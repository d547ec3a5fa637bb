/*
 * Decides how a video row is played and reports its lock state through a content manager. The
 * constructor scans installed packages once to set the flag that allows the in-app YouTube screen.
 * playVideo stores the row in the shared video field, then either opens that screen for service
 * embed URLs or runs PlayVideoTask. The task reads the same field, resolves service URLs over HTTP
 * off the main thread, and then starts a Brightcove screen, a system video viewer or a generic
 * player. Each launch pauses music and sends a play-count request on its own thread; failures show
 * a short error toast.
 */
package com.zalralor.app_1588.videos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Helper for video playback and lock state, shared by the video list adapters.
 */
public class  VideosHelper {
	
	public static final String TAG = VideosHelper.class.getName();

	private Activity activity;
	private ContentManager contentManager;
	/**
	 * Matched with contains, so a full URL with any host that includes this path counts as a
	 * service URL.
	 */
	private final String MORO_SERVICE_URL = "/services/videos";
	/**
	 * Built from the service path, so every YouTube embed URL also matches the plain service path.
	 */
	private final String MORO_SERVICE_YOUTUBE_URL = MORO_SERVICE_URL + "/ytembed";
	/**
	 * Set by playVideo and read later by logVideoPlay and PlayVideoTask, so both act on the most
	 * recent row passed to playVideo.
	 */
	private DataRow video;
	/**
	 * False by default; only the constructor's package scan sets it.
	 */
	private boolean useYouTubeApi;
	
	private Runnable errorVideoPlay = new Runnable() {
		public void run() {
			error();
		}
	};
	
	public VideosHelper (final Activity activity) {
		this.activity =  activity;
		refreshContentManager();
		
  		// Flag 0 asks for the package list without extra details; the loop stops at the first
  		// match, and contains also accepts longer package names.
  		final List<PackageInfo> pckManList = activity.getPackageManager().getInstalledPackages(0);
  		//Use the YouTube player only if the installed YouTube app has versionCode above 4216
  		for(int i=0;i<pckManList.size();i++) {
  			PackageInfo pckInfo = pckManList.get(i);
  			System.out.println("ANR::: pkgname " + pckInfo.packageName + " versionCode " + pckInfo.versionCode);
  			if (pckInfo.packageName.contains("com.google.android.youtube") && pckInfo.versionCode > 4216) {
  				System.out.println("ANR::: USING YOUTUBE");
  				useYouTubeApi = true;
  				break;
  			}
  		}
		
	}

	/**
	 * Called from the constructor and from the adapter's refreshView, so later lock queries use
	 * the new manager's state.
	 */
	public void refreshContentManager() {
		contentManager = ContentManager.newInstance();
	}
	
	/**
	 * A guid that Utils.isNumeric rejects is sent as "0". Callers treat 1 as locked, and the
	 * classic adapter treats 0 as normal and 2 as unlocked.
	 */
	public int getLockState(DataRow item) {
		String guid = "0";
		String idCandidate = item.getValue("guid");
		if (Utils.isNumeric(idCandidate)) {
			guid = idCandidate;
		}
		return contentManager.getItemState(guid, item.getValue("unlock_group_id"), "Videos", item.getValue("hidden"));
	}
	
	public boolean isLocked(DataRow video) {
		return getLockState(video) == 1;
	}
	
	/**
	 * Unlike getLockState, this passes the guid unchanged, even when it is not numeric.
	 */
	public void unlockItem(DataRow video) {
		contentManager.unlockItem(video.getValue("guid"),
				video.getValue("unlock_group_id"),
				"Videos",
				video.getValue("unlock_method"));
	}
	
	public void playVideo(DataRow item) {
		System.out.println("ANR:: Play Video");
		// A null row is ignored with no error toast.
		if (item != null) {
			System.out.println("ANR:: Video exists");
			video = item;
			String videoUrl = this.video.getValue("url");
			if (videoUrl.contains(MORO_SERVICE_YOUTUBE_URL) && useYouTubeApi) {
				System.out.println("ANR:: is youtube and ready");
				pauseMusic();
	            logVideoPlay();

				// The id is the text after the last slash, so ".../ytembed/abc123" gives "abc123";
				// with no slash, lastIndexOf returns -1 and the whole URL is used.
				String videoId = videoUrl.substring(videoUrl.lastIndexOf("/")+1);
		        Intent intent = new Intent(activity, YouTube.class);
				intent.putExtra(IntentExtras.get("videoId"), videoId);
				activity.startActivity(intent);
			} else {
				System.out.println("ANR:: is not youtube or api not ready");
				System.out.println("ANR:: Play Video Task will be called");
				// A new task is made per call because an AsyncTask instance can be executed only
				// once.
				new PlayVideoTask().execute();
			}
		}
	}
	
	private void logVideoPlay() {
	        // The request runs on a new thread to keep network work off the caller's thread; the
	        // response string is discarded.
	        Runnable run = new Runnable() {
	        	
	            public void run() {
	    			
	            	String logUrl = ConfigManager.get().getVideosPlayCountUrl(video.getValue("guid"));
	    			
	    			HttpClient httpClient = HttpClient.get();
	    			httpClient.makeHttpGetRequestGetString(logUrl);
	    		}
	    	};
	        ThreadFactory.newThread(run, Strings.build(TAG, "->", "logVideoPlay()")).start();
	 }
	
	private void pauseMusic() {
		// Only pauses when the streamer is bound, so playing with no music service does nothing
		// here.
		if (MediaPlayerTask.isMediaStreamerBound()) {
			MediaPlayerTask.getMediaStreamer().pause();
		}
	}
	
	private void error() {
		MoroToast.makeText(R.string.error_cannot_play_video, Toast.LENGTH_SHORT);
	}
	
	private class PlayVideoTask extends AsyncTask<Void, Void, Void> {
		private String bcToken;
		private String bcVideoId;
		private String url;
		
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the calling thread before doInBackground, copying the fields
			// from the shared row.
			bcToken = video.getValue("bc_token");
			bcVideoId = video.getValue("bc_video_id");
			url = video.getValue("url");
		}
		
		protected Void doInBackground(Void... v) {
			// For service URLs the HTTP response replaces url and is then used as the playable
			// address.
			if (url.contains(MORO_SERVICE_URL)) {
				// The service call returns the actual video url
				HttpClient httpClient = HttpClient.get();
				url = httpClient.executeHttpMethod(url);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			try {
				System.out.println("ANR::: checking types");
				// Brightcove wins whenever both token and id are non-empty, whatever the URL is.
				if (!Utils.isEmpty(bcToken) && !Utils.isEmpty(bcVideoId)) {
					System.out.println("ANR::: Video is brightcove");
					pauseMusic();
		            logVideoPlay();
					Intent intent = new Intent(activity, BrightCove.class);
					intent.putExtra(IntentExtras.get("bcToken"), bcToken);
					intent.putExtra(IntentExtras.get("bcVideoId"), bcVideoId);
				
					activity.startActivity(intent);
				} else if (!Utils.isEmpty(url) && Utils.isIntentAvailable(Intent.ACTION_VIEW, Uri.parse(url))) {
					Intent intent;
		        	// These are substring checks, so "clip.m4v?x=1" also goes to the system
		        	// viewer; any other URL opens GenericVideo.
		        	if ( url.contains(".m4v") || url.contains(".3gp") || url.contains(".m3u8") || url.contains("videoMime")) {
		        		System.out.println("ANR::: Video is some specific ones");
		        		intent = new Intent(Intent.ACTION_VIEW);
		        		intent.setDataAndType(Uri.parse(url), "video/*");
					} else {
						System.out.println("ANR::: Video is any video left");
						
						intent = new Intent(activity, GenericVideo.class);
						intent.putExtra(IntentExtras.get("url"), url);
					}
		        	System.out.println("ANR::: Pausing here but not checking if already playing");
		        	pauseMusic();
		        	System.out.println("ANR::: log Video Play");
		        	logVideoPlay();
		        	System.out.println("ANR::: Starting Player intent");
					activity.startActivity(intent);
				} else {	
					error();
			    }
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
				error();
			}
		}
	}
}
