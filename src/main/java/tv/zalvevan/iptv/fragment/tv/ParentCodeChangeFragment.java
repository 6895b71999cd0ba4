/*
 * Dialog for changing the parent code, with fields for the old code, the new code and its
 * confirmation. onAttach casts the host context to SettingsTvListener, and the positive button
 * passes the three texts to changeParentCode. onStart sizes the dialog window to a width capped at
 * 400 dp and at 85% of the screen width, with its height wrapping the content.
 */
package tv.zalvevan.iptv.fragment.tv;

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

import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.callback.SettingsTvListener;
import tv.zalvevan.iptv.helper.UtilHelper;

public class ParentCodeChangeFragment extends DialogFragment {
    private SettingsTvListener listener;

    @Override
    public void onStart() {
        super.onStart();

        // Skips the sizing when the fragment has no dialog to lay out.
        if (getDialog() == null) return;
        //noinspection ConstantConditions
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(getDialog().getWindow().getAttributes());

        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1280 px wide screen at density 2 gives 400 dp = 800 px and 85% = 1088 px. The
        // smaller value, 800 px, wins, and the next line caps it at 400 dp again.
        int border = Math.min(UtilHelper.dpToPx(400), (int) (metrics.widthPixels * 0.85));
        int width = (int) Math.min(border, UtilHelper.MeasureUnits.DP.toPx(400.0F));
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogLayout = View.inflate(getActivity(), R.layout.change_settings_new_protected_layout, null);

        EditText newPassword = dialogLayout.findViewById(R.id.ch_new_password);
        EditText oldPassword = dialogLayout.findViewById(R.id.ch_old_password);
        EditText confirmPassword = dialogLayout.findViewById(R.id.ch_confirm_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDarkStyle);

        builder.setTitle(getString(R.string.parent_code));

        // The listener gets old, new and confirm in that order.
        builder.setPositiveButton(getString(R.string.parent_code_change_alt), (dialog, which) -> listener.changeParentCode(oldPassword.getText().toString(), newPassword.getText().toString(), confirmPassword.getText().toString()));
        // Cancel only dismisses the dialog; the listener is not called.
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());

        builder.setView(dialogLayout);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement SettingsTvListener fails here with a message naming the
        // host, instead of failing later at the first click.
        try {
            listener = (SettingsTvListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SettingsTvListener");
        }
    }
}
