package tv.zalvevan.iptv.presenter;

import android.app.Activity;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;

/**
 * Sets the leanback background of an activity after a short delay. A newer request replaces one
 * still waiting.
 */
public class PicassoBackgroundManager {
    private static final int BACKGROUND_UPDATE_DELAY = 300;

    private final Activity activity;
    private final BackgroundManager backgroundManager;
    private final Handler handler = new Handler();
    private Runnable pending;

    public PicassoBackgroundManager(Activity activity) {
        this.activity = activity;
        backgroundManager = BackgroundManager.getInstance(activity);
        // A second manager in the same activity reuses the window the first one attached.
        if (!backgroundManager.isAttached())
            backgroundManager.attach(activity.getWindow());
    }

    public void updateBackgroundWithDelay(int resId) {
        if (pending != null) handler.removeCallbacks(pending);
        // The activity may be gone by then (back pressed within the delay): its manager is detached.
        pending = () -> {
            if (backgroundManager.isAttached())
                backgroundManager.setDrawable(ContextCompat.getDrawable(activity, resId));
        };
        handler.postDelayed(pending, BACKGROUND_UPDATE_DELAY);
    }
}
