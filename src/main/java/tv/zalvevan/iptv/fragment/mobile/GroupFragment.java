/*
 * Shows the channel groups returned by the view model in a vertical list, and can scroll to or
 * highlight the group that holds a given channel id. init must run before onCreateView, which
 * wires in the adapter and layout manager made there. Each onResume asks the view model for the
 * channel list again, and the answer arrives in loadChannels.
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
import tv.zalvevan.iptv.adapter.GroupRecyclerAdapter;
import tv.zalvevan.iptv.api.entities.Channel;
import tv.zalvevan.iptv.api.entities.ChannelListResponse;
import tv.zalvevan.iptv.api.entities.Group;
import tv.zalvevan.iptv.api.viewmodel.GroupFragmentView;
import tv.zalvevan.iptv.api.viewmodel.GroupFragmentViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;
import tv.zalvevan.iptv.view.HackyLinearLayoutManager;

public class GroupFragment extends BaseFragment<GroupFragmentViewModel> implements GroupFragmentView {

    private final static String TAG = GroupFragment.class.getSimpleName();
    private PlayerChannelActivity context;
    private GroupRecyclerAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mList;
    private View view;

    public GroupFragment() {}

    public void init(Context context) {
        this.context = (PlayerChannelActivity) context;
        this.viewModel = new GroupFragmentViewModel();
        this.viewModel.attach(this);
        this.mLinearLayoutManager = new HackyLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        this.mAdapter = new GroupRecyclerAdapter(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Channels are fetched again on each resume, so the groups follow the server every time
        // the fragment comes back.
        this.viewModel.fetchChannels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group, container, false);
        mList = view.findViewById(R.id.list);
        mList.setLayoutManager(mLinearLayoutManager);
        mList.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void loadChannels(ChannelListResponse response) {
        // A response that arrives before onCreateView has set view is dropped.
        if (view == null) {
            return;
        }
        if (response != null) {
            tv.zalvevan.iptv.api.entities.Error error = response.getError();
            // Server time is stored before the error check, as EpgFragment also does.
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                mAdapter.setData(response.getGroups());
                mAdapter.notifyDataSetChanged();
            } else {
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }

    }

    /**
     * Has no null check, so calling it before init throws because the adapter does not exist yet.
     */
    public Group getItem(int position) {
        return mAdapter.getItem(position);
    }

    /**
     * Scrolls to the index of the group holding channelId. The inner break only ends the scan of
     * that group, so if the channel sits in several groups the last one wins, and 0 is used when
     * no group has it.
     */
    public void scrollToPosition(int channelId) {
        if (mAdapter != null) {
            int lastPosition = 0;
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                Group group = mAdapter.getItem(i);
                for (int j = 0; j < group.getChannels().size(); j++) {
                    Channel channel = group.getChannels().get(j);
                    if (channel.getId() == channelId) {
                        lastPosition = i;
                        break;
                    }
                }
            }
            if (mLinearLayoutManager != null) {
                mLinearLayoutManager.scrollToPositionWithOffset(lastPosition, 0);
            }
        }
    }

    /**
     * Runs the same search as scrollToPosition, then marks that group selected and redraws before
     * scrolling; with the channel in groups 1 and 3, group 3 gets the highlight.
     */
    public void selectPosition(int channelId) {
        if (mAdapter != null) {
            int lastPosition = 0;
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                Group group = mAdapter.getItem(i);
                for (int j = 0; j < group.getChannels().size(); j++) {
                    Channel channel = group.getChannels().get(j);
                    if (channel.getId() == channelId) {
                        lastPosition = i;
                        break;
                    }
                }
            }
            mAdapter.setSelected(lastPosition);
            mAdapter.notifyDataSetChanged();
            if (mLinearLayoutManager != null) {
                mLinearLayoutManager.scrollToPositionWithOffset(lastPosition, 0);
            }
        }
    }
}
