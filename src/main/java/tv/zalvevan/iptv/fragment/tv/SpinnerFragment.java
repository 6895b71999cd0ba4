/*
 * Supplies a fragment whose entire view is a ProgressBar built in code, for display while content
 * loads.
 */
package tv.zalvevan.iptv.fragment.tv;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import tv.zalvevan.iptv.Constants;

public class SpinnerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(container.getContext());
        // Only a FrameLayout parent gets the fixed SPINNER_WIDTH by SPINNER_HEIGHT size, centered;
        // under any other container the bar keeps default layout params.
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Constants.SPINNER_WIDTH, Constants.SPINNER_HEIGHT, Gravity.CENTER);
            progressBar.setLayoutParams(layoutParams);
        }
        return progressBar;
    }
}
