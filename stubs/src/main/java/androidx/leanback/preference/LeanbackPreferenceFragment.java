/*
 * Stand-in for androidx.leanback:leanback-preference, which Maven Central does not serve.
 * Only the members the app's TV settings fragments use, built on the served androidx.preference
 * framework PreferenceFragment.
 */
package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;

/**
 * A preference screen shown inside a LeanbackSettingsFragment, which handles the fragments and
 * screens its preferences start.
 */
public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
