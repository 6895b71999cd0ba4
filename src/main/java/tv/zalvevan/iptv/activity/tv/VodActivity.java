package tv.zalvevan.iptv.activity.tv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.fragment.tv.VodFragment;

/**
 * Hosts the TV VOD grid. VodFragment reads the "type" and "lang" extras from this activity's
 * intent.
 */
public class VodActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_tv);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_fragment, new VodFragment())
                    .commit();
        }
    }
}
