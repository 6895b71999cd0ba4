/*
 * Dialog with old, new and confirmation fields for the parent code; the positive button passes the
 * three typed strings to the host activity, which must implement SettingsListener. onStart sizes
 * the window once the framework has created it.
 */
package tv.zalvevan.iptv.fragment.mobile;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.callback.SettingsListener;
import tv.zalvevan.iptv.helper.UtilHelper;

public class ParentCodeChangeFragment extends DialogFragment {

    private SettingsListener listener;

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null when the fragment is shown without a dialog, and then the window
        // is left untouched.
        if (getDialog() == null) return;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        // The width is the smaller of 400 dp and 85% of the screen width. If 400 dp came to 1050
        // px on a 1080 px screen, 85% gives 918 px, which wins. On TV the result is capped at 400
        // dp once more via MeasureUnits.
        int minWidth = Math.min(UtilHelper.dpToPx(400),
                (int)(displayWidth * 0.85));

        int dialogWidth = App.isTv() ? (int)Math.min(minWidth, UtilHelper.MeasureUnits.DP.toPx(400f)) : minWidth;

        getDialog().getWindow().setLayout(dialogWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = View.inflate(getActivity(), R.layout.change_settings_new_protected_layout, null);

        final EditText newPassword = view.findViewById(R.id.ch_new_password);
        final EditText oldPassword = view.findViewById(R.id.ch_old_password);
        final EditText confirmPassword = view.findViewById(R.id.ch_confirm_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                App.isTv() ? R.style.AlertDialogDarkStyle : R.style.AlertDialogLightStyle);

        builder.setTitle(getString(R.string.parent_code));

        builder.setPositiveButton(getString(R.string.parent_code_change_alt), (dialog, which) -> {
            // The strings go to the listener as typed, in the order old, new, confirm.
            listener.changeParentCode(oldPassword.getText().toString(), newPassword.getText().toString(),
                    confirmPassword.getText().toString());
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time with a readable message when the host is not a SettingsListener.
        try{
            listener = (SettingsListener) context;
        }catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SettingsListener");
        }
    }
}
