/*
 * TV home screen built from its layout. Back must be pressed twice within 2 seconds to exit; the
 * first press only shows a hint.
 */
package tv.zalvevan.iptv.activity.tv;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;

public class MainActivity extends FragmentActivity {
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tv);
    }

    @Override
    public void onBackPressed() {
        onBackPressedTwice();
    }

    /**
     * The first press sets the flag and shows a toast; a second press while the flag is set calls
     * finishAffinity, which finishes every activity below this one in the task.
     */
    public void onBackPressedTwice() {
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        App.showToast(getString(R.string.label_double_click_back));

        // After 2000 ms the flag resets, so a later press counts as a first press again.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce=false, 2000);
    }
}
