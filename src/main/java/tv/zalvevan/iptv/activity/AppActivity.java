/*
 * Gives the app's view-model screens a shared base: a subclass assigns context and viewModel, and
 * the view model's subscriptions are cleared on each stop and the view model detached on destroy.
 * A pull on the swipe container calls loadData. Drawer items open the channel, video or settings
 * screens, and back can be routed to a two-press exit. loadData does nothing unless a subclass
 * overrides it, and setUpSwipeRefreshLayout finds the container only once a layout holding
 * swipe_container has been set.
 */
package tv.zalvevan.iptv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.mobile.ChannelsActivity;
import tv.zalvevan.iptv.activity.mobile.SettingsActivity;
import tv.zalvevan.iptv.activity.mobile.VodActivity;
import tv.zalvevan.iptv.api.viewmodel.BaseViewModel;
import tv.zalvevan.iptv.api.viewmodel.IView;

public abstract class AppActivity<T extends BaseViewModel> extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        NavigationView.OnNavigationItemSelectedListener, IView {

    /**
     * Set by subclasses; while it is null, showError shows nothing and the drawer Intents get a
     * null context.
     */
    protected Context context;
    protected T viewModel;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onStop() {
        super.onStop();
        // Both lifecycle hooks skip a null viewModel, so a subclass that never assigns one is not
        // affected; subscriptions end at every stop, while detach runs once, at destroy.
        if (viewModel != null) {
            viewModel.clearSubscriptions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            viewModel.detach();
        }
    }

    @Override
    public void error(Throwable e) {
        App.showToast(e.getMessage());
    }

    @Override
    public void error() {
        App.showToast(getString(R.string.error));
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared before loadData runs, so it is not shown during the load itself.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        loadData();
    }

    protected void setUpSwipeRefreshLayout() {
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    public void loadData() {
    }

    public void onBackPressedTwice() {
        // The first press arms the flag and shows a hint; a second press within 2000 ms closes
        // every activity of this affinity. For example, presses at 0 and 1500 ms exit, while
        // presses at 0 and 2500 ms only arm the flag again.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        App.showToast(getString(R.string.label_double_click_back));

        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    public void showError(String message) {
        // A null message or an unset context drops the error without a snackbar.
        if (message != null && context != null) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(context.getResources().getColor(R.color.white));
            snackbar.show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_channels:
                startActivity(new Intent(context, ChannelsActivity.class));
                break;
            case R.id.nav_vod:
                startActivity(new Intent(context, VodActivity.class));
                break;
            // Both settings entries open the same screen and differ only in the EXTRA_TYPE value.
            case R.id.nav_settings: {
                Intent settingsIntent = new Intent(context, SettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.EXTRA_TYPE, Constants.SETTINGS_TYPE_ALL);
                settingsIntent.putExtras(bundle);
                startActivity(settingsIntent);
                break;
            }
            case R.id.nav_vod_manage: {
                Intent settingsIntent = new Intent(context, SettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.EXTRA_TYPE, Constants.SETTINGS_TYPE_VOD_MANAGE);
                settingsIntent.putExtras(bundle);
                startActivity(settingsIntent);
                break;
            }
        }
        // The drawer closes after any item, including ids not listed above, so the layout must
        // contain drawer_layout.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
