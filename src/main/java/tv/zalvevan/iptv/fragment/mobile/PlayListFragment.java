/*
 * Dialog that lists the playlist names passed in its arguments; the host activity must implement
 * SelectedVideoListener, and the list adapter receives it when the fragment attaches.
 */
package tv.zalvevan.iptv.fragment.mobile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.adapter.PlaylistRecyclerAdapter;
import tv.zalvevan.iptv.callback.SelectedVideoListener;

public class PlayListFragment extends DialogFragment {

    private FragmentActivity current;
    private SelectedVideoListener listener;
    private PlaylistRecyclerAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast is unchecked, so a host without SelectedVideoListener throws
        // ClassCastException here. The adapter is rebuilt on each attach and filled later in
        // onCreateDialog.
        this.listener = (SelectedVideoListener) context;
        this.adapter = new PlaylistRecyclerAdapter(this.listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        current = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(current);

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_playlist, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<String> playlistArray = bundle.getStringArrayList(Constants.EXTRA_PLAYLIST_NAMES);
            // Without arguments, or without a list under EXTRA_PLAYLIST_NAMES, the adapter keeps
            // whatever data it already had.
            if (playlistArray != null) adapter.setData(playlistArray);
        }
        recyclerView = view.findViewById(R.id.idRecyclerView);
        recyclerView.setAdapter(adapter);

        builder.setView(view);
        final Dialog dialog = builder.create();
        // The window gets no title and a transparent background, so only the inflated layout
        // shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
