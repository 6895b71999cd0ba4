/*
 * Runs the sign-in screen: the button checks that both fields are filled and asks the view model
 * to log in, and the view model answers through loadLogin and then loadFavorites. A successful
 * login stores the session values in App, saves or drops the remember choice, and only then
 * requests favorites. loadFavorites opens the main screen each time it is called: the TV one when
 * App.isTv() is true, the channel list otherwise. A stored save_auth flag makes init log in
 * without a tap.
 */
package tv.zalvevan.iptv.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ViewSwitcher;

import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.material.textfield.TextInputEditText;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.activity.mobile.ChannelsActivity;
import tv.zalvevan.iptv.api.entities.Error;
import tv.zalvevan.iptv.api.entities.FavoriteResponse;
import tv.zalvevan.iptv.api.entities.LoginResponse;
import tv.zalvevan.iptv.api.viewmodel.LoginActivityView;
import tv.zalvevan.iptv.api.viewmodel.LoginActivityViewModel;
import tv.zalvevan.iptv.helper.TimeHelper;

public class LoginActivity extends AppActivity<LoginActivityViewModel> implements LoginActivityView {

    private TextInputEditText mUserName;
    private TextInputEditText mPassword;
    private ViewSwitcher mSwitcher;
    private CheckBox chRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is attached first, and context must be set before init, which loads the
        // switcher animations with it.
        viewModel = new LoginActivityViewModel();
        viewModel.attach(this);
        setContentView(R.layout.activity_login);
        context = this;

        init();
    }

    private void init() {

        mUserName = findViewById(R.id.existing_acc_username_text);
        mPassword = findViewById(R.id.existing_acc_pass_text);
        // A numeric input type gives a digit keyboard but drops the password variation, so the
        // transformation method is set after it to keep the digits masked.
        mPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        chRemember = findViewById(R.id.remember_me_check);
        findViewById(R.id.remember_me).setOnClickListener((v) -> chRemember.performClick());

        mSwitcher = findViewById(R.id.switcher);
        Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        mSwitcher.setInAnimation(in);
        mSwitcher.setOutAnimation(out);
        // At this point the switcher's current view is its first child, which acts as the login
        // button; the next child is the progress bar.
        mSwitcher.getCurrentView().setOnClickListener(v -> {
            // Only an exactly empty field is refused; a field of spaces passes on to the server.
            if (mUserName.getText().toString().equals("")) {
                App.showToast(getString(R.string.login_not_empty));
                return;
            }
            if (mPassword.getText().toString().equals("")) {
                App.showToast(getString(R.string.pass_not_empty));
                return;
            }
            hideKeyboard();
            login();
        });
        // The cast requires the switcher's second child to be a ContentLoadingProgressBar.
        ContentLoadingProgressBar bar = (ContentLoadingProgressBar) mSwitcher.getNextView();
        if (bar.getIndeterminateDrawable() != null) {
            bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        SharedPreferences preferences = App.getPrefs();
        String login = preferences.getString(Constants.PREFERENCE_LOGIN, "");
        String password = preferences.getString(Constants.PREFERENCE_PASSWORD, "");
        boolean saveAuth = preferences.getBoolean(Constants.PREFERENCE_SAVE_AUTH, false);
        // Auto-login runs on every onCreate while save_auth is true, including after the activity
        // is recreated. The box is ticked as stored, so the auto-login keeps save_auth.
        if (saveAuth) {
            mUserName.setText(login);
            mPassword.setText(password);
            chRemember.setChecked(true);
            login();
        }
    }

    private void login() {
        viewModel.fetchLogin(mUserName.getText().toString(), mPassword.getText().toString());
    }

    @Override
    public void loadLogin(LoginResponse response) {
        if (response != null) {
            final Error error = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                if (response.getSIDName() != null
                        && response.getSID() != null
                        && response.getSettings() != null
                ) {
                    App.setKeySidName(response.getSIDName());
                    App.setKeySid(response.getSID());
                    App.setSettings(response.getSettings());
                    // Account is stored without a null check, unlike the three values tested
                    // above.
                    App.setAccount(response.getAccount());
                    SharedPreferences preferences = App.getPrefs();
                    SharedPreferences.Editor editor = preferences.edit();
                    // parent_mode_key is set to 1 on every successful login.
                    editor.putInt(getString(R.string.parent_mode_key), 1);
                    final boolean remember = chRemember.isChecked();
                    if (remember) {
                        editor.putString(Constants.PREFERENCE_LOGIN, mUserName.getText().toString());
                        editor.putString(Constants.PREFERENCE_PASSWORD, mPassword.getText().toString());
                        editor.putBoolean(Constants.PREFERENCE_SAVE_AUTH, true);
                    } else {
                        editor.putBoolean(Constants.PREFERENCE_SAVE_AUTH, false);
                    }
                    // apply updates the in-memory values at once and writes to disk in the
                    // background.
                    editor.apply();
                    viewModel.fetchFavorites();
                } else {
                    App.showToast(App.getErrorMessage(context, 0));
                }
            } else {
                App.showToast(App.getErrorMessage(context, error.getCode()));
            }
        }
    }

    @Override
    public void loadFavorites(FavoriteResponse response) {
        if (response != null) {
            final Error error = response.getError();
            TimeHelper.setRealTime(response.getServerTime());
            if (error == null) {
                App.setFavoriteChannels(response);
            }
        }
        Intent intent = App.isTv() ? new Intent(context, tv.zalvevan.iptv.activity.tv.MainActivity.class) : new Intent(context, ChannelsActivity.class);
        // This activity is not finished, so back from the main screen can return here.
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        onBackPressedTwice();
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();

        if (view == null) {
            view = new View(this);
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
