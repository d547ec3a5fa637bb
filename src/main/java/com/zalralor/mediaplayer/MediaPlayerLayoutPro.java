/*
 * A strip layout switches between a compact music player and a rotating list of update headlines,
 * driven by a MediaPlayerHelper and stored preferences. init inflates the views and wires clicks
 * and flipper animations, loadSettings reads the preferences once, and attach or
 * attachInPausedState register an observer whose callbacks repaint the play, loading and paused
 * controls. getUpdates fetches headlines asynchronously; its listener swaps in the new list and
 * posts UI work to a Handler. The push-up-out animation listener then writes the next headline
 * into the recent flipper each time a flip begins. The flags showingPlayer and showingRecent guard
 * the player flipper so repeated requests for the same page do not advance it again.
 */
package com.zalralor.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.music.MusicDetail;
import com.zalralor.app_1588.recentactivity.RecentActivity;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.AnimationAdapter;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.UpdatesModel;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerLayoutPro extends RelativeLayout implements IMediaPlayerLayout {

	/**
	 * Flip interval of recentFlipper in milliseconds, so each headline stays for 5000 ms before
	 * the next push-up.
	 */
	public static final int UPDATES_FLIPPER_SPEED = 5000;
	public static final String TAG = MediaPlayerLayoutPro.class.getName();
	
	/**
	 * Advanced only by showRecent and showPlayer; init sets its interval to 0 and never starts it
	 * flipping.
	 */
	private ViewFlipper playerFlipper;
	private ViewFlipper recentFlipper;

	private RelativeLayout playerContainer;
	private ImageButton playButton;
	private ImageButton nextButton;
	private ImageView recentActivityIcon;
	private ImageView equalizer;
	private TextView songTitle;
	private LinearLayout eqWrapper;
	private LinearLayout recentLoading;
	/**
	 * Reassigned in makeControlsForPlayingState, because setBackgroundResource installs a new
	 * drawable and the old reference would animate nothing visible.
	 */
	private AnimationDrawable eqAnimation;
	private LinearLayout loadingContainer;
	private LinearLayout controlsContainer;

	private Animation aLeftIn;
	private Animation aLeftOut;
	private Animation aRightIn;
	private Animation aRightOut;
	private Animation aPushUpIn;
	private Animation aPushUpOut;

	private PreferenceManager prefMan;

	private MediaPlayerHelper mediaPlayerHelper;
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();

	private Activity activity;
	
	/**
	 * Only stored and returned here; callers decide what it means.
	 */
	private boolean wasPlaying;
	private boolean isMusicAvailable = false;
	/**
	 * Both page flags start false, so the first call to either showRecent or showPlayer always
	 * flips.
	 */
	private boolean showingRecent = false;
	private boolean showingPlayer = false;
	private boolean settingsLoaded = false;
	/**
	 * True when startup music is off in preferences or the config lacks the MusicViewController
	 * section; updatesReady then switches to the recent page.
	 */
	private boolean noStartupMusic;

	private List<String> updates = new ArrayList<String>();
	/**
	 * Index of the next headline to show; getNextUpdateItem wraps it back to 0 once it reaches
	 * updatesCount.
	 */
	private int counter;
	private int updatesCount;
	/**
	 * Theme colour applied to each headline TextView as it comes into view.
	 */
	private int labelColor = 0;
	
	
	/**
	 * Every constructor casts the context to Activity, so this view must be inflated with an
	 * Activity context or the cast throws.
	 */
	public MediaPlayerLayoutPro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (Activity)context;
		init();
	}


	public MediaPlayerLayoutPro(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity)context;
		init();
	}


	public MediaPlayerLayoutPro(Context context) {
		super(context);
		activity = (Activity)context;
		init();
	}


	public void setWasPlaying(boolean wasPlaying) {
		this.wasPlaying = wasPlaying;
	}


	public boolean wasPlaying() {
		return wasPlaying;
	}	
	
	
	/**
	 * Acts only when the cached flag differs from the "is_player_include" preference. For example,
	 * cached false and preference true: the observer is registered, both player views become
	 * visible and the flipper moves to the player page. The opposite change unregisters and moves
	 * to recent.
	 */
	public void updateMusicSettings() {
		boolean musicSettingChange = isMusicAvailable != prefMan.getBoolean("is_player_include");
		if (musicSettingChange) {
			isMusicAvailable = prefMan.getBoolean("is_player_include");
			if (isMusicAvailable) {
				mediaPlayerHelper.registerObserver(observer);
				eqWrapper.setVisibility(View.VISIBLE);
				playerContainer.setVisibility(View.VISIBLE);
				showPlayer();
			} else {
				mediaPlayerHelper.unRegisterObserver(observer);
				eqWrapper.setVisibility(View.GONE);
				playerContainer.setVisibility(View.GONE);
				showRecent();
			}
		}
	}
	
	
	public void loadSettings() {
		// settingsLoaded makes this run once per instance; later preference changes go through
		// updateMusicSettings.
		if (!settingsLoaded) {
			settingsLoaded = true;
	
			noStartupMusic = !prefMan.getBoolean("is_music_at_startup") || !ConfigManager.get().hasSection("MusicViewController");
			isMusicAvailable = prefMan.getBoolean("is_player_include");
		
			if (isMusicAvailable) {
				playerContainer.setVisibility(View.VISIBLE);
			} else {
				eqWrapper.setVisibility(View.GONE);
			}
			
			// With startup music off, streaming is stopped, the player hidden and the headline
			// spinner shown; updatesReady or updatesError hides the spinner again.
			if (!prefMan.getBoolean("is_music_at_startup")) {
				if (isMusicAvailable) {
					mediaPlayerHelper.stopStreaming();
				}
				playerContainer.setVisibility(View.GONE);
				setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
				recentLoading.setVisibility(View.VISIBLE);
			}
	
			boolean isNetworkUp = Utils.isNetworkUp();
	
			// Offline, the whole strip is hidden; attach later sets it visible again.
			if (!isNetworkUp) {
				if (isMusicAvailable) {
					mediaPlayerHelper.stopStreaming();
				}
				setVisibility(View.INVISIBLE);
			}
		}
	}

	
	/**
	 * All view and animation fields are assigned only when Debug.MUSIC_ENABLED is set;
	 * mediaPlayerHelper is always created.
	 */
	private void init() {

		mediaPlayerHelper = new MediaPlayerHelper();
		
		if (Debug.MUSIC_ENABLED) {

			labelColor = ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_LABEL);
			
			LayoutInflater.from(activity).inflate(R.layout.media_player_pro, this);
	
			// A 34-unit value is scaled for the device, converted to pixels and applied below to
			// both the player and recent containers so their heights match.
			int height = Utils.pix(Utils.deviceSizeConversion(new Point(34, 0)).x);
	
			prefMan = PreferenceManager.get();
	
			playerFlipper = (ViewFlipper) findViewById(R.id.flipper);
			playerFlipper.setFlipInterval(0);
	
			recentFlipper = (ViewFlipper) findViewById(R.id.flipper_recent);
			recentFlipper.setFlipInterval(UPDATES_FLIPPER_SPEED);
			
			AnimationImpl animListener = new AnimationImpl();
	
			// Shared by the four left and right animations only; the push-up pair keeps whatever
			// interpolator its resource defines.
			AnticipateOvershootInterpolator interpol = new AnticipateOvershootInterpolator(1, 1.5f);
	
			aLeftIn = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
			aLeftIn.setInterpolator(interpol);
			// One listener serves all six animations, but AnimationImpl reacts only to aPushUpOut.
			aLeftIn.setAnimationListener(animListener);
	
			aLeftOut = AnimationUtils.loadAnimation(activity, R.anim.push_left_out);
			aLeftOut.setInterpolator(interpol);
			aLeftOut.setAnimationListener(animListener);
	
			aRightIn = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
			aRightIn.setInterpolator(interpol);
			aRightIn.setAnimationListener(animListener);
	
			aRightOut = AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
			aRightOut.setInterpolator(interpol);
			aRightOut.setAnimationListener(animListener);
	
			aPushUpIn = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
			aPushUpOut = AnimationUtils.loadAnimation(activity, R.anim.push_up_out);
	
			aPushUpIn.setAnimationListener(animListener);
			aPushUpOut.setAnimationListener(animListener);
	
			recentFlipper.setInAnimation(aPushUpIn);
			recentFlipper.setOutAnimation(aPushUpOut);
	
			ImageButton recentPlayer = (ImageButton) findViewById(R.id.recent_player);
			recentPlayer.setBackgroundDrawable(MediaPlayerBuilder.newProPlainBackground());
			recentPlayer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecent();
				}
			});
	
			equalizer = (ImageView) findViewById(R.id.equalizer);
			equalizer.setBackgroundResource(R.anim.equalizer2);
			// The cast needs the R.anim.equalizer2 resource to produce an AnimationDrawable.
			eqAnimation = (AnimationDrawable) equalizer.getBackground();
	
			eqWrapper = (LinearLayout) findViewById(R.id.eq_wrapper);
			eqWrapper.setBackgroundDrawable(MediaPlayerBuilder.newProPlainBackground());
			eqWrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPlayer();
				}
			});
	
			playButton = (ImageButton) findViewById(R.id.button_play);
			playButton.setBackgroundDrawable(MediaPlayerBuilder.newProMediaPlayerButtonBackground());
			playButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mediaPlayerHelper.togglePlay();
				}
			});
	
			nextButton = (ImageButton) findViewById(R.id.button_next);
			nextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mediaPlayerHelper.next();
					// Shows the spinner immediately, before the observer reports LOADING.
					makeControlsForLoadingState();
				}
			});
	
			loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
			loadingContainer.setBackgroundDrawable(MediaPlayerBuilder.newProMediaPlayerButtonBackground());
	
			controlsContainer = (LinearLayout) findViewById(R.id.controls_container);
	
			// Background is the launcher footer colour shifted by -0.025 through
			// GraphicsHelper.getHsvChange.
			controlsContainer.setBackgroundColor(GraphicsHelper.getHsvChange(ConfigManager.get().getData(R.string.K_LAUNCHER_DATA).getInt(R.string.FOOTER_RGBA), -0.025f));
			// Next stays hidden until manageState or a SHOW_NEXT state sees more than one playlist
			// item.
			hideNextControls();
	
			playerContainer = (RelativeLayout) findViewById(R.id.mediaplayer_container);
			playerContainer.setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
			playerContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the detail screen only when the music section exists and an item is
					// playing; otherwise the click does nothing.
					if (prefMan.getBoolean("has_music_section")) {
	
						DataRow currItem = mediaPlayerHelper.getCurrentPlayingItem();
	
						if (currItem != null) {
							Intent intent = new Intent(App.get(), MusicDetail.class);
							intent.putExtra(IntentExtras.get("guid"), currItem.getValue(R.string.K_GUID));
							intent.putExtra(IntentExtras.get("artist"), currItem.getValue(R.string.K_ARTIST));
							intent.putExtra(IntentExtras.get("song"), currItem.getValue(R.string.K_TITLE));
							intent.putExtra(IntentExtras.get("title"), currItem.getValue(R.string.K_ALBUM));
							activity.startActivity(intent);
						}
					}
				}
			});
	
			ViewGroup.LayoutParams mcLP = playerContainer.getLayoutParams();
			mcLP.height = height;
			playerContainer.setLayoutParams(mcLP);
	
			RelativeLayout recentContainer = (RelativeLayout) findViewById(R.id.recent_activity_container);
			recentContainer.setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
	
			ViewGroup.LayoutParams rcLP = recentContainer.getLayoutParams();
			rcLP.height = height;
			recentContainer.setLayoutParams(rcLP);
	
			recentContainer.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Offline, only a toast is shown; the icon listener below starts
					// RecentActivity without this check.
					if (!Utils.isNetworkUp()) {
						MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
					} else {
						Intent intent = new Intent(App.get(), RecentActivity.class);
						activity.startActivity(intent);
					}
				}
			});
	
			recentActivityIcon = (ImageView) findViewById(R.id.recent_activity_icon);
			recentActivityIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(App.get(), RecentActivity.class);
					activity.startActivity(intent);
				}
			});
	
			songTitle = (TextView) findViewById(R.id.song_title);
	
			recentLoading = (LinearLayout) findViewById(R.id.recent_loading_container);
			// INVISIBLE rather than GONE keeps the spinner's space in the layout until
			// loadSettings shows it.
			recentLoading.setVisibility(View.INVISIBLE);
		}
		
	}

	
	private void showRecent() {
		if (!showingRecent) {
			playerFlipper.setInAnimation(aLeftIn);
			playerFlipper.setOutAnimation(aLeftOut);
			playerFlipper.showNext();
			// The recent page gets the textured background and the player page the button
			// background, so the strip's own background follows the visible page.
			setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
			showingPlayer = false;
			showingRecent = true;
		}
	}


	private void showPlayer() {
		if (!showingPlayer) {
			playerFlipper.setInAnimation(aRightIn);
			playerFlipper.setOutAnimation(aRightOut);
			playerFlipper.showNext();
			setBackgroundDrawable(MediaPlayerBuilder.newProMediaPlayerButtonBackground());
			showingPlayer = true;
			showingRecent = false;
		}
	}
	
	
	/**
	 * Makes the strip visible, and when music is enabled registers the observer. Online,
	 * manageState brings the controls in line with the player; offline, it goes through the
	 * observer's network handler, which pauses and hides the strip again.
	 */
	public void attach() {
		setVisibility(View.VISIBLE);

		if (isMusicAvailable) {

			mediaPlayerHelper.registerObserver(observer);
			boolean isNetworkUp = Utils.isNetworkUp();
			if (isNetworkUp) {
				manageState();
			} else {
				observer.handleNetworkStateChanged(isNetworkUp);
			}
		}
	}


	/**
	 * Used when the network comes back: re-registers the observer and shows the title with a play
	 * button rather than resuming playback.
	 */
	private void attachInPausedState() {
		if (isMusicAvailable) {
			setVisibility(View.VISIBLE);
			mediaPlayerHelper.registerObserver(observer);
			updateSongTitle(false);
			makeControlsForPausedState();
		}
	}
	
	
	public void getUpdates() {
		String url = ConfigManager.get().getUpdatesUrl();
		DataAccess dao = DataAccess.newInstance();
		// Sets this flag on DataAccess before requesting the "Updates" data, whose result arrives
		// in UpdatesReadyListener.
		dao.setSkipNetworkCallbackAfterDisk(true);
		dao.getData(url, "Updates", new UpdatesReadyListener());
	}


	public void startStreaming() {
		mediaPlayerHelper.startStreaming();
	}


	private void updateSongTitle(boolean clear) {
		if (clear) {
			songTitle.setText("");
		} else {
			songTitle.setText(mediaPlayerHelper.getCurrentTitle());
		}
	}



	/**
	 * The play button becomes INVISIBLE rather than GONE, so the loading container can take its
	 * place without shifting the layout.
	 */
	private void makeControlsForLoadingState() {
		playButton.setVisibility(View.INVISIBLE);
		loadingContainer.setVisibility(View.VISIBLE);
	}



	private void makeControlsForPausedState() {
		loadingContainer.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		// A static equalizer image replaces the animation; makeControlsForPlayingState restores
		// it.
		playButton.setImageResource(R.drawable.mp_playicon2);
		equalizer.setBackgroundResource(R.drawable.mp_eq1_2);
	}


	private void makeControlsForPlayingState() {
		loadingContainer.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.mp_pauseicon2);
		
		// The animation resource is reloaded, since the paused state may have replaced the
		// background with a static image.
		equalizer.setBackgroundResource(R.anim.equalizer2);
		eqAnimation = (AnimationDrawable) equalizer.getBackground();
		eqAnimation.start();
	}


	/**
	 * Chooses controls from the helper's state. For example, not playing and state LOADING:
	 * loading controls are shown and startStreaming is called; state PAUSED instead shows the
	 * title and a play button. Next controls follow the playlist size each time.
	 */
	private void manageState() {
		if (isMusicAvailable) {
			if (mediaPlayerHelper.isPlaying()) {
				updateSongTitle(false);
				makeControlsForPlayingState();
			} else {
				if (mediaPlayerHelper.getPlayerState() == MediaPlayerStates.PAUSED) {
					updateSongTitle(false);
					makeControlsForPausedState();
				} else {
					makeControlsForLoadingState();
					if (mediaPlayerHelper.getPlayerState() != MediaPlayerStates.PAUSED) {
						startStreaming();
					} else {
						updateSongTitle(false);
						makeControlsForPausedState();
					}
				}
			}

			// One item or an empty playlist hides next; two or more show it.
			if (mediaPlayerHelper.getPlaylistCount() > 1) {
				showNextControls();
			} else {
				hideNextControls();
			}

		} else {
			showRecent();
		}
	}


	private void hideNextControls() {
		nextButton.setVisibility(View.GONE);
		controlsContainer.setBackgroundDrawable(null);
	}


	private void showNextControls() {
		nextButton.setVisibility(View.VISIBLE);
		controlsContainer.setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
	}


	/**
	 * With updatesCount 3, calls return items 0, 1, 2 and then reset counter from 3 to 0. With an
	 * empty list, get(0) throws, and AnimationImpl catches and logs it.
	 */
	private String getNextUpdateItem() {
		if (counter >= updatesCount) {
			counter = 0;
		}
		String title = updates.get(counter);
		counter++;

		return title;
	}


	/**
	 * Unregisters before destroying, so the observer gets no callbacks from the torn-down helper.
	 */
	public void cleanup() {
		mediaPlayerHelper.unRegisterObserver(observer);
		mediaPlayerHelper.destroy(true);
	}


	public void setLayoutVisibility(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * Bound to the thread that constructs the view, so every posted runnable runs there.
	 */
	private Handler handler = new Handler();

	private class UpdatesReadyListener extends OnDataReadyAdapter {

		@Override
		public void onDataReady(Object data) {
			UpdatesModel updatesModel = (UpdatesModel) data;
			// The old list is cleared and then replaced by the model's list; counter is kept, but
			// getNextUpdateItem wraps it if it lies past the new count.
			updates.clear();
			updates = updatesModel.getUpdates();
			updatesCount = updates.size();
			// View changes are handed to the handler's thread instead of being made inside the
			// data callback.
			handler.post(updatesReady);
		}



		@Override
		public void onDataError(Exception e) {
			handler.post(updatesError);
			Log.e(TAG, "", e);
		}

	}

	private Runnable updatesReady = new Runnable() {

		public void run() {
			if (!recentFlipper.isFlipping()) {
				recentFlipper.startFlipping();
			}
			// A second post runs after the flipping start, and only then hides the spinner and,
			// without startup music, flips to the recent page.
			handler.post(new Runnable() {

				@Override
				public void run() {
					recentLoading.setVisibility(View.GONE);
					if (noStartupMusic) {
						showRecent();
					}
				}
			});

		}
	};

	private Runnable updatesError = new Runnable() {

		public void run() {
			// On failure the spinner is hidden and the flipper keeps whatever views it already
			// has.
			recentLoading.setVisibility(View.GONE);
		}
	};

	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

		/**
		 * Maps helper states to UI changes: LOADING, COMPLETED and DESTROYED clear the title, and
		 * PLAYING, PAUSED and IDLE also reset the control set.
		 */
		public void handleStateChanged(MediaPlayerStates state) {
			switch (state) {
			case PLAYING:
				updateSongTitle(false);
				makeControlsForPlayingState();
				break;
			case LOADING:
				updateSongTitle(true);
				makeControlsForLoadingState();
				break;
			case PAUSED:
				updateSongTitle(false);
				makeControlsForPausedState();
				break;
			case COMPLETED:
				updateSongTitle(true);
				break;
			case REFRESH_TITLE:
				updateSongTitle(false);
				break;
			case DESTROYED:
				updateSongTitle(true);
				break;
			case IDLE:
				updateSongTitle(false);
				makeControlsForPausedState();
				break;
			case PLAY_NEXT:
				// PLAY_NEXT only calls next; the spinner appears when the helper reports LOADING.
				mediaPlayerHelper.next();
				break;
			case SHOW_NEXT:
				showNextControls();
				break;
			case HIDE_NEXT:
				hideNextControls();
				break;
			default:
				break;
			}
		}
		
		
		/**
		 * Each progress callback reruns manageState, which also reapplies the next-button
		 * visibility.
		 */
		public void handleProgressChanged(int progressState, String time) {
			manageState();
		}
		
		
		/**
		 * Ignored when music is disabled. Losing the network pauses playback and hides the strip;
		 * regaining it reattaches in paused state without restarting the stream.
		 */
		public void handleNetworkStateChanged(boolean isNetworkUp) {
			if (isMusicAvailable) {
				if (isNetworkUp) {
					attachInPausedState();
				} else {
					mediaPlayerHelper.pause();
					setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private class AnimationImpl extends AnimationAdapter {
		public void onAnimationStart(Animation animation) {
			try {
				// As each outgoing headline starts leaving, the flipper's current view gets fresh
				// text size, colour and the next headline. A cast failure or an empty list is
				// caught and logged.
				if (animation == aPushUpOut) {
					TextView textView = (TextView) recentFlipper.getCurrentView();
					textView.setTextSize(12);
					textView.setTextColor(labelColor);
					textView.setText(getNextUpdateItem());
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}
}
