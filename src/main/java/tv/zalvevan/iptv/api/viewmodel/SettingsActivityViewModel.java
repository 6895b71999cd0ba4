/*
 * Serves the settings screen with five requests: read settings, save one key and value, change the
 * parental code, and read or save user rates. Each method builds its parameters through
 * RequestHelper, calls an App.getApi() endpoint on the computation scheduler, and delivers the
 * response on the main thread to the SettingsActivityView callback with the same purpose.
 * Subscriptions go into the inherited compositeDisposable, and no state is kept between calls, so
 * the methods can run in any order. A null view drops both results and errors.
 */
package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.helper.RequestHelper;

public class SettingsActivityViewModel extends BaseViewModel<SettingsActivityView> {

    public void fetchSettings() {
        HashMap<String, String> params = RequestHelper.prepareGetSettings();
        compositeDisposable.add(App.getApi().getSettings(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadSettings(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    public void saveSettings(String confKey, String confVal) {
        // Saves one setting per call, so changing several means one call per key, each reported
        // separately to savedSettings.
        HashMap<String, String> params = RequestHelper.prepareSaveSettings(confKey, confVal);
        compositeDisposable.add(App.getApi().saveSettings(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.savedSettings(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    public void changeParentCode(String passwordOld, String passwordNew, String passwordConfirm) {
        HashMap<String, String> params = RequestHelper.prepareChangeParentCode(passwordOld, passwordNew, passwordConfirm);
        // Sends the parental code change through the saveSettings endpoint, the same one
        // saveSettings uses. Only the parameters and the callback, changedParentCode, differ.
        compositeDisposable.add(App.getApi().saveSettings(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.changedParentCode(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    /**
     * The parental code comes from the caller rather than being read inside this class.
     */
    public void fetchUserRates(String code) {
        HashMap<String, String> params = RequestHelper.prepareGetUserRates(code);
        // A wrong code is not caught here: whatever the server returns reaches loadUserRates, and
        // any failure reaches error.
        compositeDisposable.add(App.getApi().getUserRates(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.loadUserRates(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

    /**
     * All three values are strings passed straight through; mode is not parsed or checked
     * here.
     */
    public void saveUserRates(String code, String category, String mode) {
        HashMap<String, String> params = RequestHelper.prepareSetUserRates(code, category, mode);
        // Reports only to savedUserRates. The rates are not fetched again, so a caller that wants
        // fresh values must call fetchUserRates.
        compositeDisposable.add(App.getApi().setUserRates(params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (view != null) {
                        view.savedUserRates(response);
                    }
                }, error -> {
                    if (view != null) {
                        view.error(error);
                    }
                })
        );
    }

}
