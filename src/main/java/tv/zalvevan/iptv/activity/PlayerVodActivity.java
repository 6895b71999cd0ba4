/*
 * Plays an on-demand playlist whose entries are file ids, turning each id into a stream address
 * through PlayerVodActivityViewModel and getting the answer back in loadUrl. The playlist, titles,
 * current index and start position come from intent extras on a fresh start, or from the saved
 * bundle after recreation. Both paths then call installWidget, getUrl and initializationButtons in
 * that order. When the content is protected and no code is stored, getUrl asks for a parental code
 * before fetching. Previous, next, the playlist dialog and resume all go back through getUrl, and
 * isFavorite flips only after the server answers without error.
 */
package tv.zalvevan.iptv.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.UrlResponse;
import tv.zalvevan.iptv.api.viewmodel.PlayerVodActivityView;
import tv.zalvevan.iptv.api.viewmodel.PlayerVodActivityViewModel;
import tv.zalvevan.iptv.callback.SelectedVideoListener;
import tv.zalvevan.iptv.fragment.mobile.PlayListFragment;
import tv.zalvevan.iptv.helper.TimeHelper;

public class PlayerVodActivity
        extends PlayerActivity<PlayerVodActivityViewModel>
        implements PlayerVodActivityView, SelectedVideoListener {
    private static final String TAG = PlayerVodActivity.class.getCanonicalName();
    private PlayListFragment dialogPlayList;
    private String num;
    private String id;
    private String currentFileId;
    private boolean mIsProtected;

    @Override
    public void loadUrl(UrlResponse response, Long time) {
        tv.zalvevan.iptv.api.entities.Error error = response.getError();
        // Server time is stored from every response, whether or not it carries an error.
        TimeHelper.setRealTime(response.getServerTime());
        if (error == null) {
            String str = response.getUrl();
            // A URL equal to the error_protected_name string is handled as a protection error:
            // nothing plays, App.clearProtected is called and a toast is shown.
            if (!str.equals(context.getString(R.string.error_protected_name))) {
                String[] linkString = str.split(" ");
                for (String str_link : linkString) {
                    if (str_link.contains(":http-caching")) {
                        str_link.replace(":", "--");
                    }
                }

                // The URL may hold several space-separated parts, and only the first is played.
                installVideo(linkString[0]);

                changePlayToPause(true);

                // A positive time resumes at that point, because setTime also starts playback;
                // otherwise playback starts from the beginning. Example: getUrl(id) passes 0, so
                // the player simply starts, while getUrl(id, 90000) seeks to 90000 ms.
                if (time > 0) {
                    setTime(time);
                } else {
                    player.setPlayWhenReady(true);
                }

                updateVideoSurfaces();

            } else {
                App.clearProtected();
                App.showToast(context.getString(R.string.error_protected_title));
            }
        } else {
            App.showToast(App.getErrorMessage(context, error.getCode()));
        }
    }

    @Override
    public void addFavorite(BaseResponse response) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                // isFavorite and the icon change only here and in delFavorite, after the server
                // confirms, so the next mediaFavorite sends the opposite request.
                isFavorite = true;
                btn_favorite.setImageResource(R.drawable.ic_favorite_white_24dp);
            } else {
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void delFavorite(BaseResponse response) {
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                isFavorite = false;
                btn_favorite.setImageResource(R.drawable.ic_favorite_border_white_24dp);
            } else {
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    private void getUrl(String id) {
        // A file fetched this way always starts from its beginning.
        getUrl(id, 0);
    }

    private void getUrl(String id, long time) {
        String code = App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "");

        // The id is recorded before any dialog, so mediaPlay can ask for the same file again even
        // if the code prompt is still open or was cancelled.
        currentFileId = id;

        // Protected content without a stored parental code: ask for it first
        if (TextUtils.isEmpty(code) && mIsProtected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                  App.isTv() ? R.style.AlertDialogDarkStyle : R.style.AlertDialogLightStyle);
            View dialogView = View.inflate(context, R.layout.change_settings_protected_dialog,
                  null);
            builder.setView(dialogView);
            builder.setTitle(getString(R.string.parent_code));

            final EditText password = dialogView.findViewById(R.id.ch_password);

            builder.setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int which) -> {
                dialog.dismiss();
                String text = password.getText().toString();
                // An empty code or Cancel stores nothing and fetches nothing, so the next getUrl
                // call prompts again.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                SharedPreferences.Editor editor = App.getPrefs().edit();
                // The typed code is saved before the fetch, so later calls take the else branch
                // and send it without prompting.
                editor.putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, text);
                editor.apply();

                viewModel.fetchUrl(id, text, time);
            });

            builder.setNegativeButton(getString(android.R.string.cancel),
                  (DialogInterface dialog, int which) -> dialog.dismiss());

            builder.create().show();
        } else {
            // The stored code is sent only for protected content; unprotected requests always send
            // an empty code.
            viewModel.fetchUrl(currentFileId, mIsProtected ? code : "", time);
        }
    }

    /**
     * Fills the playlist from the launching intent. Without extras the lists stay empty and
     * nothing is fetched. curTrackIndex is the entry to open and curPosition its start offset in
     * milliseconds.
     */
    void getListVideo() {

        list = new ArrayList<String>();
        listName = new ArrayList<String>();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            num = extras.getString(Constants.EXTRA_NUM);
            list = extras.getStringArrayList(Constants.EXTRA_PLAYLIST);
            listName = extras.getStringArrayList(Constants.EXTRA_PLAYLIST_NAMES);

            curTrackIndex = extras.getInt(Constants.EXTRA_POSITION, 0);
            curPosition = extras.getInt(Constants.EXTRA_TIMESHIFT, 0);
            isFavorite = extras.getBoolean(Constants.EXTRA_FAVORITE, false);
            id = extras.getString(Constants.EXTRA_ID, "");

            mIsProtected = extras.getBoolean(Constants.EXTRA_PROTECTED_PARENT, false);
            App.setProtected(mIsProtected);
        }

        // installWidget runs after the extras are read, so the favorite icon reflects the
        // isFavorite value just loaded.
        installWidget();

        if (list.size() > 0) {
            getUrl(list.get(curTrackIndex), curPosition);
        }

        if (flagSavedInstanceState) {
            setTime(curPosition);
        }

        initializationButtons();
    }

    @Override
    public void selectVideo(String indexVideo, String title) {
        // The index arrives as decimal text, and text that is not a number makes parseInt throw
        // NumberFormatException.
        int trackIndex = Integer.parseInt(indexVideo);

        flagStartPlay = true;

        curTrackIndex = trackIndex;
        // A chosen entry always starts from its beginning.
        curPosition = 0;

        if (dialogPlayList != null) {
            dialogPlayList.dismiss();
        }

        // An out-of-range index fetches nothing. Example: with three entries, "3" or "-1" fetches
        // nothing.
        if (trackIndex >= 0 && list.size() > trackIndex) {
            getUrl(list.get(trackIndex));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is attached before either branch runs, because both reach getUrl, which
        // calls viewModel.fetchUrl.
        viewModel = new PlayerVodActivityViewModel();
        viewModel.attach(this);

        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. Passing the restored
            // curPosition to getUrl makes loadUrl seek back to it.
            curTrackIndex = savedInstanceState.getInt("savedTrackIndex");
            num = savedInstanceState.getString("savedNum");
            list = savedInstanceState.getStringArrayList("playlist");
            listName = savedInstanceState.getStringArrayList("playlistNames");
            curPosition = savedInstanceState.getInt("savedPosition");
            timeDuration = savedInstanceState.getInt("savedTimeDuration");
            flagStartPlay = savedInstanceState.getBoolean("savedFlagStartPlay");
            isFavorite = savedInstanceState.getBoolean("savedFavorite");
            id = savedInstanceState.getString("savedId");

            mIsProtected = savedInstanceState.getBoolean("savedProtectedParent");
            App.setProtected(mIsProtected);

            flagSavedInstanceState = true;
            flagSavingInstanceState = false;

            installWidget();

            if (list.size() > 0) {
                getUrl(list.get(curTrackIndex), curPosition);
            }

            initializationButtons();
        } else {
            getListVideo();
        }

        if (dialogPlayList != null && !dialogPlayList.isVisible()) {
            flagStartPlay = true;
        }
    }

    @Override
    protected boolean isChannelPlayer() {
        return false;
    }

    @Override
    protected void mediaFavorite() {
        // Sends an add or a delete based on the current state; isFavorite itself flips only in the
        // response callbacks.
        if (!isFavorite) {
            viewModel.addFavorite(id);
        } else {
            viewModel.delFavorite(id);
        }
    }

    @Override
    protected void mediaMore() {
        // Removing and then reposting restarts the hide-controls countdown, so the controls stay
        // up for a full DELAY_CONTROLS_SHOW while the dialog opens.
        threadHandler.removeCallbacks(runHideControls);
        threadHandler.postDelayed(runHideControls, Constants.DELAY_CONTROLS_SHOW);

        dialogPlayList = new PlayListFragment();

        Bundle args = new Bundle();
        // putStringArrayList needs an ArrayList, hence the cast. Only titles are passed.
        // selectVideo, which this activity implements from SelectedVideoListener, takes an index
        // and dismisses this dialog.
        args.putStringArrayList(Constants.EXTRA_PLAYLIST_NAMES, (ArrayList<String>) listName);
        dialogPlayList.setArguments(args);

        dialogPlayList.show(getSupportFragmentManager(), Constants.TAG_DIALOG_PLAYLIST);
    }

    @Override
    protected void mediaPrev() {
        // On the first entry, the first file is fetched again from its start. Example: index 2
        // moves to 1, while index 0 stays at 0.
        if (curTrackIndex != 0) {
            curTrackIndex--;
            curPosition = 0;
            getUrl(list.get(curTrackIndex));
        } else {
            getUrl(list.get(0));
        }

        changePlayToPause(true);
        player.setPlayWhenReady(true);

        updateVideoSurfaces();
    }

    @Override
    protected void mediaNext() {
        // Works like mediaPrev at the other end: on the last entry, the last file is fetched again
        // from its start rather than wrapping around.
        if (curTrackIndex != list.size() - 1) {
            curTrackIndex++;
            curPosition = 0;
            getUrl(list.get(curTrackIndex));
        } else {
            getUrl(list.get(list.size() - 1));
        }

        changePlayToPause(true);
        player.setPlayWhenReady(true);

        updateVideoSurfaces();
    }

    /**
     * Does nothing, since isChannelPlayer returns false for on-demand playback.
     */
    @Override
    protected void gotoChannel() {
    }

    @Override
    protected void gotoChannelExt(int delta) {
    }

    @Override
    public void setTimeWidget() {
        // Duration and position are both in milliseconds, matching the seek bar range. The title
        // and times are set only once a duration is known, while the clock below updates on every
        // call.
        if (timeDuration > 0) {
            String name_td = TimeHelper.millisecondsToString(timeDuration);
            txt_td.setText(name_td);

            seekBar.setMax(timeDuration);
            txt_title.setText(listName.get(curTrackIndex));
            txt_ct.setText(TimeHelper.millisecondsToString(curPosition));
            seekBar.setProgress(curPosition);
        }
        long gmttime = TimeHelper.getTimeSeconds();
        txt_now.setText(TimeHelper.convertToTime(gmttime));
    }

    @Override
    protected void installWidget() {
        super.installWidget();

        btn_prev.setVisibility(View.VISIBLE);
        btn_next.setVisibility(View.VISIBLE);

        btn_favorite.setImageResource(isFavorite ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (player != null) {
            // The player is stopped before recreation; onCreate then fetches the URL again and
            // seeks back to the saved curPosition.
            player.stop();
        }

        flagSavingInstanceState = true;

        // These keys must match the reads in onCreate.
        outState.putInt("savedTrackIndex", curTrackIndex);
        outState.putInt("savedTimeDuration", timeDuration);
        outState.putStringArrayList("playlist", (ArrayList<String>) list);
        outState.putStringArrayList("playlistNames", (ArrayList<String>) listName);
        outState.putInt("savedPosition", curPosition);
        outState.putBoolean("savedFlagStartPlay", flagStartPlay);
        outState.putString("savedNum", num);
        outState.putBoolean("savedFavorite", isFavorite);
        outState.putString("savedId", id);
        outState.putBoolean("savedProtectedParent", mIsProtected);
    }

    @Override
    protected void setTime(long ms) {
        if (!player.isPlaying()) {
            player.setPlayWhenReady(true);
        }
        // Negative times are clamped, so setTime(-500) seeks to 0. An idle player is also started.
        player.seekTo(ms < 0 ? 0 : ms);
    }

    @Override
    protected void mediaPlay() {
        if (player != null && !player.isPlaying()) {
            flagStartPlay = true;

            changePlayToPause(true);

            // Resuming fetches the URL for currentFileId again, so loadUrl seeks to curPosition
            // when it is above zero.
            getUrl(currentFileId, curPosition);
        }
    }
}
