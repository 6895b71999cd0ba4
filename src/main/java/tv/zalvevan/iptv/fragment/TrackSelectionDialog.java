/*
 * The static factory hands the selector and the dismiss listener over through fields rather than
 * arguments. onCreateDialog then picks the first audio renderer that has tracks and hands it to
 * ExoPlayer's TrackSelectionDialogBuilder, or else builds a plain notice dialog. A dialog rebuilt
 * by the fragment manager starts with both fields null and so shows the notice.
 */
package tv.zalvevan.iptv.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

/**
 * Lists the audio tracks of the player; the choice is applied to the track selector as a selection
 * override. Without a selector or before the tracks are known, only a notice is shown.
 */
public class TrackSelectionDialog extends DialogFragment {

    /**
     * Null is allowed and leads to the notice dialog.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;

    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector,
                                                              DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence title = getString(com.google.android.exoplayer2.ui.R.string.exo_track_selection_title_audio);
        // Mapped track info stays null until the player has prepared tracks.
        MappingTrackSelector.MappedTrackInfo info =
                trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (info != null) {
            for (int i = 0; i < info.getRendererCount(); i++) {
                // Only the first audio renderer with at least one track group is offered; later
                // audio renderers are not listed.
                if (info.getRendererType(i) == C.TRACK_TYPE_AUDIO && info.getTrackGroups(i).length > 0) {
                    return new TrackSelectionDialogBuilder(requireContext(), title, trackSelector, i).build();
                }
            }
        }
        // The OK button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(com.google.android.exoplayer2.ui.R.string.exo_track_selection_none)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the framework's own dismiss handling, for both dialog kinds.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
