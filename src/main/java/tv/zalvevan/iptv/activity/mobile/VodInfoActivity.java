/*
 * Shows the details of one video-on-demand title and starts the player for its videos. onResume
 * reads the title id and protection flag from the launching intent and calls loadData. loadData
 * either asks for a parental code first or fetches at once through the view model, whose answer
 * arrives in loadVodInfo. loadVodInfo fills the series and info lists and loads the poster, then
 * waits for the poster's layout to wrap the description around it. showPlayer and showPlayerNew
 * build a playlist from the series adapter's videos and pass it to PlayerVodActivity with the
 * shared id, favourite and protection state.
 */
package tv.zalvevan.iptv.activity.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;
import java.util.List;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.AppActivity;
import tv.zalvevan.iptv.activity.PlayerVodActivity;
import tv.zalvevan.iptv.adapter.InfoRecyclerAdapter;
import tv.zalvevan.iptv.adapter.SeriesRecyclerAdapter;
import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.Info;
import tv.zalvevan.iptv.api.entities.Video;
import tv.zalvevan.iptv.api.entities.VodInfoResponse;
import tv.zalvevan.iptv.api.viewmodel.VodInfoView;
import tv.zalvevan.iptv.api.viewmodel.VodInfoViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.view.HackyLinearLayoutManager;
import tv.zalvevan.iptv.view.MyLeadingMarginSpan2;

public class VodInfoActivity extends AppActivity<VodInfoViewModel> implements VodInfoView {
    private static final String TAG = VodInfoActivity.class.getSimpleName();
    private TextView tDescription;
    private ImageView iLogo;
    private InfoRecyclerAdapter mInfoAdapter;
    private SeriesRecyclerAdapter mSeriesAdapter;
    private RecyclerView rvInfo;
    private RecyclerView rvSeries;

    /**
     * Title id from the "id" extra; it is sent with each fetch and forwarded to the player.
     */
    private String id;

    /**
     * Set from the film in loadVodInfo and forwarded as the "favorite" extra; false until a
     * response has arrived.
     */
    private boolean isFavorite;

    /**
     * Poster height in pixels, measured in the layout listener in loadVodInfo; 0 until then, which
     * gives makeSpan a line count of 0.
     */
    private int finalHeight;

    /**
     * Poster width in pixels, set together with finalHeight; makeSpan indents by this plus 10.
     */
    private int finalWidth;

    /**
     * Taken from the "mIsProtected" extra; decides whether loadData sends the stored code or
     * prompts, and is forwarded to the player.
     */
    private boolean mIsProtected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new VodInfoViewModel();
        // Hands this activity to the view model as its VodInfoView, which is where loadVodInfo is
        // called back.
        viewModel.attach(this);

        setContentView(R.layout.activity_vod_info_mobile);

        // context must be set before the adapters and, later, the dialog builder in loadData use
        // it.
        context = this;
        mInfoAdapter = new InfoRecyclerAdapter(context);
        mSeriesAdapter = new SeriesRecyclerAdapter(context);

        rvInfo = findViewById(R.id.rv_detail_info);
        rvInfo.setLayoutManager(new HackyLinearLayoutManager(context));
        rvInfo.setAdapter(mInfoAdapter);
        rvInfo.setHasFixedSize(true);

        rvSeries = findViewById(R.id.rv_detail_series);
        rvSeries.setLayoutManager(new HackyLinearLayoutManager(context));
        rvSeries.setAdapter(mSeriesAdapter);
        rvSeries.setHasFixedSize(true);

        tDescription = findViewById(R.id.t_detail_description);
        iLogo = findViewById(R.id.i_detail_logo);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are read on every resume, so returning from the player fetches the title again.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
            mIsProtected = extras.getBoolean("mIsProtected");

            App.setProtected(mIsProtected);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the title id field; it only holds the menu item id.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadData() {
        // An empty default means no code is stored.
        String code = App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "");

        // The prompt appears only for a protected title with no stored code. With a stored code,
        // or for an unprotected title, the fetch starts at once.
        if (TextUtils.isEmpty(code) && mIsProtected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    App.isTv() ? R.style.AlertDialogDarkStyle : R.style.AlertDialogLightStyle);
            View dialogView = View.inflate(context, R.layout.change_settings_protected_dialog, null);
            builder.setView(dialogView);
            builder.setTitle(getString(R.string.parent_code));

            EditText ch_password = dialogView.findViewById(R.id.ch_password);

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();

                String enteredCode = ch_password.getText().toString();

                // An empty entry just closes the dialog; nothing is stored and no fetch starts.
                if (TextUtils.isEmpty(enteredCode)) return;

                // The code is stored before the fetch, so later protected titles skip the prompt. A
                // refused one is forgotten in loadVodInfo.
                SharedPreferences.Editor editor = App.getPrefs().edit();
                editor.putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, enteredCode);
                editor.apply();

                viewModel.fetchVodInfo(id, enteredCode);
            });
            // Cancel only closes the dialog, so no fetch happens and the screen stays unfilled.
            builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create().show();
        } else {
            // Unprotected titles are fetched with an empty code even when one is stored.
            viewModel.fetchVodInfo(id, mIsProtected ? code : "");
        }
    }

    // Flows the description text around the poster image.
    private void makeSpan(String text) {
        // The description is parsed as HTML, so the span works on the rendered text, not the raw
        // markup.
        Spanned message = Html.fromHtml(text);
        SpannableString ss = new SpannableString(message);

        // The span ends at the last index, so it covers all but the final character; clamping at 0
        // keeps an empty description from giving -1.
        int spanEnd = Math.max(0, message.length() - 1);

        Rect bounds = new Rect();
        tDescription.getPaint().getTextBounds(text, 0, Math.min(1, text.length()), bounds);

        float spacing = tDescription.getPaint().getFontSpacing();
        // Number of text lines beside the poster, truncated: a 300 px poster with 40 px font
        // spacing gives 7.5, so 7 lines.
        int lineCount = (int) (finalHeight / spacing);

        // Those lines are indented by the poster width plus 10 px, so a 200 px wide poster gives a
        // 210 px margin.
        ss.setSpan(new MyLeadingMarginSpan2(lineCount, finalWidth + 10), 0, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tDescription.setText(ss);
    }

    /**
     * Builds the playlist from only the HLS videos, in adapter order; position is passed on
     * unchanged.
     */
    public void showPlayerNew(int position) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        List<Video> videos = mSeriesAdapter.getVideos();

        String format = Constants.FORMAT_HLS;

        for (Video video : videos) {
            if (format.equals(video.getFormat())) {
                list.add(video.getId());
                names.add(video.getTitle());
            }
        }

        Intent i = new Intent(context, PlayerVodActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putStringArrayList("playlist", list);
        bundle.putStringArrayList("playlistNames", names);
        bundle.putBoolean("favorite", isFavorite);
        bundle.putString("id", id);
        bundle.putBoolean("mIsProtected", mIsProtected);
        i.putExtras(bundle);

        startActivity(i);
    }

    /**
     * Only videos of the given format are used. While num is non-null, each such video that has a
     * num is added. The first matching video without a num, or the first match when num is null,
     * is added and ends the loop. For [HLS A, MP4 B, HLS C] with format HLS: num null gives [A];
     * num "1" with A and C both numbered gives [A, C].
     */
    public void showPlayer(String num, String format, int position) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        List<Video> videos = mSeriesAdapter.getVideos();

        for (Video video : videos) {
            if (!format.equals(video.getFormat())) continue;
            if (!TextUtils.isEmpty(video.getNum()) && num != null) {
                list.add(video.getId());
                names.add(video.getTitle());
                continue;
            }
            list.add(video.getId());
            names.add(video.getTitle());
            break;
        }

        Intent i = new Intent(context, PlayerVodActivity.class);
        Bundle bundle = new Bundle();
        // num is put even when null.
        bundle.putString("num", num);
        bundle.putInt("position", position);
        bundle.putStringArrayList("playlist", list);
        bundle.putStringArrayList("playlistNames", names);
        bundle.putBoolean("favorite", isFavorite);
        bundle.putString("id", id);
        bundle.putBoolean("mIsProtected", mIsProtected);
        i.putExtras(bundle);

        startActivity(i);
    }

    @Override
    public void loadVodInfo(VodInfoResponse response) {
        // A null response is ignored and leaves the screen as it was.
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            // Server time is recorded before the error check, so it is updated even on a refusal.
            TimeHelper.setRealTime(response.getServerTime());

            if (error == null) {
                if (!TextUtils.isEmpty(response.getFilm().getName())) {
                    getSupportActionBar().setTitle(response.getFilm().getName());
                } else {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }

                isFavorite = response.getFilm().getFavorite();
                // Old videos are cleared before the new list is set, so a reload on resume does
                // not add to it.
                mSeriesAdapter.clearData();
                mSeriesAdapter.setData(response.getFilm().getVideos());
                mSeriesAdapter.notifyDataSetChanged();

                // Six rows in fixed order; each value is shown as the film returns it.
                List<Info> info = new ArrayList<>();
                info.add(new Info(getString(R.string.field_year), response.getFilm().getYear()));
                info.add(new Info(getString(R.string.field_creator), response.getFilm().getScenario()));
                info.add(new Info(getString(R.string.field_in_the_roles), response.getFilm().getActors()));
                info.add(new Info(getString(R.string.field_country), response.getFilm().getCountry()));
                info.add(new Info(getString(R.string.field_genre), response.getFilm().getGenreStr()));
                info.add(new Info(getString(R.string.field_raiting), response.getFilm().getIdMb()));

                mInfoAdapter.setData(info);
                mInfoAdapter.notifyDataSetChanged();

                // The poster path from the film is appended to a fixed host.
                String url = "https://mw.streaming.example" + response.getFilm().getPoster();

                // The poster is first tried from the local cache only; onError retries from the
                // network with a default background on failure.
                App.getPicasso().load(url)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .fit()
                        .into(iLogo, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                App.getPicasso().load(url)
                                        .fit()
                                        .error(R.drawable.default_background)
                                        .into(iLogo);
                            }
                        });

                // Poster size is known only after layout, so the span is built in a global layout
                // listener.
                ViewTreeObserver vto = iLogo.getViewTreeObserver();
                vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so each call to loadVodInfo wraps the
                        // description once.
                        iLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        finalHeight = iLogo.getMeasuredHeight();
                        finalWidth = iLogo.getMeasuredWidth();

                        makeSpan(response.getFilm().getDescription());
                    }
                });
            } else {
                // A refused parental code (13) is forgotten, so the next protected title asks again.
                if (Integer.valueOf(13).equals(error.getCode())) {
                    App.clearProtected();
                }
                // The error code is turned into a message by App.getErrorMessage.
                showError(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    /**
     * Favourite results need no handling on this screen.
     */
    @Override
    public void addFavorite(BaseResponse response) {
    }

    @Override
    public void delFavorite(BaseResponse response) {
    }
}
