package tv.zalvevan.iptv.activity.tv;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.view.HackySearchSupportFragment;

public class SearchActivity extends FragmentActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();
    private HackySearchSupportFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_tv);

        // Looked up once, after the layout is inflated. onActivityResult relies on it being
        // non-null.
        mFragment = (HackySearchSupportFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the search's request code with RESULT_OK is forwarded. The result intent is handed
        // to the fragment with true as the second argument.
        if (requestCode == Constants.REQUEST_CODE_ASK_SEARCH && resultCode == RESULT_OK) {
            mFragment.setSearchQuery(data, true);
        }
    }
}
