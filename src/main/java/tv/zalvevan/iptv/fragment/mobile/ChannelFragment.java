/*
 * Shows the channel list in a RecyclerView and keeps it scrolled to, and highlighting, the
 * player's current channel. init must be called with a PlayerChannelActivity before the view is
 * created, because it builds the view model, layout manager and adapter that onCreateView
 * attaches. Each onResume asks the view model to fetch channels. The result arrives in
 * loadChannels, which records the server time, fills the adapter and scrolls to the activity's
 * current channel id, or shows an error toast.
 */
package tv.zalvevan.iptv.fragment.mobile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.PlayerChannelActivity;
import tv.zalvevan.iptv.adapter.ChannelRecyclerAdapter;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.viewmodel.ChannelFragmentView;
import tv.zalvevan.iptv.api.viewmodel.ChannelFragmentViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.view.HackyLinearLayoutManager;

public class ChannelFragment extends BaseFragment<ChannelFragmentViewModel> implements ChannelFragmentView
{
    private static final String     TAG = ChannelFragment.class.getSimpleName();
    private PlayerChannelActivity   context;

    private LinearLayoutManager     mLinearLayoutManager;
    private ChannelRecyclerAdapter  mAdapter;

    private View                    view;
    private RecyclerView            mList;

    public void init(Context context)
    {
        // The cast throws ClassCastException if the host is not a PlayerChannelActivity.
        this.context = (PlayerChannelActivity) context;
        this.viewModel = new ChannelFragmentViewModel();
        this.viewModel.attach(this);
        this.mLinearLayoutManager = new HackyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        this.mAdapter = new ChannelRecyclerAdapter(context);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (viewModel != null)
            viewModel.fetchChannels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_channel, container, false);
        mList = view.findViewById(R.id.list);
        mList.setLayoutManager(mLinearLayoutManager);
        mList.setAdapter(mAdapter);
        return view;
    }

    public void loadChannels(ChannelListResponse result)
    {
        // A response that arrives before onCreateView has no list to fill, so it is dropped.
        if (view == null || result == null)
            return;

        tv.zalvevan.iptv.api.entities.Error error = result.getError();

        // Server time is recorded before the error check, so it is updated even when the response
        // carries an error.
        TimeHelper.setRealTime(result.getServerTime());

        if (error == null)
        {
            mAdapter.setData(result.getGroups());
            mAdapter.notifyDataSetChanged();
            scrollToPosition(context.getIdChannel());
        }
        else
        {
            App.showToast(App.getErrorMessage(context, error.getCode()));
        }
    }

    public Channel getItem(int position)
    {
        return mAdapter.getItem(position);
    }

    public int getLinkedPosition(long channelId)
    {
        return mAdapter.getLinkedPosition(channelId);
    }

    /**
     * Puts the given row at the top of the list without changing the adapter's selection.
     */
    public void setSelectedChannel(int position)
    {
        mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    public void scrollToPosition(int idChannel)
    {
        if(mAdapter == null)
            return;

        // считаем в цикле позицию по id
        int prevPosition = 0; // берем из начала позицию
        // This is a linear search by id. If nothing matches, prevPosition stays 0, so an unknown
        // id scrolls to the first row; for example, id 42 found at index 3 gives 3.
        for (int i = 0; i < mAdapter.getItemCount(); i++)
        {
            if (mAdapter.getItem(i).getId() == idChannel)
            {
                prevPosition = i;
                break;
            }
        }

if (mLinearLayoutManager !=null)
        mLinearLayoutManager.scrollToPositionWithOffset(prevPosition, 0);
    }

    /**
     * Works like scrollToPosition, but also marks the found row as selected in the adapter and
     * redraws the whole list. An unknown id selects row 0.
     */
    public void selectPosition(int idChannel)
    {
        if(mAdapter == null)
            return;

        // считаем в цикле позицию по id
        int prevPosition = 0; // берем из начала позицию
        for (int i = 0; i < mAdapter.getItemCount(); i++)
        {
            if (mAdapter.getItem(i).getId() == idChannel)
            {
                prevPosition = i;
                break;
            }
        }

        mAdapter.setSelected(prevPosition);
        mAdapter.notifyDataSetChanged();

        if (mLinearLayoutManager !=null)
            mLinearLayoutManager.scrollToPositionWithOffset(prevPosition, 0);
    }
}
