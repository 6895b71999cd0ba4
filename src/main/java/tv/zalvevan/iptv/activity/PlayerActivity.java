/*
 * Plays video in a full-screen activity that wraps ExoPlayer and adds an overlay for TV remotes,
 * touch and on-screen buttons. Concrete subclasses supply channel switching, favorites, the extra
 * panel, the time widget and the actual seek through setTime. onCreate binds the scheduled tasks
 * and the data source factory, installWidget finds the views, and installVideo tears down any
 * previous player before building a new one whose media source type is inferred from the URI. One
 * Handler runs all timed work (seek bar refresh, overlay auto-hide, info hide, delayed seek
 * commit, delayed channel jump), each task re-armed by removing it and posting it again. Seek
 * requests from keys and the seek bar accumulate in newProgress and are committed after a delay
 * through updateCurrentTime and setTime.
 */
package tv.zalvevan.iptv.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.adapter.PlayerPageAdapter;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.viewmodel.BaseViewModel;
import tv.zalvevan.iptv.callback.SelectedVideoListener;
import tv.zalvevan.iptv.fragment.TrackSelectionDialog;
import tv.zalvevan.iptv.helper.TimeHelper;

import static android.view.KeyEvent.*;

/**
 * Generic over the view model type handed to AppActivity; left abstract so each player flavour
 * decides how channels, seeking and the time display behave.
 */
public abstract class PlayerActivity<T extends BaseViewModel> extends AppActivity<T> implements SelectedVideoListener {

    private PlayerView playerView;
    /**
     * Null whenever no player is prepared, which is why the media methods check it before use.
     */
    protected SimpleExoPlayer player;

    protected Channel mChannel;
    protected Channel mChannelEpg;
    protected Long mEpgStart;
    protected String mEpgProgname;
    protected Long mEpgEnd;

    protected View view;
    protected ViewPager pager;
    protected TextView txt_title;
    protected TextView txt_ct;
    protected TextView txt_td;
    protected TextView txt_now;
    protected TextView mInfoText;
    protected TextView mEnterNums;
    protected ImageView btn_play;
    protected ImageView btn_pause;
    protected ImageView btn_rev;
    protected ImageView btn_fwd;
    protected ImageView btn_prev;
    protected ImageView btn_next;
    protected ImageView btn_sub;
    protected ImageView btn_audio;
    protected ImageView btn_back;
    protected ImageView btn_favorite;
    protected ImageView btn_more;
    protected ImageView btn_size;

    protected SeekBar seekBar;
    protected LinearLayout mInfo;

    protected RelativeLayout lPager;
    protected PlayerPageAdapter pagerAdapter;

    /**
     * Remembers whether the last touch-down showed the overlay, so the next one hides it.
     */
    private boolean flagOnTouchEvent = false;

    /**
     * Returning true from onSingleTapUp makes the detector report a plain tap's release as
     * handled, while touch-downs still fall through to the show/hide toggle in onTouchEvent.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }
    };

    /**
     * Index into the Constants.SURFACE_* values, cycled by mediaSize; starts at 0.
     */
    protected int mCurrentSize = 0;

    /**
     * Created during construction on the main thread, so every posted task runs there and may
     * touch views.
     */
    public Handler threadHandler = new Handler();
    /**
     * All of these are bound in onCreate, so scheduling or cancelling them before onCreate only
     * deals with null.
     */
    protected Runnable runHideControls;
    protected Runnable runUpdateSurfaces;
    public Runnable runUpdateSeekBar;
    protected Runnable runHideInfo;
    protected Runnable runSetTime;
    protected Runnable runGotoChannel;

    protected int immersiveOptions;

    protected View decorView;

    protected LinearLayout root;

    /**
     * Focus to restore when the overlay reappears; null makes showControls fall back to the
     * visible play or pause button.
     */
    protected View lastFocus = null;

    ProgressBar volume_slider;
    ProgressBar brightness_slider;

    private LinearLayout volume_slider_container;
    private LinearLayout brightness_slider_container;

    /**
     * Captured once from the player, only while it is still 0.
     */
    public int timeDuration = 0;
    /**
     * Position in milliseconds shown on the overlay, built in updateSeekbar as curPositionStart
     * plus the player's content position plus curPositionPeriod.
     */
    public int curPosition = 0;
    /**
     * Offset taken from the timeline in onTimelineChanged.
     */
    protected int curPositionPeriod = 0;
    protected int curPositionStart = 0;

    public int curTrackIndex = 0;
    /**
     * When false, reaching the ready state shows the play button instead of starting playback, and
     * installVideo does not start the seek bar loop.
     */
    protected boolean flagStartPlay = true;
    protected boolean flagSavedInstanceState = false;
    protected boolean flagSavingInstanceState = false;

    public List<String> list = new ArrayList<String>();

    protected List<String> listName = new ArrayList<String>();

    protected boolean isFavorite = false;
    protected int positionFavorite = 0;

    protected boolean mLive = false;

    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    /**
     * Kept across player rebuilds: saved in releasePlayer and applied to each new track selector,
     * so track choices survive a reinstall.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Pending seek target in milliseconds; any value of 0 or below means no target is pending.
     */
    private int newProgress = 0;

    /**
     * Up to three digits typed on the remote, waiting for gotoChannel.
     */
    protected String enterNumber = "";

    /**
     * True from the first seek key press until the delayed commit runs, so later presses add to
     * the pending target instead of restarting from curPosition.
     */
    private boolean isSeek = false;

    protected DisplayMetrics mScreen = new DisplayMetrics();
    private GestureDetectorCompat mDetector;

    /**
     * A true argument shows the pause button (playback running) and false shows play. The rewind
     * and forward buttons are linked for focus to whichever centre button is visible, and focus
     * moves to that button unless a channel player currently has focus on the more button.
     */
    public void changePlayToPause(boolean pause) {
        btn_pause.setVisibility(pause ? View.VISIBLE : View.GONE);
        btn_play.setVisibility(pause ? View.GONE : View.VISIBLE);
        if (pause) {
            btn_fwd.setNextFocusLeftId(R.id.btn_pause);
            btn_rev.setNextFocusRightId(R.id.btn_pause);
        } else {
            btn_fwd.setNextFocusLeftId(R.id.btn_play);
            btn_rev.setNextFocusRightId(R.id.btn_play);
        }
        if (isChannelPlayer() && lastFocus == btn_more) {
            btn_more.requestFocus();
        } else if (btn_play.getVisibility() == View.VISIBLE) {
            btn_play.requestFocus();
            lastFocus = btn_play;
        } else if (btn_pause.getVisibility() == View.VISIBLE) {
            btn_pause.requestFocus();
            lastFocus = btn_pause;
        }
    }

    /**
     * Cancels the pending overlay, seek bar, info and seek-commit tasks so they stop running while
     * the activity is stopped.
     */
    private void releaseRuns() {
        if (threadHandler != null) {
            threadHandler.removeCallbacks(runHideControls);
            threadHandler.removeCallbacks(runUpdateSurfaces);
            threadHandler.removeCallbacks(runUpdateSeekBar);
            threadHandler.removeCallbacks(runHideInfo);
            threadHandler.removeCallbacks(runSetTime);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the player is released on pause; from API 24 an activity can stay visible
        // while paused in multi-window, so release waits for onStop.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the screen on only while the activity is visible; it is set again when a player is
        // prepared.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        releaseRuns();
    }

    /**
     * Builds a player only when none exists and prepares the given URL on it. Nothing is prepared
     * if cleartext traffic is not permitted for the URI, or if a storage permission request had to
     * be started for it.
     */
    private void initializePlayer(String url) {
        Uri loadURI = Uri.parse(url);
        if (!Util.checkCleartextTrafficPermitted(MediaItem.fromUri(loadURI))) {
            App.showToast(getString(R.string.error_cleartext_not_permitted));
        } else if (!Util.maybeRequestReadExternalStoragePermission(this, loadURI)) {

            if (player == null) {
                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                RenderersFactory renderersFactory =
                        ((App) getApplication())
                                .buildRenderersFactory(false);
                trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                // Restores the selections saved from the previous player.
                trackSelector.setParameters(trackSelectorParameters);
                player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
                player.setPlayWhenReady(true);
                player.addListener(new PlayerEventListener());
                player.addAnalyticsListener(new EventLogger(trackSelector));
                playerView.setPlayer(player);
            }

            mediaSource = buildMediaSource(loadURI);
            // Resets the position to the start of the new source while keeping the player's other
            // state.
            player.prepare(mediaSource, true, false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A finished download for the URI takes precedence; otherwise the type is inferred from the
     * URI, for example a path ending in .m3u8 gives HLS, .mpd gives DASH and an unrecognised
     * extension gives a progressive source. Any other inferred type throws.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DownloadRequest downloadRequest = ((App) getApplication()).getDownloadTracker().getDownloadRequest(uri);
        if (downloadRequest != null) {
            return DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory);
        }
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Saves the track selector parameters before release, then clears every player-related
     * reference so the next initializePlayer builds fresh objects.
     */
    private void releasePlayer() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (player != null) {
            updateTrackSelectorParameters();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    /**
     * Releasing first means every call builds a new player. The seek bar loop is restarted only
     * when playback is meant to start, and the overlay timer is armed unless the EPG pager is
     * open.
     */
    protected void installVideo(String url) {
        releasePlayer();
        initializePlayer(url);
        if (flagStartPlay) {
            threadHandler.removeCallbacks(runUpdateSeekBar);
            threadHandler.postDelayed(runUpdateSeekBar, Constants.DELAY_UPDATE_SEEKBAR);
        }
        lPager.setVisibility(View.GONE);
        if (!isEpgActive()) {
            specHideControls();
        }
    }

    /**
     * Restarts the auto-hide countdown; each call pushes the hide back by the full delay.
     */
    public void specHideControls() {
        threadHandler.removeCallbacks(runHideControls);
        threadHandler.postDelayed(runHideControls, Constants.DELAY_CONTROLS_SHOW);
    }

    /**
     * Needs the activity_player layout set in onCreate and must run before initializationButtons,
     * which uses these views.
     */
    protected void installWidget() {
        playerView = findViewById(R.id.player_view);
        txt_title = findViewById(R.id.txt_title);
        btn_back = findViewById(R.id.btn_back);
        btn_favorite = findViewById(R.id.btn_favorite);
        btn_prev = findViewById(R.id.btn_prev);
        btn_rev = findViewById(R.id.btn_rewind);
        btn_play = findViewById(R.id.btn_play);
        btn_pause = findViewById(R.id.btn_pause);
        btn_fwd = findViewById(R.id.btn_fwd);
        btn_next = findViewById(R.id.btn_next);
        btn_more = findViewById(R.id.btn_more);
        btn_size = findViewById(R.id.btn_size);

        txt_ct = findViewById(R.id.player_overlay_time);
        txt_td = findViewById(R.id.player_overlay_length);
        txt_now = findViewById(R.id.player_now);
        seekBar = findViewById(R.id.player_overlay_seekbar);

        btn_sub = findViewById(R.id.btn_sub);
        btn_audio = findViewById(R.id.btn_audio);

        mInfo = findViewById(R.id.l_center_text);
        mInfoText = findViewById(R.id.t_center_text);
        mEnterNums = findViewById(R.id.t_enter_nums);
        lPager = findViewById(R.id.l_pager);
        pager = findViewById(R.id.viewPager);
        pager.setOffscreenPageLimit(3);

        // Immersive sticky full screen; hideAllControls reapplies these flags whenever the overlay
        // is hidden.
        immersiveOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(immersiveOptions);

        root = findViewById(R.id.root);

        // Fills mScreen with the default display's metrics.
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(mScreen);

        volume_slider = findViewById(R.id.volume_slider);
        volume_slider_container = findViewById(R.id.volume_slider_container);

        brightness_slider = findViewById(R.id.brightness_slider);
        brightness_slider_container = findViewById(R.id.brightness_slider_container);

        // Shows the overlay at once and arms its auto-hide timer.
        showControls();

    }

    /**
     * Empty hook, run by mediaSize and runUpdateSurfaces, that subclasses can override to resize
     * the video surface.
     */
    protected void updateVideoSurfaces() {

    }

    /**
     * Advances the size mode one step and wraps back to SURFACE_BEST_FIT once SURFACE_CINEMASCOPE
     * was reached; a mode without a label in the switch shows "-".
     */
    protected void mediaSize() {
        if (mCurrentSize >= Constants.SURFACE_CINEMASCOPE) {
            mCurrentSize = Constants.SURFACE_BEST_FIT;
        } else {
            mCurrentSize++;
        }
        updateVideoSurfaces();
        String info = "";
        switch (mCurrentSize) {
            case Constants.SURFACE_BEST_FIT:
                info = "BEST_FIT";
                break;
            case Constants.SURFACE_16_9:
                info = "16:9";
                break;
            case Constants.SURFACE_4_3:
                info = "4:3";
                break;
            case Constants.SURFACE_ORIGINAL:
                info = "ORIGINAL";
                break;
            case Constants.SURFACE_TYPICAL_DVD:
                info = "TYPICAL DVD";
                break;
            case Constants.SURFACE_CINEMASCOPE:
                info = "CINEMASCOPE";
                break;
            default:
                info = "-";
                break;
        }
        showInfo(info);
    }

    protected void hideInfoText() {
        mInfo.setVisibility(View.GONE);
        mEnterNums.setVisibility(View.GONE);
    }

    /**
     * Cancelling before reposting keeps the latest message up for the full delay.
     */
    protected void showInfo(String text) {
        mInfoText.setText(text);
        mInfo.setVisibility(View.VISIBLE);
        threadHandler.removeCallbacks(runHideInfo);
        threadHandler.postDelayed(runHideInfo, Constants.DELAY_INFO_SHOW);
    }

    protected boolean isEpgActive() {
        return lPager.getVisibility() == View.VISIBLE;
    }

    protected boolean isControlsActive() {
        return root.getVisibility() == View.VISIBLE;
    }

    private boolean isNumsActive() {
        return mEnterNums.getVisibility() == View.VISIBLE;
    }

    /**
     * Remembers the focused view but then clears it and sets lastFocus back to null, so the next
     * showControls focuses the visible play or pause button. The EPG pager, both sliders, the info
     * text and the digit display are hidden along with the overlay.
     */
    protected void hideAllControls() {
        lastFocus = getCurrentFocus();
        root.setVisibility(View.GONE);

        volume_slider_container.setVisibility(View.GONE);


        brightness_slider_container.setVisibility(View.GONE);

        lPager.setVisibility(View.GONE);

        decorView.setSystemUiVisibility(immersiveOptions);

        if (lastFocus != null) {
            lastFocus.clearFocus();
            lastFocus = null;
        }
        mInfo.setVisibility(View.GONE);
        mEnterNums.setVisibility(View.GONE);
    }

    /**
     * Focus is restored only when the overlay was hidden; the auto-hide timer is restarted on
     * every call.
     */
    protected void showControls() {
        if (root.getVisibility() != View.VISIBLE) {
            root.setVisibility(View.VISIBLE);

            if (lastFocus != null) {
                lastFocus.requestFocus();
            } else if (btn_play.getVisibility() == View.VISIBLE) {
                btn_play.requestFocus();
                lastFocus = btn_play;
            } else if (btn_pause.getVisibility() == View.VISIBLE) {
                btn_pause.requestFocus();
                lastFocus = btn_pause;
            }
        }
        specHideControls();
    }

    /**
     * Moves the pending seek target by delta milliseconds and restarts the commit timer. Example
     * with curPosition 600000 and delta 30000: newProgress becomes 630000, and the info reads
     * "+0.5min" with the target time; a second press before the commit adds to 660000. A delta of
     * 0 clears the target.
     */
    protected void seekDelta(int delta, boolean force) {
        if (delta == 0) {
            newProgress = 0;
        } else if ((newProgress <= 0 || !force) && !isSeek) {
            newProgress = curPosition + delta;
        } else {
            newProgress += delta;
        }

        threadHandler.removeCallbacks(runSetTime);
        threadHandler.postDelayed(runSetTime, Constants.DELAY_UPDATE_TIME);

        specHideControls();
        // The target time is shown clamped at zero, the stored progress is left as it is
        int shown = newProgress;
        if (shown <= 0)
            shown = 0;
        int d = newProgress;
        if (newProgress > 0) {
            d -= curPosition;
        }

        // The number is formatted with the default locale, so its decimal separator depends on the
        // device.
        showInfo((d > 0 ? "+" : "") +
                String.format("%.1f", ((float) d / 1000) / 60) + "min" +
                " (" +
                TimeHelper.millisecondsToString(shown) +
                ")");
        isSeek = true;
    }

    protected void mediaBack() {
        if (player != null) {
            player.stop();
        }

        finish();
    }

    /**
     * Resumes through setTime at curPosition rather than the player itself; flagStartPlay makes
     * onReadyPlay start playback once the source is ready.
     */
    protected void mediaPlay() {
        if (player != null) {
            if (!player.isPlaying()) {
                flagStartPlay = true;
                changePlayToPause(true);
                setTime(curPosition);
            }
        }
    }

    /**
     * Stops the player rather than pausing it, so playback later resumes through mediaPlay and
     * setTime.
     */
    protected void mediaPause() {
        if (player != null) {
            if (player.isPlaying()) {
                flagStartPlay = false;
                changePlayToPause(false);
                player.stop();
            }
        }
    }

    protected void mediaStop() {
        if (player != null) {
            player.stop();
            changePlayToPause(false);
        }
    }

    protected void mediaFwd() {
        seekDelta(Constants.PLAYER_STEP, true);
    }

    protected void mediaRev() {
        seekDelta(-Constants.PLAYER_STEP, true);
    }

    /**
     * Accepts up to three digits; a fourth digit starts a new number. Typing 1 then 2 shows "_12",
     * and 1, 2, 3, 4 shows "__4". Each digit restarts the timer that calls gotoChannel.
     */
    private void mediaNum(int digit) {
        if (enterNumber.length() >= 3) {
            enterNumber = String.valueOf(digit);
        } else {
            enterNumber = enterNumber + String.valueOf(digit);
        }
        StringBuilder sb = new StringBuilder(enterNumber);
        while (sb.length() < 3) {
            sb.insert(0, "_");
        }
        // The list holds one entry, so the join yields the padded number unchanged.
        ArrayList<String> strings = new ArrayList<>(Collections.singletonList(sb.toString()));
        mEnterNums.setText(TextUtils.join(" ", strings));
        mEnterNums.setVisibility(View.VISIBLE);
        threadHandler.removeCallbacks(runGotoChannel);
        threadHandler.postDelayed(runGotoChannel, Constants.DELAY_CHANGE_CHANNEL);
    }

    /**
     * Opens a track selection dialog bound to the current track selector; nothing happens on
     * dismiss.
     */
    private void mediaAudio() {
        TrackSelectionDialog trackSelectionDialog = TrackSelectionDialog.createForTrackSelector(trackSelector,
                dismissedDialog -> {
                });
        trackSelectionDialog.show(getSupportFragmentManager(), /* tag= */ null);
    }

    private void mediaSub() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any key press postpones the overlay auto-hide.
        specHideControls();
        // While digits are shown, Enter or centre jumps to the channel at once instead of waiting
        // for the timer.
        if (isNumsActive() && (keyCode == KEYCODE_DPAD_CENTER || keyCode == KEYCODE_ENTER)) {
            threadHandler.removeCallbacks(runGotoChannel);
            gotoChannel();
            return true;
        } else if (isChannelPlayer() && !isControlsActive() && !isEpgActive()) {
            if (keyCode == KEYCODE_DPAD_CENTER || keyCode == KEYCODE_ENTER) {
                showControls();
                mediaMore();
                return true;
            }
        }
        // While the EPG pager is open the auto-hide timer is cancelled; back closes the pager,
        // returns focus to the more button and restarts the timer, and every other key gets
        // default handling.
        if (isEpgActive()) {
            threadHandler.removeCallbacks(runHideControls);
            switch (keyCode) {
                case KEYCODE_BUTTON_B:
                case KEYCODE_BACK:
                    lPager.setVisibility(View.GONE);
                    btn_more.requestFocus();
                    specHideControls();
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        // With the overlay up, back hides it after a short delay, and D-pad keys return false so
        // the system's focus navigation moves between buttons instead of seeking.
        if (isControlsActive()) {
            if (keyCode == KEYCODE_BUTTON_B || keyCode == KEYCODE_BACK) {
                threadHandler.removeCallbacks(runHideControls);
                threadHandler.postDelayed(runHideControls, Constants.DELAY_QUICK);
                return true;
            } else if (keyCode == KEYCODE_DPAD_LEFT || keyCode == KEYCODE_DPAD_RIGHT || keyCode == KEYCODE_DPAD_UP || keyCode == KEYCODE_DPAD_DOWN) {
                specHideControls();
                return false;
            }
        }
        // With nothing shown, back reaches the default handling, which leaves the player.
        if (keyCode == KEYCODE_BUTTON_B || keyCode == KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Channel and page keys and left/right work without revealing the overlay; every other key
        // shows it first.
        if (keyCode != KEYCODE_CHANNEL_UP && keyCode != KEYCODE_PAGE_UP && keyCode != KEYCODE_CHANNEL_DOWN
                && keyCode != KEYCODE_PAGE_DOWN && keyCode != KEYCODE_DPAD_LEFT && keyCode != KEYCODE_DPAD_RIGHT) {
            showControls();
        }
        switch (keyCode) {
            // Non-forced steps always start from curPosition unless a seek is already pending.
            case KEYCODE_DPAD_LEFT:
                seekDelta(-Constants.PLAYER_STEP, false);
                return true;
            case KEYCODE_DPAD_RIGHT:
                seekDelta(Constants.PLAYER_STEP, false);
                return true;
            case KEYCODE_A:
            case KEYCODE_C:
            case KEYCODE_SPACE:
                mediaSize();
                return true;
            case KEYCODE_F:
            case KEYCODE_MEDIA_FAST_FORWARD:
                seekDelta(Constants.PLAYER_STEP_EXT, true);
                btn_fwd.requestFocus();
                return true;
            case KEYCODE_BOOKMARK:
                mediaFavorite();
                return true;
            case KEYCODE_R:
            case KEYCODE_MEDIA_REWIND:
                seekDelta(-Constants.PLAYER_STEP_EXT, true);
                btn_rev.requestFocus();
                return true;
            case KEYCODE_S:
            case KEYCODE_MEDIA_STOP:
                mediaStop();
                return true;
            case KEYCODE_MEDIA_PLAY_PAUSE:
            case KEYCODE_MEDIA_PLAY:
            case KEYCODE_MEDIA_PAUSE:
                if (player != null) {
                    if (player.isPlaying()) {
                        mediaPause();
                    } else {
                        mediaPlay();
                    }
                }
                return true;
            case KEYCODE_PAGE_UP:
            case KEYCODE_CHANNEL_UP:
                gotoChannelExt(Constants.DIRECTION_NEXT);
                return true;
            case KEYCODE_PAGE_DOWN:
            case KEYCODE_CHANNEL_DOWN:
                gotoChannelExt(Constants.DIRECTION_PREV);
                return true;
            case KEYCODE_BUTTON_L1:
                seekDelta(-Constants.PLAYER_STEP_EXT2, true);
                btn_rev.requestFocus();
                return true;
            case KEYCODE_BUTTON_R1:
                seekDelta(Constants.PLAYER_STEP_EXT2, true);
                btn_fwd.requestFocus();
                return true;
            case KEYCODE_0:
            case KEYCODE_1:
            case KEYCODE_2:
            case KEYCODE_3:
            case KEYCODE_4:
            case KEYCODE_5:
            case KEYCODE_6:
            case KEYCODE_7:
            case KEYCODE_8:
            case KEYCODE_9:
                // Key codes 0 to 9 are consecutive, so subtracting KEYCODE_0 gives the digit.
                mediaNum(keyCode - KEYCODE_0);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Needs the views found by installWidget; the seek bar listener drives seeking and each button
     * maps to one media action.
     */
    protected void initializationButtons() {

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // On TV the bar only feeds seekDelta, with the change from the pending target
                    // if any, so it commits through the same 2 s timer as the keys. On touch
                    // devices the seek happens in onStopTrackingTouch.
                    if (App.isTv()) {
                        // Feeds the change from the pending target, or from curPosition when none,
                        // into seekDelta, so the bar shares the keys' delayed commit. Example:
                        // curPosition 100000 and the bar at 130000 give delta 30000; moving on to
                        // 140000 then gives delta 10000 on top of the pending 130000.
                        seekDelta(progress - (isSeek ? newProgress : curPosition), false);
                    } else {
                        String info;
                        // Shows the offset in whole seconds truncated toward zero, for example
                        // progress 95500 against curPosition 60000 gives "+35s".
                        int barProgress = progress - curPosition;
                        int p = curPosition + barProgress;
                        info = (barProgress > 0 ? "+" : "") +
                                (int) ((float) barProgress / 1000) + "s" +
                                " (" +
                                TimeHelper.millisecondsToString(p) +
                                ")";

                        showInfo(info);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the refresh loop so it cannot move the thumb while it is being dragged.
                threadHandler.removeCallbacks(runUpdateSeekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commits the released position and restarts the refresh loop.
                PlayerActivity.this.setTime(seekBar.getProgress());
                threadHandler.postDelayed(runUpdateSeekBar, Constants.DELAY_UPDATE_SEEKBAR);
            }
        });

        btn_back.setOnClickListener(v -> mediaBack());
        btn_play.setOnClickListener(v -> mediaPlay());
        btn_pause.setOnClickListener(v -> mediaPause());
        btn_fwd.setOnClickListener(v -> mediaFwd());
        btn_rev.setOnClickListener(v -> mediaRev());
        btn_prev.setOnClickListener(v -> mediaPrev());
        btn_next.setOnClickListener(v -> mediaNext());
        btn_more.setOnClickListener(v -> mediaMore());
        btn_favorite.setOnClickListener(v -> mediaFavorite());
        btn_size.setOnClickListener(v -> mediaSize());
        btn_sub.setOnClickListener(v -> mediaSub());
        btn_audio.setOnClickListener(v -> mediaAudio());

    }

    protected abstract void gotoChannelExt(int delta);

    protected abstract void mediaPrev();

    protected abstract void mediaNext();

    protected abstract void mediaFavorite();

    protected abstract void mediaMore();

    protected abstract boolean isChannelPlayer();

    /**
     * The scheduled tasks, the data source factory and the default track selector parameters are
     * all set here, so methods that post tasks or build players depend on onCreate having run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        view = inflater.inflate(R.layout.activity_player, null);
        setContentView(view);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        runHideControls = this::hideAllControls;
        runUpdateSurfaces = this::updateVideoSurfaces;
        runUpdateSeekBar = this::updateSeekbar;
        runHideInfo = this::hideInfoText;
        runSetTime = this::updateCurrentTime;
        runGotoChannel = this::gotoChannel;

        dataSourceFactory = buildDataSourceFactory();
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
    }

    /**
     * Refreshes the position texts and seek bar only when no seek target is pending and no state
     * is being saved, so a pending target is not overwritten by the thumb. Example:
     * curPositionStart 0, content position 5000 and period offset 0 give curPosition 5000. Errors
     * while reading are printed and skipped.
     */
    protected void updateSeekbar() {
        if (!flagSavingInstanceState && newProgress <= 0 ) {
            if (player != null) {
                try {
                    long startTime = TimeHelper.getTimeSeconds();
                    curPosition = curPositionStart + (int) player.getContentPosition() + curPositionPeriod;
                    txt_ct.setText(TimeHelper.millisecondsToString(curPosition));
                    txt_now.setText(TimeHelper.convertToTime(startTime));
                    seekBar.setProgress(curPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reschedules itself on every call, whether or not a player exists; releaseRuns, or a
        // touch drag of the bar until its release, is what stops the loop.
        threadHandler.removeCallbacks(runUpdateSeekBar);
        threadHandler.postDelayed(runUpdateSeekBar, Constants.DELAY_UPDATE_SEEKBAR);
    }

    /**
     * Takes the pending target and clears the seek state before calling setTime, so the seek bar
     * loop resumes updating and the next key press starts from curPosition again.
     */
    private void updateCurrentTime() {
        long time = newProgress;
        newProgress = 0;
        isSeek = false;
        setTime(time);
    }

    private DataSource.Factory buildDataSourceFactory() {
        return ((App) getApplication()).buildDataSourceFactory();
    }

    /**
     * The detector is built on first touch with the context set in onCreate. A tap release it
     * consumes returns true; otherwise only ACTION_DOWN toggles the overlay, and false is
     * returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDetector == null) {
            mDetector = new GestureDetectorCompat(context, mGestureListener);
            mDetector.setOnDoubleTapListener(mGestureListener);
        }
        if (mDetector != null && mDetector.onTouchEvent(event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each ACTION_DOWN alternates show and hide based on flagOnTouchEvent; an overlay
            // hidden meanwhile (timer, keys) is shown.
            if (!flagOnTouchEvent || !isControlsActive()) {
                showControls();
                flagOnTouchEvent = true;
            } else {
                hideAllControls();
                flagOnTouchEvent = false;
            }
        }
        return false;
    }

    @Override
    public abstract void selectVideo(String src, String name);

    /**
     * Runs on every transition to the ready state: refreshes the subclass time widget, then either
     * starts playback or shows the play button depending on flagStartPlay.
     */
    private void onReadyPlay() {
        setTimeWidget();
        if (player != null) {
            if (flagStartPlay) {
                player.setPlayWhenReady(true);
            } else {
                changePlayToPause(false);
            }
        }
    }

    public abstract void setTimeWidget();

    /**
     * Registered on each new player in initializePlayer; reacts to readiness, the end of playback
     * and timeline changes.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end of playback the overlay is brought up.
            if (playbackState == Player.STATE_ENDED) {
                showControls();
            } else if (playbackState == Player.STATE_READY) {
                // Duration is taken only for video items or when no channel is set, so other
                // channels keep timeDuration at 0.
                if (timeDuration == 0 && (mChannel == null || mChannel.isVideo())) {
                    timeDuration = (int) player.getDuration();
                }
                onReadyPlay();
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            // Each window overwrites curPositionPeriod, so the last window's value wins. Example:
            // position in the first period 120000 and default position 30000 give an offset of
            // 90000.
            for (int i = 0; i < timeline.getWindowCount(); i++) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(i, window);
                curPositionPeriod = (int) (window.getPositionInFirstPeriodMs() - window.getDefaultPositionMs());
            }

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

    }

    /**
     * Receives a target in milliseconds from the seek commit, from mediaPlay and from the seek bar
     * release.
     */
    protected abstract void setTime(long time);

    /**
     * Runs from the channel-number timer or when Enter is pressed while digits are shown.
     */
    protected abstract void gotoChannel();
}
