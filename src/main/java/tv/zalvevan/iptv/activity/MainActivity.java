/*
 * Drives first launch through a chain that restarts on every resume. onResume calls
 * runReallyMainActivity, which either requests the phone-state permission or moves to preRun.
 * preRun either shows the TV-interface dialog or calls run, which records the device id and starts
 * LoginActivity. The permission dialog pauses this screen and the resume after it continues the
 * chain, so onRequestPermissionsResult does nothing for its own request code. Both dialog buttons
 * also end in run.
 */
package tv.zalvevan.iptv.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;

/**
 * Entry screen. It asks once for READ_PHONE_STATE, asks once whether to use the TV interface,
 * stores the device id as uuid, then opens LoginActivity.
 */
public class MainActivity extends AppCompatActivity {

    private Context context;
    /**
     * Not kept across recreation, so a new instance of this screen may ask for the permission
     * again.
     */
    private boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the chain runs on every resume, returning to this screen starts LoginActivity
        // again once the answers are stored.
        runReallyMainActivity();
    }

    private void preRun() {
        SharedPreferences preferences = App.getPrefs();
        // The editor is created before the dialog and shared by both button handlers, each of
        // which stores a non-empty string so the question is not asked again.
        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(preferences.getString(Constants.PREFERENCE_KEY_USE_TV, "")) && !App.isTvReally()) {
            AlertDialog.Builder builder;
            // From API 21 the dialog uses the Material alert theme; older versions get the default
            // theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setTitle(getString(R.string.tv_interface))
                    .setMessage(getString(R.string.tv_interface_use))
                    .setPositiveButton(getString(R.string.button_positive), (dialog, which) -> {
                        dialog.dismiss();
                        editor.putString(Constants.PREFERENCE_KEY_USE_TV, "1");
                        editor.apply();
                        run();
                    })
                    .setNegativeButton(getString(R.string.button_negative), (dialog, which) -> {
                        dialog.dismiss();
                        editor.putString(Constants.PREFERENCE_KEY_USE_TV, "0");
                        editor.apply();
                        run();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            run();
        }
    }

    private void runReallyMainActivity() {
        // The permission is asked once. The resume that follows the answer goes on, after a
        // denial without the device id.
        if (!permissionAsked && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The flag is set before the request, so the next resume takes the else branch
            // whatever the answer.
            permissionAsked = true;
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    Constants.REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            preRun();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_ASK_PERMISSIONS:
                // onResume follows the answer and goes on, so going on here too would ask the next
                // question twice.
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void run() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // uuid stays empty when there is no telephony service, no permission, or getDeviceId
        // returns null, and App.setUuid then receives the empty string.
        String uuid = "";
        if (telephonyManager != null
                && ActivityCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            //noinspection deprecation
            String deviceId = telephonyManager.getDeviceId();

            uuid = deviceId != null ? deviceId : "";
        }

        App.setUuid(MainActivity.this, uuid);
        // This screen is not finished, so it stays beneath LoginActivity.
        startActivity(new Intent(context, LoginActivity.class));
    }
}
