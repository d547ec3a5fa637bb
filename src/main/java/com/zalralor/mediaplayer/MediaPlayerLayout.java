/*
 * A sliding media player bar that inflates its own layout, wires the play, next and seek controls
 * to a MediaPlayerHelper, and registers itself as that helper's observer so playback state,
 * progress and network changes redraw the controls. Opening and closing run as a chain of
 * translate animations: each animation's end in onAnimationEnd starts the next step and swaps
 * which of the handle, player body and close button are visible. The isPlayerOpen flag and the
 * "is_player_open" preference are updated along that chain. The observer is registered only by
 * reattach, attach or a restored network, and removed by cleanup.
 */
package com.zalralor.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.music.MusicDetail;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * View and controller class of the media player
 */

public class MediaPlayerLayout extends LinearLayout implements IMediaPlayerLayout, IMediaPlayerObserver,
        Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {
    public static final String TAG = MediaPlayerLayout.class.getName();

    /* Player UI (open / close) state constants */
    public static final int PLAYER_UI_STATE_CLOSED = 1;
    public static final int PLAYER_UI_STATE_OPEN = 2;
    /**
     * GONE hides every part at once; CLOSED and OPEN instead start the animation chain, and only
     * when isPlayerOpen says the panel is in the other state.
     */
    public static final int PLAYER_UI_STATE_GONE = 3;

    /**
     * Durations in milliseconds, passed to Animation.setDuration.
     */
    public static final int PLAYER_ANIMATION_SPEED = 700;
    public static final int HANDLE_ANIMATION_SPEED = 200;

    public static final int CLOSE_BUTTON_ANIMATION_SPEED = 500;

    /**
     * Owns the playlist and playback; every button, seek and title action here delegates to it.
     */
    private MediaPlayerHelper mediaPlayerHelper = new MediaPlayerHelper();
    private View mediaPlayerView;
    private ImageButton playButton, nextButton;
    private SeekBar seekBar;
    private TextView songTitle, elapsedTime;
    private LinearLayout playerHandleWrapper, feedbackContainer, controlsContainer;
    private ImageView playerHandle;
    private ProgressBar progress;
    private AnimationDrawable eqAnimation;
    /**
     * Starts true even though initControls ends hidden, and only onAnimationEnd changes it after a
     * full open or close, so it can lag behind what is on screen while an animation runs.
     */
    public boolean isPlayerOpen = true;
    private PreferenceManager prefMan;
    private Animation closeAnimation, openAnimation, closeHandleAnimation, openHandleAnimation,
            closeButtonAppearAnimation, closeButtonDisappearAnimation;
    private ImageView closeButton;

    private Context context;
    /**
     * Only stored and returned here, for callers going through IMediaPlayerLayout.
     */
    private boolean wasPlaying;

    /**
     * Last state acted on by handleStateChanged, so a repeated state is skipped; it starts as
     * LOADING, so a first LOADING notification changes nothing.
     */
    private MediaPlayerStates currState = MediaPlayerStates.LOADING;

    public MediaPlayerLayout(Context context) {
        super(context);
        initControls(context);
    }

    public MediaPlayerLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // With a null context initControls is skipped and every view field stays null, so any
        // later call on the views would throw.
        if (ctx != null) initControls(ctx);
    }

    public void clearPlaylist() {
        mediaPlayerHelper.clearPlaylist();
    }

    public void addPlaylist(List<DataRow> playlist) {
        mediaPlayerHelper.addPlaylist(playlist);
    }

    public void startStreaming() {
        mediaPlayerHelper.startStreaming();
    }

    public void startStreaming(DataRow item) {
        DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();
        // Restarts streaming only when the item's GUID differs from the playing one, so picking
        // the current song again does not reload it; item itself must not be null.
        if (currentItem == null || !item.getValue(R.string.K_GUID).equals(currentItem.getValue(R.string.K_GUID)))
            mediaPlayerHelper.startStreaming(item);
    }

    /**
     * Each of these methods only starts an animation; the visibility changes that follow come from
     * onAnimationEnd.
     */
    public void handleSliderClose() {
        playerHandleWrapper.startAnimation(closeHandleAnimation);
    }

    public void playerSliderClose() {
        mediaPlayerView.startAnimation(closeAnimation);
    }

    public void allSlidersClosed() {
        playerHandleWrapper.startAnimation(closeHandleAnimation);
        mediaPlayerView.startAnimation(closeAnimation);
    }

    public void closeButtonAppear() {
        closeButton.startAnimation(closeButtonAppearAnimation);
    }

    public void setHandleVisibility(int visibility) {
        playerHandleWrapper.setVisibility(visibility);
    }

    public void setFeedbackVisibility(int visibility) {
        feedbackContainer.setVisibility(visibility);
    }

    public void setMediaPlayerContainerVisibility(int visibility) {
        mediaPlayerView.setVisibility(visibility);
    }

    /**
     * Values other than the three constants are ignored.
     */
    public void setPlayerUiState(int uiState) {
        switch (uiState) {
            case PLAYER_UI_STATE_CLOSED:
                if (isPlayerOpen) close();
                break;
            case PLAYER_UI_STATE_OPEN:
                if (!isPlayerOpen) open();
                break;
            case PLAYER_UI_STATE_GONE:
                allGone();
                break;
        }
    }

    public void reattach() {
        reattach(false);
    }

    /**
     * Runs only when the player is enabled both by preference and by Debug.MUSIC_ENABLED. The
     * observer is registered in both network branches, so later network callbacks still reach this
     * view after it hides itself.
     */
    public void reattach(boolean open) {
        if ((prefMan.getBoolean("is_player_include") && Debug.MUSIC_ENABLED)) {
            mediaPlayerHelper.registerObserver(this);

            // if network is available, make player open or closed depending on
            // the argument.
            if (Utils.isNetworkUp()) {
                setVisibility(View.VISIBLE);
                if (open) {
                    // Forcing the flag false makes setPlayerUiState pass its guard and run open()
                    // even if the flag still reads true from an earlier state.
                    isPlayerOpen = false;
                    setPlayerUiState(MediaPlayerLayout.PLAYER_UI_STATE_OPEN);
                } else {
                    setPlayerUiState(MediaPlayerLayout.PLAYER_UI_STATE_CLOSED);
                }
                // After the panel state is set, the controls are synced to whatever the helper is
                // doing now.
                manageState();
            }
            // If network is not available, then pause and hide the player
            else {
                mediaPlayerHelper.pause();
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used when the network comes back: unlike reattach it skips the Debug.MUSIC_ENABLED check,
     * leaves the open or closed state alone and always shows paused controls.
     */
    private void reattachInPausedState() {
        if (prefMan.getBoolean("is_player_include")) {
            mediaPlayerHelper.registerObserver(this);
            this.makeControlsForPausedState();
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void attach() {
        reattach(true);
    }

    @Override
    public void setLayoutVisibility(int visibility) {
        this.setVisibility(visibility);
    }

    @Override
    public void setWasPlaying(boolean wasPlaying) {
        this.wasPlaying = wasPlaying;
    }

    @Override
    public boolean wasPlaying() {
        return this.wasPlaying;
    }

    /**
     * Only hides the handle; onAnimationEnd then slides the player body in with openAnimation.
     */
    private void open() {
        playerHandleWrapper.startAnimation(closeHandleAnimation);
    }

    private void close() {
        // INVISIBLE rather than GONE keeps the handle's space in the layout while the body slides
        // out.
        playerHandleWrapper.setVisibility(INVISIBLE);
        mediaPlayerView.startAnimation(closeAnimation);
    }

    private void allGone() {
        makePlayerGone();
        makeHandleGone();
        makeCloseButtonGone();
    }

    /**
     * Every view must be looked up before listeners, drawables or animations are attached to it,
     * so the order below matters.
     */
    private void initControls(Context ctx) {
        this.context = ctx;
        prefMan = PreferenceManager.get();

        LayoutInflater.from(ctx).inflate(R.layout.media_player, this);
        mediaPlayerView = findViewById(R.id.media_player_container);

        controlsContainer = (LinearLayout) this.findViewById(R.id.controls_container);
        controlsContainer.setBackgroundResource(R.drawable.mp_nextnub2x);

        playButton = (ImageButton) this.findViewById(R.id.button_play);
        playButton.setBackgroundResource(R.drawable.mp_playnub2x);
        playButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // No icon change here; the helper's state callback redraws the button via
                // handleStateChanged.
                mediaPlayerHelper.togglePlay();
            }
        });

        nextButton = (ImageButton) this.findViewById(R.id.button_next);
        nextButton.setBackgroundDrawable(ThemeManager.FACTORY.newTransparentDrawable());
        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mediaPlayerHelper.next();
                // Switches to loading controls at once instead of waiting for the helper's
                // callback.
                makeControlsForLoadingState();
            }
        });

        seekBar = (SeekBar) this.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Seeks on every touch event; returning false leaves the SeekBar to handle the
                // touch and move its thumb as usual.
                mediaPlayerHelper.seek((SeekBar) v);
                return false;
            }

        });
        int pix = Utils.pix(3);
        // RoundRectShape needs eight radii, an x and y pair for each of the four corners, all the
        // same here.
        float outerR[] = new float[] {
                pix, pix, pix, pix, pix, pix, pix, pix
        };
        // Progress background
        ShapeDrawable d1 = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        // A fixed packed ARGB color for the track, not taken from the theme.
        d1.getPaint().setColor(-10855078);

        // Progress bar
        ShapeDrawable d2 = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        d2.getPaint().setColor(ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_PROGRESS));
        // The ProgressBar sets this clip's level from progress, so the fill grows from the left
        // edge as progress rises.
        ClipDrawable progressClip = new ClipDrawable(d2, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Layer drawable
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                d1, progressClip, progressClip
        });
        // These ids let the ProgressBar find the background, secondary and primary layers inside
        // the LayerDrawable.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        seekBar.setProgressDrawable(layerDrawable);

        int textColor = ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_LABEL);
        int timeTextColor = ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_TIME);

        // Seekbar thumb
        ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
        thumb.getPaint().setColor(textColor);
        pix = Utils.pix(11);
        thumb.setIntrinsicHeight(pix);
        thumb.setIntrinsicWidth(pix);

        seekBar.setThumb(thumb);
        pix = Utils.pix(2);
        // Offsets the thumb so it is not cut off at the ends of the track.
        seekBar.setThumbOffset(pix);

        // One listener shared by the title and the feedback strip, so tapping either opens the
        // detail screen for the current song.
        OnSongTitleClickListener opener = new OnSongTitleClickListener();
        songTitle = (TextView) this.findViewById(R.id.song_title);
        songTitle.setTextColor(textColor);
        songTitle.setDrawingCacheEnabled(false);
        songTitle.setOnClickListener(opener);

        elapsedTime = (TextView) this.findViewById(R.id.elapsed_time);
        elapsedTime.setTextColor(timeTextColor);

        playerHandleWrapper = (LinearLayout) findViewById(R.id.media_player_handle_wrapper);
        playerHandleWrapper.setBackgroundDrawable(MediaPlayerBuilder.newMediaPlayerHandle());

        playerHandle = (ImageView) this.findViewById(R.id.media_player_handle);
        // recreateEqAnimation later reads this background back as an AnimationDrawable to run the
        // equalizer frames.
        playerHandle.setBackgroundResource(R.anim.equalizer);
        playerHandle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                open();
            }
        });

        progress = (ProgressBar) this.findViewById(R.id.loading);
        feedbackContainer = (LinearLayout) this.findViewById(R.id.feedbacks_container);
        feedbackContainer.setBackgroundResource(R.drawable.mp_blackbar2x);
        feedbackContainer.setOnClickListener(opener);

        Rect rect = new Rect();
        // The right edge of the visible window frame sets the slide distance, so openAnimation
        // starts a full frame width off-screen to the left.
        getWindowVisibleDisplayFrame(rect);

        openAnimation = new TranslateAnimation(-rect.right, 0, 0, 0);
        openAnimation.setDuration(PLAYER_ANIMATION_SPEED);
        openAnimation.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
        openAnimation.setFillAfter(true);
        openAnimation.setAnimationListener(this);

        // Slides 100 pixels past the frame width so the body leaves the screen completely.
        closeAnimation = new TranslateAnimation(0, -(rect.right + 100), 0, 0);
        closeAnimation.setDuration(PLAYER_ANIMATION_SPEED);
        closeAnimation.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
        closeAnimation.setFillAfter(true);
        closeAnimation.setAnimationListener(this);

        // The handle moves a fixed 54 pixels left and back, not scaled through Utils.pix like the
        // other sizes.
        closeHandleAnimation = new TranslateAnimation(0, -54, 0, 0);
        closeHandleAnimation.setDuration(HANDLE_ANIMATION_SPEED);
        closeHandleAnimation.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
        // Fill-after keeps each view at its end position after its animation; the listener on all
        // four translate animations drives the open and close chain.
        closeHandleAnimation.setFillAfter(true);
        closeHandleAnimation.setAnimationListener(this);

        openHandleAnimation = new TranslateAnimation(-54, 0, 0, 0);
        openHandleAnimation.setDuration(HANDLE_ANIMATION_SPEED);
        openHandleAnimation.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
        openHandleAnimation.setFillAfter(true);
        openHandleAnimation.setAnimationListener(this);

        // This will fade in and fade out the close button
        closeButtonAppearAnimation = Anims.newFadeIn();
        closeButtonAppearAnimation.setDuration(CLOSE_BUTTON_ANIMATION_SPEED);
        closeButtonAppearAnimation.setFillAfter(true);

        closeButtonDisappearAnimation = Anims.newFadeOut();
        closeButtonDisappearAnimation.setDuration(CLOSE_BUTTON_ANIMATION_SPEED);
        closeButtonDisappearAnimation.setFillAfter(true);

        closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }

        });

        // Starts with every part hidden until reattach or setPlayerUiState shows it.
        allGone();
    }

    /**
     * Closing saves the "is_player_open" preference when the slide starts, while opening saves it
     * only in onAnimationEnd, once the slide has finished.
     */
    public void onAnimationStart(Animation a) {
        if (a == closeAnimation) {
            prefMan.setBoolean("is_player_open", false);

            closeButton.startAnimation(closeButtonDisappearAnimation);
        } else if (a == openAnimation) {
            closeButton.startAnimation(closeButtonAppearAnimation);
        }
    }

    /**
     * Open chain: the handle slides away, then the body slides in and the flag becomes true. Close
     * chain: the body slides out, then the handle slides back and the equalizer restarts.
     * Animations are told apart by identity, so these fields must not be replaced by copies.
     */
    public void onAnimationEnd(Animation a) {
        if (a == closeHandleAnimation) {
            mediaPlayerView.startAnimation(openAnimation);
            makePlayerVisibile();
            makeCloseButtonVisible();
            makeHandleGone();
        } else if (a == closeAnimation) {
            playerHandleWrapper.startAnimation(openHandleAnimation);
            makePlayerGone();
            makeCloseButtonGone();
            makeHandleVisible();
            isPlayerOpen = false;
        } else if (a == openHandleAnimation) {
            makeHandleVisible();
            startEqAnimation();
        } else if (a == openAnimation) {
            prefMan.setBoolean("is_player_open", true);
            isPlayerOpen = true;
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public String getCurrentPlayingItemId() {
        DataRow item = mediaPlayerHelper.getCurrentPlayingItem();
        // Returns an empty string, not null, when nothing is playing.
        return item != null ? item.getValue(R.string.K_GUID) : "";
    }

    /**
     * Lets the next handleStateChanged call act on any state except LOADING, even one it saw
     * before.
     */
    public void resetCurrState() {
        currState = MediaPlayerStates.LOADING;
    }

    public void makePlayerVisibile() {
        mediaPlayerView.setVisibility(VISIBLE);
        feedbackContainer.setVisibility(VISIBLE);
        controlsContainer.setVisibility(VISIBLE);
    }

    public void makePlayerGone() {
        mediaPlayerView.setVisibility(GONE);
        feedbackContainer.setVisibility(GONE);
        controlsContainer.setVisibility(GONE);
    }

    private void makeHandleVisible() {
        playerHandleWrapper.setVisibility(VISIBLE);
    }

    private void makeHandleGone() {
        playerHandleWrapper.setVisibility(GONE);
    }

    private void makeCloseButtonGone() {
        closeButton.setVisibility(GONE);
    }

    private void makeCloseButtonVisible() {
        closeButton.setVisibility(VISIBLE);
    }

    /*
     * Player controller methods
     */
    private void makeControlsForPausedState() {
        playButton.setImageResource(R.drawable.mp_playicon);
        playButton.setBackgroundResource(R.drawable.mp_playnub2x);
        stopEqAnimation();
        progress.setVisibility(GONE);
    }

    private void makeControlsForPlayingState() {
        playButton.setImageResource(R.drawable.mp_pauseicon2);
        playButton.setBackgroundResource(R.drawable.mp_playnub2x);
        progress.setVisibility(GONE);
        startEqAnimation();
    }

    private void makeControlsForLoadingState() {
        progress.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        elapsedTime.setText("00:00");
        // A null bitmap removes the icon, so the button shows only its background while loading.
        playButton.setImageBitmap(null);
        playButton.setBackgroundResource(R.drawable.mp_playnub2x);
    }

    private void updateSongTitle(boolean invalid) {
        if (invalid) songTitle.setText("");
        else songTitle.setText(mediaPlayerHelper.getCurrentTitle());
    }

    /**
     * With "is_music_at_startup" set, loading controls show first; an idle player then starts
     * streaming and waits for state callbacks, while a playing or paused one has its progress,
     * time and controls restored. Without that preference only the play or pause icon is set. The
     * next button shows only when the playlist holds two or more items.
     */
    private void manageState() {
        updateSongTitle(false);

        if (prefMan.getBoolean("is_music_at_startup")) {

            makeControlsForLoadingState();

            if (!mediaPlayerHelper.isPlaying() && mediaPlayerHelper.getPlayerState() != MediaPlayerStates.PAUSED)
                startStreaming();
            else if (mediaPlayerHelper.isPlaying()) {
                updateSongTitle(false);
                seekBar.setProgress(mediaPlayerHelper.getProgress());
                elapsedTime.setText(mediaPlayerHelper.getElapsedTime());
                makeControlsForPlayingState();
            } else if (mediaPlayerHelper.getPlayerState() == MediaPlayerStates.PAUSED) {
                updateSongTitle(false);
                seekBar.setProgress(mediaPlayerHelper.getProgress());
                elapsedTime.setText(mediaPlayerHelper.getElapsedTime());
                makeControlsForPausedState();
            }

        } else {
            if (mediaPlayerHelper.isPlaying()) makeControlsForPlayingState();
            else makeControlsForPausedState();
        }

        if (mediaPlayerHelper.getPlaylistCount() > 1) {
            showNextControls();
        } else {
            hideNextControls();
        }
    }

    @Override
    public void updateMusicSettings() {
    }

    @Override
    public void loadSettings() {
    }

    @Override
    public void getUpdates() {
    }

    @Override
    public void handleStateChanged() {
    }

    /**
     * The title is always refreshed, but the switch runs only when the state differs from
     * currState. For example PLAYING then PLAYING redraws once. Command states such as SHOW_NEXT
     * are cached too, so a second SHOW_NEXT in a row does nothing until another state comes
     * between them.
     */
    public void handleStateChanged(MediaPlayerStates state) {
        updateSongTitle(false);

        if (currState != state) {
            currState = state;

            switch (state) {
                case LOADING:
                    makeControlsForLoadingState();
                    break;
                case PLAYING:
                    makeControlsForPlayingState();
                    break;
                case PAUSED:
                    makeControlsForPausedState();
                    break;
                case COMPLETED:
                    // A finished or idle player shows the same controls as a paused one.
                    makeControlsForPausedState();
                    break;
                case IDLE:
                    makeControlsForPausedState();
                    break;
                case REFRESH_TITLE:
                    updateSongTitle(false);
                    break;
                case DESTROYED:
                    makeControlsForLoadingState();
                    break;
                case PLAY_NEXT:
                    // Advances the playlist; the helper's next state then updates the controls.
                    this.mediaPlayerHelper.next();
                    break;
                case SHOW_NEXT:
                    showNextControls();
                    break;
                case HIDE_NEXT:
                    hideNextControls();
                    break;
                default:
                    makeControlsForLoadingState();
            }
        }
    }

    /**
     * The next button is hidden and the controls strip is narrowed from 105 to 58 units, as
     * showNextControls does in reverse.
     */
    private void hideNextControls() {
        nextButton.setVisibility(GONE);
        controlsContainer.getLayoutParams().width = Utils.pix(58);
    }

    private void showNextControls() {
        nextButton.setVisibility(VISIBLE);
        controlsContainer.getLayoutParams().width = Utils.pix(105);
    }

    /**
     * Runs only while playing. A running equalizer is stopped and started again so it restarts
     * from its first frame; otherwise the drawable is fetched again before starting.
     */
    private void startEqAnimation() {
        if (mediaPlayerHelper.isPlaying()) {
            if ((eqAnimation != null && eqAnimation.isRunning())) {
                eqAnimation.stop();
            } else {
                recreateEqAnimation();
            }
            eqAnimation.start();
        }
    }

    private void stopEqAnimation() {
        if (eqAnimation != null && eqAnimation.isRunning()) eqAnimation.stop();
    }

    private void recreateEqAnimation() {
        // Setting the background resource again gives a fresh AnimationDrawable to hold in
        // eqAnimation.
        playerHandle.clearAnimation();
        playerHandle.setBackgroundResource(R.anim.equalizer);
        eqAnimation = (AnimationDrawable) playerHandle.getBackground();
    }

    @Override
    public void cleanup() {
        // Undoes the registration done by reattach and reattachInPausedState, so no more helper
        // callbacks reach this view.
        mediaPlayerHelper.unRegisterObserver(this);
    }

    @Override
    public void handleProgressChanged(int progressState, String elapsedTimeString) {
        // Progress above the bar's maximum is taken to mean there is no position to seek: with the
        // default maximum of 100, a value of 150 hides the seek bar and lays the title and time
        // out side by side. A value of 40 shows the bar stacked under the title at 40. The elapsed
        // time is updated either way.
        if (progressState > seekBar.getMax()) {
            seekBar.setVisibility(GONE);
            songTitle.setPadding(0, 0, 0, 0);
            this.feedbackContainer.setOrientation(HORIZONTAL);
        } else {
            this.feedbackContainer.setOrientation(VERTICAL);
            seekBar.setVisibility(VISIBLE);
            int pix = Utils.pix(7);
            songTitle.setPadding(0, pix, 0, 0);
            seekBar.setProgress(progressState);
        }
        elapsedTime.setText(elapsedTimeString);
    }

    @Override
    public void handleNetworkStateChanged(boolean isNetworkUp) {
        // Going offline pauses and hides the player; coming back online restores it paused, never
        // playing.
        if (!isNetworkUp) {
            mediaPlayerHelper.pause();
            setVisibility(View.GONE);
        } else if (prefMan.getBoolean("is_player_include")) reattachInPausedState();
    }

    public void onProgressChanged(SeekBar seekbar, int progress, boolean touched) {
        // Only user-made changes seek, so setProgress calls from this class do not loop back into
        // the helper; seeking is ignored while a track is loading.
        if (mediaPlayerHelper.getPlayerState() != MediaPlayerStates.LOADING && touched) mediaPlayerHelper.seek(progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * All three events open the detail screen, and the long-click and touch handlers consume their
     * events. Here it is only set as a click listener.
     */
    private class OnSongTitleClickListener implements OnClickListener, OnLongClickListener, OnTouchListener {
        public void onClick(View view) {
            click();
        }

        public boolean onLongClick(View view) {
            click();
            return true;
        }

        public boolean onTouch(View view, MotionEvent event) {
            click();
            return true;
        }

        private void click() {
            // Does nothing unless the music section exists and a song is playing; the context must
            // be an Activity or the cast throws.
            if (prefMan.getBoolean("has_music_section")) {
                DataRow currItem = mediaPlayerHelper.getCurrentPlayingItem();
                if (currItem != null) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, MusicDetail.class);
                    intent.putExtra(IntentExtras.get("guid"), currItem.getValue(R.string.K_GUID));
                    // When MusicDetail is already the current screen, FLAG_ACTIVITY_SINGLE_TOP
                    // keeps Android from stacking a second copy if that activity is on top.
                    if (activity.getClass().equals(MusicDetail.class)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    activity.startActivity(intent);
                }

            }
        }
    }
}
