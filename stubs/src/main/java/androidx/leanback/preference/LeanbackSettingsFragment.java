/*
 * Stand-in for androidx.leanback:leanback-preference, which Maven Central does not serve.
 * Only the members the app's TV settings fragments use, built on the served androidx.preference
 * framework PreferenceFragment.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragment;

/**
 * A framework Fragment whose view is a container for the preference fragment it is handed.
 * Subclasses start their first screen in onPreferenceStartInitialScreen and handle the fragments
 * and screens its preference fragments ask for.
 */
public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {
    private int containerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container sits inside the root, whose id a <fragment> tag replaces with its own.
        FrameLayout root = new FrameLayout(inflater.getContext());
        FrameLayout preferences = new FrameLayout(inflater.getContext());
        containerId = View.generateViewId();
        preferences.setId(containerId);
        root.addView(preferences);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored instance gets its child fragments back from the child FragmentManager.
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    /**
     * Called once the view exists; subclasses show their first screen with startPreferenceFragment.
     */
    public abstract void onPreferenceStartInitialScreen();

    /**
     * Shows fragment (a preference or preference-dialog fragment) in place of the current screen.
     */
    public void startPreferenceFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Shows any other fragment over the whole settings area.
     */
    public void startImmersiveFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }
}
