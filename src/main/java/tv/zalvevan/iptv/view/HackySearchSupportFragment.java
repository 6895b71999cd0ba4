package tv.zalvevan.iptv.view;

import android.os.Bundle;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.app.SearchSupportFragment;

import tv.zalvevan.iptv.Constants;

/**
 * SearchSupportFragment that can move the focus to the results, which leanback keeps private,
 * and that runs voice input through the activity, so the result comes back to
 * SearchActivity.onActivityResult under Constants.REQUEST_CODE_ASK_SEARCH.
 */
public class HackySearchSupportFragment extends SearchSupportFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started from the activity, not the fragment, so the request code reaches the activity
        // unchanged.
        setSpeechRecognitionCallback(() -> getActivity().startActivityForResult(getRecognizerIntent(),
                Constants.REQUEST_CODE_ASK_SEARCH));
    }

    /**
     * Moves the focus to the results grid. Does nothing while there are no results.
     */
    public void focusOnResults() {
        RowsSupportFragment rows = getRowsSupportFragment();
        if (rows == null || rows.getVerticalGridView() == null
                || rows.getAdapter() == null || rows.getAdapter().size() == 0)
            return;

        rows.getVerticalGridView().requestFocus();
    }
}
