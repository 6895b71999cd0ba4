package tv.zalvevan.iptv.activity.tv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.fragment.tv.ErrorFragment;
import tv.zalvevan.iptv.fragment.tv.SpinnerFragment;

/**
 * Shows a spinner for 3 seconds, then fills in the error fragment.
 */
public class BrowseErrorActivity extends Activity {
    private static final String TAG = BrowseErrorActivity.class.getSimpleName();
    private SpinnerFragment mSpinnerFragment;
    private ErrorFragment mErrorFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod_tv);

        testError();
    }


    private void testError() {
        // Add the error fragment; its content is set after the delay.
        mErrorFragment = new ErrorFragment();
        getFragmentManager().beginTransaction().add(R.id.video_fragment, mErrorFragment).commit();

        // Show a spinner on top until the delay has passed.
        mSpinnerFragment = new SpinnerFragment();
        // Added after the error fragment in the same container, so it draws on top of it.
        getFragmentManager().beginTransaction().add(R.id.video_fragment, mSpinnerFragment).commit();

        // Runs DELAY_ERROR_SHOW ms later on the Handler's thread, here the main thread. The
        // user may have left by then: a destroyed screen is skipped, a stopped one still updates.
        new Handler().postDelayed(() -> {
            if (isDestroyed()) return;
            // Remove spinner fragment
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();

            // Update error fragment
            mErrorFragment.setErrorContent();
        }, Constants.DELAY_ERROR_SHOW);
    }
}
