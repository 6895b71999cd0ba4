/*
 * Shows a leanback details screen for one VOD title and lets the user play it in one of its
 * formats or mark it as a favorite. onCreate builds the presenters and the empty details row
 * through setItem. onResume then asks VodInfoViewModel for the film details, prompting for a
 * parental code when needed. The view callbacks loadVodInfo, addFavorite and delFavorite update
 * the row's actions from the replies. The details row always sits at index 0 of mRowsAdapter and
 * the callbacks cast it from there, so setItem must run before any reply arrives; videos,
 * isFavorite and the action fields are shared between these callbacks and play.
 */
package tv.zalvevan.iptv.fragment.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.PlayerVodActivity;
import tv.zalvevan.iptv.activity.tv.VodInfoActivity;
import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.Video;
import tv.zalvevan.iptv.api.entities.Vod;
import tv.zalvevan.iptv.api.entities.VodInfoResponse;
import tv.zalvevan.iptv.api.viewmodel.VodInfoView;
import tv.zalvevan.iptv.api.viewmodel.VodInfoViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.presenter.DetailsDescriptionPresenter;
import tv.zalvevan.iptv.presenter.PicassoBackgroundManager;

public class VodInfoFragment extends BaseDetailsSupportFragment<VodInfoViewModel> implements VodInfoView {

    private static final String TAG = VodInfoFragment.class.getSimpleName();
    /**
     * Each instance keeps the manager of its own activity, made in onCreate.
     */
    private PicassoBackgroundManager mPicassoBackgroundManager = null;

    private Vod mSelectedMovie;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Videos of the last successful film reply; play reads from here, so it is empty until
     * loadVodInfo succeeds.
     */
    private List<Video> videos = new ArrayList<>();
    private Action mActionWatchDvd;
    private Action mActionWatchTv;
    private Action mActionWatchFullhd;
    private Action mActionWatchHls;
    private Action mActionFavorite;
    /**
     * Reused playlist buffers: play clears and refills list with video ids and listName with
     * titles, kept in matching positions.
     */
    private ArrayList<String> list = new ArrayList<>();
    private ArrayList<String> listName = new ArrayList<>();
    private Context context;
    private boolean isFavorite = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // The view model reports back through this fragment's VodInfoView methods, so it is
        // attached before any fetch starts in onResume.
        viewModel = new VodInfoViewModel();
        viewModel.attach(this);

        // A saved state wins over the intent, so after recreation the title stored by
        // onSaveInstanceState is used.
        if (savedInstanceState != null)
            mSelectedMovie = savedInstanceState.getParcelable("vod");
        else
            mSelectedMovie = getActivity().getIntent().getParcelableExtra("vod");

        // The ACTION_WATCH ids stand for the formats dvd, tv, fullhd and hls. loadVodInfo uses the
        // same ids as keys in the actions adapter, so ids, keys and the play() format strings must
        // stay in step. All four play actions share one label.
        mActionWatchDvd = new Action(Constants.ACTION_WATCH_DVD, getString(R.string.format_play));
        mActionWatchTv = new Action(Constants.ACTION_WATCH_TV, getString(R.string.format_play));
        mActionWatchFullhd = new Action(Constants.ACTION_WATCH_FULLHD, getString(R.string.format_play));
        mActionWatchHls = new Action(Constants.ACTION_WATCH_HLS, getString(R.string.format_play));
        mActionFavorite = new Action(Constants.ACTION_FAVORITE, getString(R.string.action_title_favorite_add));

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        FullWidthDetailsOverviewRowPresenter rowPresenter = new FullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter());
        rowPresenter.setBackgroundColor(getResources().getColor(R.color.grey700));
        rowPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF);
        // Favorite clicks choose add or delete from isFavorite, which changes only when the server
        // confirms, so a click before any reply adds.
        rowPresenter.setOnActionClickedListener(action -> {
            if (action.getId() == Constants.ACTION_FAVORITE) {
                if (mSelectedMovie != null) {
                    if (!isFavorite) {
                        viewModel.addFavorite(mSelectedMovie.getId());
                    } else
                        viewModel.delFavorite(mSelectedMovie.getId());
                }
            } else if (action.getId() == Constants.ACTION_WATCH_DVD) {
                play("dvd");
            } else if (action.getId() == Constants.ACTION_WATCH_TV) {
                play("tv");
            } else if (action.getId() == Constants.ACTION_WATCH_FULLHD) {
                play("fullhd");
            } else if (action.getId() == Constants.ACTION_WATCH_HLS) {
                play("hls");
            }
        });

        presenterSelector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());

        // Must exist before setItem below, which clears it and inserts the details row.
        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        // Clicking a related Vod opens another details screen, passing only its id as the extra.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Vod) {
                Intent intent = new Intent(getActivity(), VodInfoActivity.class);
                intent.putExtra("id", ((Vod) item).getId());
                getActivity().startActivity(intent);
            }
        });

        setItem(mSelectedMovie);

        mPicassoBackgroundManager = new PicassoBackgroundManager(getActivity());
    }

    public void setItem(Vod selectedMovie) {
        mSelectedMovie = selectedMovie;
        // Clearing drops any old row, so calling setItem again replaces the details row rather
        // than adding a second one.
        mRowsAdapter.clear();

        // Starts without actions; loadVodInfo fills it once the film reply arrives.
        SparseArrayObjectAdapter adapter = new SparseArrayObjectAdapter();
        DetailsOverviewRow row = new DetailsOverviewRow(mSelectedMovie);
        // This default image stays whenever both poster loads fail, because the failure callbacks
        // leave the row alone.
        row.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_background));
        row.setActionsAdapter(adapter);

        // The poster path from the Vod is appended to a fixed media host prefix.
        final String url = "https://media.example" + mSelectedMovie.getPoster();

        // Try the cached poster first, then fall back to loading it from the network
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                row.setImageBitmap(context, bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Target target2 = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        row.setImageBitmap(context, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                App.getPicasso().load(url)
                        .error(R.drawable.default_background)
                        .into(target2);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // OFFLINE limits this first load to Picasso's caches; a miss lands in onBitmapFailed
        // above, which repeats the load with the network allowed.
        App.getPicasso().load(url)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(target);

        mRowsAdapter.add(0, row);
        setSelectedPosition(0, false);
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty string means no code has been stored yet.
        String code = App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "");

        // Only protected titles without a stored code show the dialog; OK with empty input and
        // Cancel both close it without fetching.
        if (TextUtils.isEmpty(code) && mSelectedMovie.getPassProtect()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogDarkStyle);
            View alertLayout = View.inflate(context, R.layout.change_settings_protected_dialog, null);
            builder.setView(alertLayout);
            builder.setTitle(getString(R.string.parent_code));
            final EditText chPassword = alertLayout.findViewById(R.id.ch_password);
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
                String newCode = chPassword.getText().toString();

                if (TextUtils.isEmpty(newCode))
                    return;

                // The entered code is stored before fetching, so later resumes and other requests
                // send it without asking again, until the server refuses it.
                SharedPreferences.Editor editor = App.getPrefs().edit();
                editor.putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, newCode);
                editor.apply();

                viewModel.fetchVodInfo(mSelectedMovie.getId(), newCode);
            });
            builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            String parentCode;

            // Unprotected titles send an empty code, which prepareVodInfo leaves out of the
            // request; a protected title with a stored code sends it as protect_code.
            if (!mSelectedMovie.getPassProtect())
                parentCode = "";
            else
                parentCode = code;

            // Fetching on every resume also refreshes the favorite state after returning from the
            // player.
            viewModel.fetchVodInfo(mSelectedMovie.getId(), parentCode);
        }

        mPicassoBackgroundManager.updateBackgroundWithDelay(R.drawable.background);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void loadVodInfo(VodInfoResponse response) {
        if (response == null)
            return;

        tv.zalvevan.iptv.api.entities.Error error = response.getError();

        // The server time is applied on every reply, before the error check.
        TimeHelper.setRealTime(response.getServerTime());

        if (error == null) {
            // Clear then add keeps the list to exactly the latest film's videos.
            videos.clear();
            videos.addAll(response.getFilm().getVideos());

            // Index 0 is the details row that setItem inserted.
            DetailsOverviewRow detailsOverview = (DetailsOverviewRow) mRowsAdapter.get(0);
            SparseArrayObjectAdapter adapter = (SparseArrayObjectAdapter) detailsOverview.getActionsAdapter();
            // Rebuilding from empty removes play actions for formats the new reply no longer has.
            adapter.clear();

            isFavorite = response.getFilm().getFavorite();
            if (isFavorite) {
                mActionFavorite = new Action(Constants.ACTION_FAVORITE, getString(R.string.action_title_favorite_del));
            } else
                mActionFavorite = new Action(Constants.ACTION_FAVORITE, getString(R.string.action_title_favorite_add));

            // Distinct formats in first-seen order. For example, videos with formats dvd, dvd, hls
            // give the dvd, hls and then favorite actions.
            List<String> formats = new ArrayList<>();
            for (Video video : videos) {
                if (!formats.contains(video.getFormat())) {
                    formats.add(video.getFormat());
                }
            }

            // Only these four formats get a play action; videos of any other format stay in videos
            // but cannot be played from here. SparseArrayObjectAdapter orders items by key, so the
            // buttons follow the numeric order of the ACTION_ constants.
            if (formats.contains("dvd"))
                adapter.set(Constants.ACTION_WATCH_DVD, mActionWatchDvd);

            if (formats.contains("tv"))
                adapter.set(Constants.ACTION_WATCH_TV, mActionWatchTv);

            if (formats.contains("fullhd"))
                adapter.set(Constants.ACTION_WATCH_FULLHD, mActionWatchFullhd);

            if (formats.contains("hls"))
                adapter.set(Constants.ACTION_WATCH_HLS, mActionWatchHls);

            adapter.set(Constants.ACTION_FAVORITE, mActionFavorite);
        } else {
            // A refused parental code is forgotten, so the next resume asks for it again.
            if (Integer.valueOf(13).equals(error.getCode()))
                App.forgetProtectedCode();
            // The error message is shown and the actions stay as they were.
            App.showToast(App.getErrorMessage(context, error.getCode()));
        }
    }

    /**
     * isFavorite flips only on a successful reply. A fresh Action replaces the one at key
     * ACTION_FAVORITE so the new label is shown.
     */
    @Override
    public void addFavorite(BaseResponse response) {
        if (response == null)
            return;

        tv.zalvevan.iptv.api.entities.Error error = response.getError();

        TimeHelper.setRealTime(response.getServerTime());

        if (error == null) {
            DetailsOverviewRow detailsOverview = (DetailsOverviewRow) mRowsAdapter.get(0);
            SparseArrayObjectAdapter adapter = (SparseArrayObjectAdapter) detailsOverview.getActionsAdapter();
            isFavorite = true;
            mActionFavorite = new Action(Constants.ACTION_FAVORITE, getString(R.string.action_title_favorite_del));
            adapter.set(Constants.ACTION_FAVORITE, mActionFavorite);
        } else {
            App.showToast(App.getErrorMessage(context, error.getCode()));
        }

    }

    @Override
    public void delFavorite(BaseResponse response) {
        if (response == null)
            return;

        tv.zalvevan.iptv.api.entities.Error error = response.getError();

        TimeHelper.setRealTime(response.getServerTime());

        // Mirrors addFavorite: isFavorite becomes false only on success, and the same key is
        // reused so the label switches back to add.
        if (error == null) {
            DetailsOverviewRow detailsOverview = (DetailsOverviewRow) mRowsAdapter.get(0);
            SparseArrayObjectAdapter adapter = (SparseArrayObjectAdapter) detailsOverview.getActionsAdapter();
            isFavorite = false;
            mActionFavorite = new Action(Constants.ACTION_FAVORITE, getString(R.string.action_title_favorite_add));
            adapter.set(Constants.ACTION_FAVORITE, mActionFavorite);
        } else {
            App.showToast(App.getErrorMessage(context, error.getCode()));
        }
    }

    /**
     * Builds the playlist for one format in the order of videos. Matching videos are collected
     * while they carry a num; the first one with an empty num is added and ends the list. For
     * example, hls videos with nums 1 and 2 give two entries, while an hls video with no num at
     * the front gives one. Playback starts at position 0, and the player also gets the title id,
     * the favorite flag and the protection flag.
     */
    private void play(String format) {

        list.clear();
        listName.clear();

        for (Video video : videos) {
            if (!format.equals(video.getFormat()))
                continue;

            if (TextUtils.isEmpty(video.getNum())) {
                list.add(video.getId());
                listName.add(video.getTitle());
                break;
            } else {
                list.add(video.getId());
                listName.add(video.getTitle());
            }
        }

        Intent intent = new Intent(context, PlayerVodActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        bundle.putStringArrayList("playlist", list);
        bundle.putStringArrayList("playlistNames", listName);
        bundle.putBoolean("favorite", isFavorite);
        bundle.putString("id", mSelectedMovie.getId());
        bundle.putBoolean("mIsProtected", mSelectedMovie.getPassProtect());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads, so a recreated fragment shows the same title.
        outState.putParcelable("vod", mSelectedMovie);
    }
}
