package tv.zalvevan.iptv.fragment.tv;

import androidx.core.content.ContextCompat;

import tv.zalvevan.iptv.R;

/**
 * Leanback error screen shown by BrowseErrorActivity. It stays blank until setErrorContent is
 * called; its button closes the activity.
 */
public class ErrorFragment extends androidx.leanback.app.ErrorFragment {

    public void setErrorContent() {
        setTitle(getString(R.string.error_fragment));
        setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.lb_ic_sad_cloud));
        setMessage(getString(R.string.error));
        setDefaultBackground(true);
        setButtonText(getString(R.string.ok));
        setButtonClickListener(view -> getActivity().finish());
    }
}
