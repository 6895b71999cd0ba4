/*
 * A TV groups screen whose content comes entirely from the activity_groups_tv layout; the activity
 * adds nothing else.
 */
package tv.zalvevan.iptv.activity.tv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import tv.zalvevan.iptv.R;

public class GroupsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_tv);
    }
}
