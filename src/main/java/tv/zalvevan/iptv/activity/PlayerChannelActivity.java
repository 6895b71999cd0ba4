/*
 * Plays one TV channel live or from its archive, using a programme window (start, end, name in
 * seconds) held in fields of the base player. Every request goes through the view model, whose
 * callbacks return here. A channel or guide choice fetches the guide, and loadEpg finds the
 * programme bounds, fetching a neighbouring day if needed. changeChannel then stores the window
 * and calls getUrl, which may ask for a parental code before fetchUrl, and loadUrl picks the start
 * offset and starts playback. mChannel is the playing channel, mChannelEpg the one browsed in the
 * group/channel/guide pager; playback offsets are milliseconds into the programme.
 */
package tv.zalvevan.iptv.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.adapter.PlayerPageAdapter;
import tv.zalvevan.iptv.api.entities.BaseResponse;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.Epg;
import tv.zalvevan.iptv.api.entities.EpgResponse;
import tv.zalvevan.iptv.api.entities.Error;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.Group;
import tv.zalvevan.iptv.api.entities.UrlResponse;
import tv.zalvevan.iptv.api.viewmodel.PlayerChannelActivityView;
import tv.zalvevan.iptv.api.viewmodel.PlayerChannelActivityViewModel;
import tv.zalvevan.iptv.callback.ChannelDialogListener;
import tv.zalvevan.iptv.callback.EpgDialogListener;
import tv.zalvevan.iptv.callback.GroupDialogListener;
import tv.zalvevan.iptv.fragment.mobile.ChannelFragment;
import tv.zalvevan.iptv.fragment.mobile.EpgFragment;
import tv.zalvevan.iptv.fragment.mobile.GroupFragment;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.util.StreamUtil;

public class PlayerChannelActivity extends PlayerActivity<PlayerChannelActivityViewModel> implements PlayerChannelActivityView, EpgDialogListener, ChannelDialogListener, GroupDialogListener {

    /**
     * Updated by onPageSelected; channelItemSelect reads it, so while the guide page is showing,
     * selecting a channel only re-highlights the browsed channel instead of reloading the guide.
     */
    private int currentPage = Constants.NUM_DIALOG_EPG; //контролирует текущую страницу(группы, каналы, эпг)


    @Override
    protected boolean isChannelPlayer() {
        return true;
    }

    //переключение канала
    private void changeChannel(long timeStart, long startEpg, long endEpg, String progname, boolean hasArchive, boolean reloadEpg, boolean justPosition){
        // Live only when now lies strictly inside (startEpg, endEpg) and hasArchive is true; a
        // 0..0 window (no guide data) is always live. Example: start 1000, end 4600, now 2000,
        // hasArchive true gives live; the same with now 5000 gives recorded.
        long curTime = TimeHelper.getTimeSeconds();
        boolean live = false;

        if (curTime > startEpg && curTime < endEpg) {
            live = true;
        }

        if (!hasArchive){
            live = false;
        }

        if (startEpg == 0 && endEpg == 0){
            live = true;
        }

        // A recorded window on a channel without archive is refused before any field changes, so
        // the current playback and labels stay as they were.
        if (!mChannelEpg.hasArchive() && !live){ //этого временного окна нет в архиве
            App.showToast(getString(R.string.show_is_not_recorded));
            return;
        }

        //запоминаем время эпг, жизу или запись, продолжительность
        mEpgStart = startEpg;
        mEpgEnd = endEpg;
        mEpgProgname = progname;
        mLive = live;
        // The window length in seconds becomes milliseconds for the seek bar: a 3600-second
        // programme gives 3,600,000, which setTimeWidget uses as the seek bar maximum.
        timeDuration = ((int) (mEpgEnd - mEpgStart)) * 1000;

        // reloadEpg is true only when updateSeekbar has rolled into the next programme; the stream
        // keeps running, so only the labels and the seek bar updater are refreshed and no new URL
        // is requested.
        if (!reloadEpg){
            // With justPosition the offset is timeStart minus the programme start, e.g. 1300 -
            // 1000 gives 300,000 ms; otherwise playback starts at the programme start. A timeStart
            // before the start clamps to 0.
            curPosition =  justPosition ? ((int) (timeStart - startEpg)) * 1000 : 0;
            if (curPosition < 0) {
                curPosition = 0;
            }

            curPositionStart = curPosition;
            curPositionPeriod = 0;

            //проверим для mChannel нет ли его в избранном
            if (mChannel.getId() != mChannelEpg.getId()) {
                mChannel = mChannelEpg;
                if (App.getFavoriteChannels() == null) {
                    viewModel.fetchFavorites();
                } else {
                    updateFavorite();
                }

                mCurrentSize = App.getSizeChannel(mChannelEpg.getId());
            }

            // Also runs when the ids match, so mChannel always ends up as the browsed channel
            // object.
            mChannel = mChannelEpg;

            App.setProtected(mChannel.isProtected());
            //запрашиваем url
            getUrl(curPosition);
        } else {
            //данные epg актуализированы, обновляем только виджет времени
            setTimeWidget();

            // Removing first keeps a single pending seek bar update after the duration change.
            threadHandler.removeCallbacks(runUpdateSeekBar);
            threadHandler.postDelayed(runUpdateSeekBar, Constants.DELAY_UPDATE_SEEKBAR);
        }

    }

    /**
     * Callback for every viewModel.fetchEpg; all search arguments come back unchanged, so a search
     * split over several days continues with the bounds found so far. A null response does
     * nothing.
     */
    @Override
    public void loadEpg(EpgResponse response, String channelId, long timeStart, long startEpg, long endEpg, String progname, boolean hasArchive, boolean reloadEpg, boolean justPosition, String date) {
        if (response != null) {
            Error error = response.getError();

            // The server time is recorded before the error check, as in every callback here.
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                List<Epg> epgList = response.getEpg();
                long start = startEpg;
                String name = progname;

                //ищем передачу, идущую в момент timeStart, и начало следующей
                for (int i = 0; i < epgList.size(); i++) {
                    if (timeStart >= epgList.get(i).getUtStart()) {
                        if (startEpg == 0 || endEpg == 0) {
                            start = epgList.get(i).getUtStart();
                            name = epgList.get(i).getProgname();
                        }
                    } else if (timeStart < epgList.get(i).getUtStart() && endEpg == 0 && start != 0) {
                        endEpg = epgList.get(i).getUtStart();
                        break;
                    }
                }

                // date is the day whose guide was requested; the neighbouring days are computed
                // from it.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
                long time = TimeHelper.getTimeFromDate(date);
                // These give the ddMMyy keys of the neighbouring days' guides.
                String prevDate = simpleDateFormat.format(time - DateUtils.DAY_IN_MILLIS);
                String nextDate = simpleDateFormat.format(time + DateUtils.DAY_IN_MILLIS);

                //начало передачи в предыдущем дне
                if (start == 0 && endEpg != 0) {
                    viewModel.fetchEpg(channelId, prevDate, timeStart, start, endEpg, name, hasArchive, reloadEpg, justPosition);
                    return;
                }

                //окончание передачи в следующем дне
                if (start != 0 && endEpg == 0) {
                    viewModel.fetchEpg(channelId, nextDate, timeStart, start, endEpg, name, hasArchive, reloadEpg, justPosition);
                    return;
                }

                // Reached with both bounds found, or with both 0 for an empty guide, which
                // changeChannel then plays as live.
                changeChannel(timeStart, start, endEpg, name, hasArchive, reloadEpg, justPosition);
                return;
            }

            viewModel.clear();
            showError(App.getErrorMessage(context, error.getCode()));
        }
    }

    @Override
    public void epgItemClick(int position, boolean live)   {
        if (pager != null) {
            EpgFragment epgFragment = (EpgFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_EPG);
            if (epgFragment != null) {
                Epg epgStart = epgFragment.getItem(position);
                Epg epgEnd = epgFragment.getItem(position + 1);

                long curTime = TimeHelper.getTimeSeconds();

                if (epgStart != null && epgEnd != null) {
                    changeChannel(curTime, epgStart.getUtStart(), epgEnd.getUtStart(), epgStart.getProgname(), live, false, false);
                } else if (epgStart != null) {
                    // For the last item of the list, the end is unknown. The guide for the item's
                    // own day is fetched with end 0, so loadEpg searches forward for it from the
                    // programme start; changeChannel then decides live or recorded.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());

                    if (epgStart.getUtStart() != null) {
                        String date = simpleDateFormat.format(epgStart.getUtStart() * 1000);
                        viewModel.fetchEpg(String.valueOf(mChannelEpg.getId()), date, epgStart.getUtStart(), epgStart.getUtStart(), 0, epgStart.getProgname(), live, false, false);
                    } else {
                        // An item without a start plays the browsed channel live now, looking up
                        // the current programme in today's guide.
                        String date = simpleDateFormat.format(TimeHelper.getTime());
                        viewModel.fetchEpg(String.valueOf(mChannelEpg.getId()), date, curTime, 0, 0, "", true, false, false);
                    }
                } else {
                    App.showToast(getString(R.string.error));
                }

                // Focus moves to whichever of play or pause is shown, so remote control focus
                // lands on a visible control once the pager is hidden.
                if (btn_play.getVisibility() == View.VISIBLE) {
                    btn_play.requestFocus();
                } else if (btn_pause.getVisibility() == View.VISIBLE) {
                    btn_pause.requestFocus();
                }

                lPager.setVisibility(View.GONE);

                threadHandler.removeCallbacks(runHideControls);
                // The auto-hide timer is restarted so the controls disappear after the usual delay
                // once the choice is made.
                threadHandler.postDelayed(runHideControls, Constants.DELAY_CONTROLS_SHOW);
            }
        }
    }

    /**
     * Reports the browsed channel; getIdChannel below reports the playing one, and the two differ
     * while the pager is browsing.
     */
    public int getIdChannelEpg() {
        return mChannelEpg.getId();
    }

    public String getNameChannelEpg() {
        return mChannelEpg.getName();
    }

    public int getIdChannel() {
        return mChannel.getId();
    }

    @Override
    public boolean getHasArchive() {
        return mChannelEpg.hasArchive();
    }
    @Override
    public boolean overPlayer() { return true; }

    @Override
    public void selectedEpgPosition(int position) {
        // Forwards the position to the guide fragment, if the adapter has one.
        EpgFragment epgFragment = (EpgFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_EPG);
        if (epgFragment != null) {
            epgFragment.selectedEpgPosition(position);
        }
    }


    @Override
    public void channelItemClick(int position) {
        // On TV a click plays the channel at once: today's guide is fetched with unknown bounds
        // around now, so loadEpg finds the current programme and changeChannel switches to it.
        // Elsewhere a click only browses, like a selection.
        if (App.isTv()) { ///обрабатываем только для ТВ
            lastFocus = btn_more;

            if (pager != null) {
                ChannelFragment channelFragment = (ChannelFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_CHANNEL);
                if (channelFragment != null) {
                    Channel c = channelFragment.getItem(position);
                    if (c != null) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
                        String date = simpleDateFormat.format(TimeHelper.getTime());
                        long curTime = TimeHelper.getTimeSeconds();
                        viewModel.fetchEpg(String.valueOf(c.getId()), date, curTime, 0, 0, "", true, false, false);
                    }
                }
            }
        } else {
            channelItemSelect(position);
        }
    }

    @Override
    protected void gotoChannel() {
        // loadChannels then picks the channel whose number was typed into enterNumber.
        viewModel.fetchChannels();
    }

    @Override
    protected void gotoChannelExt(int delta) {
        // loadChannelsExt then moves one channel from the playing one in the direction given by
        // delta.
        viewModel.fetchChannelsExt(delta);
    }

    @Override
    public void channelItemSelect(int position) {
        if (pager != null) {
            ChannelFragment channelFragment = (ChannelFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_CHANNEL);
            EpgFragment epgFragment = (EpgFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_EPG);
            if (channelFragment != null && epgFragment != null) {
                Channel c = channelFragment.getItem(position);
                if (c != null) {
                    // On the guide page the channel list is kept highlighted on the browsed
                    // channel; on the other pages the selected channel becomes the browsed one and
                    // its guide reloads around now, switching to the guide page on phones.
                    if(currentPage == Constants.NUM_DIALOG_EPG) {
                        channelFragment.selectPosition(mChannelEpg.getId());
                    } else {
                        mChannelEpg = c;

                        if (!App.isTv()) {
                            pager.setCurrentItem(Constants.NUM_DIALOG_EPG);
                        }

                        long curTime = TimeHelper.getTimeSeconds();
                        epgFragment.reload(mChannelEpg.getId(), curTime, false);
                    }
                }
            }
        }
    }


    @Override
    public void groupItemClick(int position) {
        if (pager != null) {
            // A click moves the channel list to the position getLinkedPosition returns for the
            // group and switches to the channel page; a negative index changes nothing.
            GroupFragment groupFragment = (GroupFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_GROUP);
            if (groupFragment != null) {
                Group g = groupFragment.getItem(position);
                if (g != null) {
                    ChannelFragment channelFragment = (ChannelFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_CHANNEL);
                    if (channelFragment != null) {
                        int index = channelFragment.getLinkedPosition(g.getId());
                        if (index >= 0) {
                            pager.setCurrentItem(Constants.NUM_DIALOG_CHANNEL);
                            channelFragment.setSelectedChannel(index);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void groupItemSelect(int position) {
        if (pager != null) {
            // Same lookup as groupItemClick, but the pager stays on the group page.
            GroupFragment groupFragment = (GroupFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_GROUP);
            if (groupFragment != null) {
                Group g = groupFragment.getItem(position);
                if (g != null) {
                    ChannelFragment channelFragment = (ChannelFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_CHANNEL);
                    if (channelFragment != null) {
                        int index = channelFragment.getLinkedPosition(g.getId());
                        if (index >= 0) {
                            channelFragment.setSelectedChannel(index);
                        }
                    }
                }
            }
        }
    }

    private void loadChannelInfoForJump(Channel c, int position){
        // The jump target becomes the browsed channel, so the fetched guide for today around now
        // leads through loadEpg to changeChannel, which makes it the playing channel.
        mChannelEpg = c;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
        String date = simpleDateFormat.format(TimeHelper.getTime());
        long curTime = TimeHelper.getTimeSeconds();
        viewModel.fetchEpg(String.valueOf(mChannelEpg.getId()), date, curTime, 0, 0, "", true, false, false);

        //отображаем номер канала
        mEnterNums.setText(String.valueOf(position));
        // The channel number stays shown until the next channel list response hides it.
        mEnterNums.setVisibility(View.VISIBLE);
        specHideControls();
    }


    /**
     * Numbers channels from 1 across all groups in response order: groups of 3 and 2 channels with
     * enterNumber 4 give the first channel of the second group. A number out of range plays
     * nothing.
     */
    @Override
    public void loadChannels(ChannelListResponse response) {

        Error error = response.getError();

        TimeHelper.setRealTime(response.getServerTime());
        if (error == null) {

            mEnterNums.setVisibility(View.GONE);

            try {
                int position = Integer.parseInt(enterNumber);
                int i = 1;

                for (Group g : response.getGroups()) {
                    for (Channel c : g.getChannels()) {
                        if (i == position){
                            //получили нужный канал
                            loadChannelInfoForJump(c, position);
                            return;
                        }
                        i++;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            } finally {
                enterNumber = "";
            }

        } else {
            App.showToast(App.getErrorMessage(context, error.getCode()));
        }

    }


    /**
     * Numbers channels from 1 in response order and wraps around. With channels A, B, C: B playing
     * and previous gives A (1), A playing and previous gives C (3), C playing and next gives A
     * (1).
     */
    @Override
    public void loadChannelsExt(ChannelListResponse response, int delta) {
        Error error = response.getError();

        TimeHelper.setRealTime(response.getServerTime());
        if (error == null) {

            mEnterNums.setVisibility(View.GONE);

            try {
                int position = 1;

                Channel last = null;
                Channel first = null;
                boolean find = false;

                for (Group g : response.getGroups()) {
                    for (Channel c : g.getChannels()) {

                        // For previous, the channel seen just before the playing one is chosen,
                        // numbered position - 1; when the playing channel is first, last is still
                        // null and the scan continues, so the loop ends on the last channel.
                        if (delta == Constants.DIRECTION_PREV && c.getId() == mChannel.getId()){
                            if (last != null){
                                loadChannelInfoForJump(last, position-1);
                                return;
                            }

                        } else if (delta == Constants.DIRECTION_NEXT && c.getId() == mChannel.getId()) {
                            // For next, the playing channel only raises find; the following
                            // iteration picks the channel after it.
                            find = true;

                         } else if (delta == Constants.DIRECTION_NEXT && find) {
                            loadChannelInfoForJump(c, position);
                            return;
                        }

                        if (first == null){
                            first = c;
                        }

                        last = c;
                        position++;
                    }
                }

                // Reached when no neighbour was chosen in the loop: previous wraps to the last
                // channel, whose number is the total count since position was already advanced
                // past it; next wraps to the first channel. A playing channel missing from the
                // list gives the same wrap.
                if (delta == Constants.DIRECTION_PREV) {
                    if (last != null) {
                        loadChannelInfoForJump(last, position-1);
                    }
                } else if (delta == Constants.DIRECTION_NEXT) {
                    if (first != null) {
                        loadChannelInfoForJump(first, 1);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            } finally {
                enterNumber = "";
            }

        } else {
            App.showToast(App.getErrorMessage(context, error.getCode()));
        }
    }



    @Override
    public void loadUrl(UrlResponse response, long curPosition) {
        long now = TimeHelper.getTimeSeconds();

        Error error = response.getError();

        TimeHelper.setRealTime(response.getServerTime());
        if (error == null) {
            String url = response.getUrl();
            //иначе передача защищенного канала, надо ввести пароль
            if (!url.equals(context.getString(R.string.error_protected_name))) {

                String[] arrayUrl = url.split(" ");

                String cache = "";

                // Tokens are space separated and the first is the stream; a token containing
                // ":http-caching" becomes the cache option with each colon turned into "--", e.g.
                // ":http-caching=1000" gives "--http-caching=1000".
                for (String str: arrayUrl) {
                    if (str.contains(":http-caching")) {
                        cache = str.replace(":", "--");
                    }
                }

                //вычисляем позицию воспроизведения
                if (mEpgStart == 0){
                    this.curPosition = 0;
                } else {
                    if (mLive) {
                        this.curPosition = ((int) (now - mEpgStart))*1000;
                    } else {
                        if (curPosition < 0) {
                            this.curPosition =  ((int) (mEpgEnd - mEpgStart + curPosition/1000))*1000;
                        } else if (curPosition > 0){
                            this.curPosition = (int) curPosition;
                        } else {
                            this.curPosition = 0;
                        }
                    }
                }

                // The start marker is reset to the same offset as the position, as changeChannel
                // does.
                this.curPositionStart = this.curPosition;
                this.curPositionPeriod = 0;

                selectVideo(arrayUrl[0], cache);
            } else {
                App.clearProtected();

                App.showToast(context.getString(R.string.error_protected_title));
            }
        } else { //ощибка получения
            App.showToast(App.getErrorMessage(context, error.getCode()));
        }
    }

    private void getUrl(long curPosition) {
        long startEpg = mEpgStart;
        long now = TimeHelper.getTimeSeconds();

        if (curPosition < now && curPosition != 0){
            mLive = false;
        }

        // With a nonzero offset, live mode jumps to now with offset 0, while archive mode turns
        // the offset into an absolute second: start 1000 and offset 300,000 give 1300.
        if (curPosition != 0) {
            if (mLive) {
                startEpg = now;
                curPosition = 0;
            } else {
                startEpg = mEpgStart + curPosition/1000;
            }
        }

        // A negative offset may fall into an earlier programme, so the guide for that second's day
        // is fetched with justPosition true; loadEpg finds the programme containing it and
        // changeChannel computes the offset inside it.
        if (curPosition < 0) { //отрицательное смещение, надо обновить EPG для нового времени
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
            String date = simpleDateFormat.format(startEpg*1000);
            viewModel.fetchEpg(String.valueOf(mChannel.getId()), date, startEpg, 0, 0, "", false, false,true);

        } else {
            // A start in the future is refused, and so is a recorded start within the stream delay
            // of now.
            if (now < startEpg || (!mLive && now < startEpg + StreamUtil.getDelay())){
                App.showToast(getString(R.string.show_is_not_recorded));
            } else {
                //получить ссылку

                //проверяем на защиту родителя
                String code = App.getPrefs().getString(Constants.PREFERENCE_KEY_PROTECTED_CODE, "");

                // An empty start asks for the live stream; otherwise the absolute start second is
                // sent.
                String startEpgString = mLive? "": String.valueOf(startEpg);

                // A protected channel without a saved code opens a dialog: a non-empty entry is
                // saved to preferences and used for the request, an empty one only closes the
                // dialog, and cancel leaves the player.
                if (TextUtils.isEmpty(code) && mChannel.isProtected()) { //код не задан
                    //окошко для ввода кода родителя
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, App.isTv() ? R.style.AlertDialogDarkStyle : R.style.AlertDialogLightStyle);

                    @SuppressLint("InflateParams") View layout = View.inflate(context, R.layout.change_settings_protected_dialog, null);
                    builder.setView(layout);
                    builder.setTitle(getString(R.string.parent_code));

                    final EditText pass = layout.findViewById(R.id.ch_password);
                    // Copied into a final local so the button lambda can use the offset.
                    final long position = curPosition;

                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();

                        String codePassword = pass.getText().toString();
                        if (TextUtils.isEmpty(codePassword)){
                            return;
                        } else {
                            SharedPreferences.Editor editor = App.getPrefs().edit();
                            editor.putString(Constants.PREFERENCE_KEY_PROTECTED_CODE, codePassword);
                            editor.apply();
                            viewModel.fetchUrl(String.valueOf(mChannel.getId()), startEpgString, codePassword, position);
                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                        onBackPressed();
                    });
                    builder.create().show();
                } else {
                    // Unprotected channels are requested with an empty code even when one is
                    // saved.
                    code = !mChannel.isProtected() ? "" : code;
                    viewModel.fetchUrl(String.valueOf(mChannel.getId()), startEpgString, code, curPosition);
                }
            }
        }
    }

    @Override
    public void setFavorite(BaseResponse response) {
        // A successful change is followed by a full favorites fetch, so the icon and slot are
        // rebuilt from the server's list rather than changed locally. A null response does
        // nothing.
        if (response != null){

            Error error = response.getError();

            TimeHelper.setRealTime(response.getServerTime());
            if (error == null){
                viewModel.fetchFavorites();

            } else {
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void loadFavorites(FavoriteResponse response) {
        // The icon is reset first, so it stays unfilled when the response is null or an error.
        btn_favorite.setImageResource(R.drawable.ic_favorite_border_white_24dp);

        if (response != null) {

            Error error = response.getError();

            TimeHelper.setRealTime(response.getServerTime());
            if (error == null){
                App.setFavoriteChannels(response);

                updateFavorite();


            } else {
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    /**
     * Searches the app-wide favorites map, keyed by channel id with the slot as value, for the
     * playing channel; the slot found is what mediaFavorite sends back when removing.
     */
    private void updateFavorite() {
        btn_favorite.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        isFavorite = false;
        positionFavorite = 0;

        for (Map.Entry<Integer, Integer> entry : App.getFavoriteChannels().entrySet()) {
            if (entry.getKey() == mChannel.getId()) {
                btn_favorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                isFavorite = true;
                positionFavorite = entry.getValue();
                break;
            }
        }
    }

    @Override
    public void error(Throwable e) {
        // Shows the throwable's message; error() below shows the generic error text.
        App.showToast(e.getMessage());
    }

    @Override
    public void error() {
        App.showToast(getString(R.string.error));
    }

    //полученение url поток и трансляции воспроизведение
    @Override
    public void selectVideo(String url, String cache) {
        //запустить воспроизведение
        flagStartPlay = true;

        // flagStartPlay is set first to mark that playback was started; the player is then built
        // for the URL, the button switched to pause, and playback started if a player exists.
        installVideo(url);

        changePlayToPause(true);

        if (player != null) {
            player.setPlayWhenReady(true); //start play
            updateVideoSurfaces();
        }

    }

    @Override
    protected void mediaNext() {
        //none
    }

    @Override
    protected void mediaPrev() {
        //none
    }


    @Override
    protected void mediaPlay() {
        // Resuming asks for a fresh URL at the current offset in a known programme, or at 0 (live)
        // when there is no guide window.
        setTime(this.mEpgStart > 0? this.curPosition: 0);
    }


    @Override
    protected void setTime(long position) {
        // Every seek goes through getUrl, so a seek always requests a new URL rather than seeking
        // inside the current stream.
        getUrl(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is attached and its store set up before the fetches below, which report
        // back to this activity.
        viewModel = new PlayerChannelActivityViewModel();
        viewModel.attach(this);

        viewModel.initStore();

        //инициализация виджета время воспроизведения
        installWidget();

        // A saved state restores the channel, offset and window; otherwise the intent extras
        // supply the channel and an optional window, and favorites and the size setting are loaded
        // for it.
        if (savedInstanceState != null) {

            mChannel = savedInstanceState.getParcelable("savedChannel");
            curPosition = savedInstanceState.getInt("savedPosition");
            timeDuration = savedInstanceState.getInt("savedTimeDuration");
            flagStartPlay = savedInstanceState.getBoolean("savedFlagStartPlay");

            mEpgStart = savedInstanceState.getLong("savedEpgStart");
            mEpgEnd = savedInstanceState.getLong("savedEpgEnd");
            mEpgProgname = savedInstanceState.getString("savedProgname");
            mLive = savedInstanceState.getBoolean("savedLive");

            flagSavingInstanceState = false;

        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                mChannel = extras.getParcelable(Constants.EXTRA_CHANNEL);

                mEpgStart = extras.getLong(Constants.EXTRA_EPG_START, 0);
                mEpgEnd = extras.getLong(Constants.EXTRA_EPG_END, 0);
                mEpgProgname = extras.getString(Constants.EXTRA_EPG_PROGNAME, "");

                if (App.getFavoriteChannels() == null) {
                    viewModel.fetchFavorites();
                } else {
                    updateFavorite();
                }

                mCurrentSize = App.getSizeChannel(mChannel.getId());
            }
        }

        // Browsing starts on the playing channel, and the protection flag is set for it.
        mChannelEpg = mChannel;
        App.setProtected(mChannel.isProtected());

        // A missing bound means the programme is unknown, so today's guide is searched around now
        // with the known bounds kept; a full window is played at once from the current offset.
        if (mEpgStart == 0 || mEpgEnd == 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
            String date = simpleDateFormat.format(TimeHelper.getTime());
            long curTime = TimeHelper.getTimeSeconds();
            viewModel.fetchEpg(String.valueOf(mChannel.getId()), date, curTime, mEpgStart, mEpgEnd, mEpgProgname, true, false, false);
        } else {
            timeDuration = ((int) (mEpgEnd - mEpgStart)) * 1000;
            getUrl(curPosition);
        }

        initializationButtons();

        pagerAdapter = new PlayerPageAdapter(getSupportFragmentManager(), this.context);

        // Tapping the pager area closes it and drops any browsed channel.
        lPager.setOnClickListener(v -> {
            lPager.setVisibility(View.GONE);
            mChannelEpg = mChannel;
        });

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page highlights the browsed channel; the guide page selects the current
                // time shifted by the time zone seconds on today's guide.
                currentPage = position;

                if (pager.getCurrentItem() == Constants.NUM_DIALOG_GROUP) {
                    GroupFragment groupFragment = (GroupFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_GROUP);
                    if (groupFragment != null) {
                        groupFragment.selectPosition(mChannelEpg.getId());
                    }

                } else if (pager.getCurrentItem() == Constants.NUM_DIALOG_CHANNEL) {
                    ChannelFragment channelFragment = (ChannelFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_CHANNEL);
                    if (channelFragment != null) {
                        channelFragment.selectPosition(mChannelEpg.getId());
                    }

                } else if (pager.getCurrentItem() == Constants.NUM_DIALOG_EPG) {
                    long time = TimeHelper.getTimeSeconds() + TimeHelper.getTimeZoneSeconds();

                    EpgFragment epgFragment = (EpgFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_EPG);
                    if (epgFragment != null) {
                        epgFragment.selectPosition(time, new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale()).format(TimeHelper.getTime()), true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // When the pager is hidden, playback is marked as started.
        if (lPager != null){
            if (lPager.getVisibility() != View.VISIBLE) {
                flagStartPlay = true;
            }
        }

    }

    @Override
    protected void mediaFavorite() {
        // Removing sends the stored slot with channel 0; adding sends the next slot with the
        // channel id, e.g. 5 favorites give slot 6. setFavorite then refetches the list.
        if (isFavorite){
            viewModel.setFavorite(String.valueOf(positionFavorite), String.valueOf(0));
        } else {
            viewModel.setFavorite(String.valueOf(App.getFavoriteChannels().size() + 1), String.valueOf(mChannel.getId()));
        }
    }

    @Override
    protected void mediaMore() {
        // The auto-hide timer is stopped so the controls stay while the pager is open.
        threadHandler.removeCallbacks(runHideControls);

        // Opening the pager resets browsing to the playing channel and scrolls the group and
        // channel lists to it.
        mChannelEpg = mChannel;

        lPager.setVisibility(View.VISIBLE);

        pager.setCurrentItem(Constants.NUM_DIALOG_EPG);

        GroupFragment groupFragment = (GroupFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_GROUP);
        if (groupFragment != null) {
            groupFragment.scrollToPosition(mChannel.getId());
        }

        ChannelFragment channelFragment = (ChannelFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_CHANNEL);
        if (channelFragment != null) {
            channelFragment.scrollToPosition(mChannel.getId());
        }

        // The guide opens at the playing moment, shifted by the time zone: start 1000, offset
        // 300,000 ms and 7200 zone seconds give 8500. Without a window the current time is used.
        long startEpg = this.mEpgStart > 0? this.mEpgStart + this.curPosition/1000 + TimeHelper.getTimeZoneSeconds(): TimeHelper.getTimeSeconds();
        EpgFragment epgFragment = (EpgFragment) pagerAdapter.getItem(Constants.NUM_DIALOG_EPG);
        if (epgFragment != null) {
            epgFragment.reload(mChannel.getId(), startEpg, true);
        }
    }


    @Override
    @SuppressLint("SetTextI18n")
    public void setTimeWidget(){
        String text;

        // The duration label and seek bar maximum change only for a known length, so a 0 duration
        // keeps the previous ones.
        if (this.timeDuration > 0) {
            text = TimeHelper.millisecondsToString(timeDuration);
            txt_td.setText(text);

            seekBar.setMax(timeDuration);

        }

        long curTime = TimeHelper.getTimeSeconds();

        // Live when the played second is within the stream delay of now: start 1000 plus 500
        // seconds gives 1500, and with now 1510 and a delay of 30, 1500 >= 1480 shows Live;
        // otherwise R. No badge without a window.
        String liveString = this.mEpgStart <= 0 ? "" : this.mEpgStart + this.curPosition/1000 >= curTime - StreamUtil.getDelay() ? "<font color=#FF9600>Live</font>" : "<font color=#D10101>R</font>";

        String durationEpg = this.mEpgStart <= 0 ? "" : String.format("<font color=#B5B5B5>%s</font>&nbsp;&nbsp;&nbsp;", TimeHelper.convertToTime(this.mEpgStart));

        String channelEpgString = !TextUtils.isEmpty(mChannel.getName()) ? String.format("<font color=#FFFFFF>%s</font>&nbsp;&nbsp;&nbsp;", mChannel.getName()) : "";
        String progName = !TextUtils.isEmpty(this.mEpgProgname) ? this.mEpgProgname : "";

        // The title is built as HTML from channel name, programme start time, badge and programme
        // name, each part empty when its value is missing.
        text = String.format("%s%s%s&nbsp;&nbsp;&nbsp;%s", channelEpgString, durationEpg, liveString, progName);
        txt_title.setText(Html.fromHtml(text));

        // CURRENT TIME
        text = TimeHelper.millisecondsToString(curPosition);
        txt_ct.setText(text);

        // CLOCK TIME
        txt_now.setText(TimeHelper.convertToTime(curTime));

        // SEEKBAR
        seekBar.setProgress(curPosition);
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The player is stopped while saving, and onCreate rebuilds playback from the saved
        // fields.
        super.onSaveInstanceState(outState);

        if (player != null) {
            player.stop();
        }

        // The saved keys match the ones onCreate reads when savedInstanceState is not null.
        flagSavingInstanceState= true;

        outState.putInt("savedPosition", this.curPosition);
        outState.putInt("savedTimeDuration", this.timeDuration);
        outState.putBoolean("savedFlagStartPlay", this.flagStartPlay);

        outState.putParcelable("savedChannel", this.mChannel);
        outState.putInt("savedIdChannel", this.mChannel.getId());
        outState.putString("savedName", this.mChannel.getName());
        outState.putBoolean("savedHasArchive", this.mChannel.hasArchive());
        outState.putBoolean("savedProtectedParent", this.mChannel.isProtected());

        outState.putLong("savedEpgStart", this.mEpgStart);
        outState.putLong("savedEpgEnd", this.mEpgEnd);
        outState.putString("savedProgname", this.mEpgProgname);
        outState.putBoolean("savedLive", this.mLive);
    }

    @Override
    protected void updateSeekbar() {
        // Once the offset reaches the programme length with a known end, playback has crossed into
        // the next programme. The offset restarts at 0 and the guide is fetched with timeStart at
        // the old end and reloadEpg true, so loadEpg finds the next programme and changeChannel
        // only refreshes labels and duration.
        if (curPosition >= timeDuration && this.mEpgEnd != 0) {
            //запрос следующего эпг
            this.curPosition = 0;
            // The start marker becomes the negated player position, so the new programme's
            // progress is counted from this point of the running stream.
            curPositionStart = ((int) player.getCurrentPosition())* -1;
            curPositionPeriod = 0;

            // The day of the end time is taken after subtracting the time zone seconds, and that
            // day's guide is requested.
            long startEpg = mEpgEnd - TimeHelper.getTimeZoneSeconds();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_PATTERN, App.getCurrentLocale());
            String date = simpleDateFormat.format(startEpg*1000);
            viewModel.fetchEpg(String.valueOf(mChannel.getId()), date, mEpgEnd, 0, 0, "", false, true, false);
        } else {
            super.updateSeekbar();
        }
    }

    @Override
    protected void mediaSize(){
        super.mediaSize();
        // The size setting is remembered for this channel and restored by changeChannel or
        // onCreate when the channel plays again.
        App.setSizeChannel(mChannel.getId(), this.mCurrentSize);
    }
}
