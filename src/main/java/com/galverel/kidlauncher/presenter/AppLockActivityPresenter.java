/*
 * Runs the lock screen that is shown for the app named by the intent's "packageName" extra.
 * onCreate looks up and displays the app's label, then binds to AppDetectionService. When the user
 * enters the correct password, the package name is passed to that service and the screen closes.
 * Cancel and Back both close the screen and open MainActivityView. The binding is released in
 * onDestroy unless the service connection was dropped.
 */
package com.galverel.kidlauncher.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galverel.kidlauncher.application.AnalyticsConfig;
import com.galverel.kidlauncher.application.MyApplication;
import com.galverel.kidlauncher.service.AppDetectionService;
import com.galverel.kidlauncher.util.PasswordChecker;
import com.galverel.kidlauncher.view.activity.AppLockActivityView;
import com.galverel.kidlauncher.view.activity.MainActivityView;
import com.galverel.klauncher.R;

public class AppLockActivityPresenter {

    private final String tag = getClass().getSimpleName();
    private AppLockActivityView view;
    private Tracker tracker;
    /**
     * packageName is read once in onCreate, while appLabel is filled in only if the package lookup
     * succeeds.
     */
    private String packageName, appLabel;
    /**
     * Assigned only inside onServiceConnected, which runs after bindService returns, so it stays
     * null until the connection is made.
     */
    private AppDetectionService service;
    private ServiceConnection serviceConnection;

    public AppLockActivityPresenter(AppLockActivityView view) {
        Log.d(tag, "AppLockActivityPresenter: ");

        this.view = view;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate: ");

        MyApplication application = (MyApplication) view.getApplication();
        tracker = application.getTracker();

        // A missing extra leaves packageName null, and that null is passed on to the package
        // lookup.
        packageName = view.getIntent().getStringExtra("packageName");

        // If the package is not found, appLabel stays null and that null is still passed to
        // showLockAppLabel.
        try {
            PackageInfo packageInfo = view.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);

            appLabel = packageInfo.applicationInfo.loadLabel(view.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "onCreate: ", e);
        }

        view.showLockAppLabel(appLabel);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                Log.d(tag, "onServiceConnected: ");

                // The binder is cast to the service's LocalBinder, so this connection only works
                // with that service running in this process.
                service = ((AppDetectionService.LocalBinder) iBinder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e(tag, "onServiceDisconnected: error !!!!!");

                // Clearing the connection makes onDestroy skip unbindService.
                serviceConnection = null;
            }
        };

        // BIND_AUTO_CREATE creates the service if it is not already running.
        view.bindService(new Intent(view, AppDetectionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void onStart() {
        Log.d(tag, "onStart: ");

    }

    public void onResume() {
        Log.d(tag, "onResume: ");

        tracker.setScreenName("lockScreen");

        if (AnalyticsConfig.analyticsEnabled)
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onNewIntent(Intent intent) {
        Log.d(tag, "onNewIntent: ");

    }

    public void onStop() {
        Log.d(tag, "onStop: ");

    }

    public void onPause() {
        Log.d(tag, "onPause: ");

    }

    public void onDestroy() {
        Log.d(tag, "onDestroy: ");

        if (serviceConnection != null)
            view.unbindService(serviceConnection);
    }

    public void onBackPressed() {
        Log.d(tag, "onBackPressed: ");

        // Back and the cancel button follow the same path: finish this screen, then open
        // MainActivityView.
        view.finish();

        Intent intent = new Intent(view, MainActivityView.class);
        view.startActivity(intent);
    }

    public void onClick(View v) {
        Log.d(tag, "onClick: ");

        switch (v.getId()) {
            case R.id.activity_app_lock_validate_button:
                // On success the service is told which package was unlocked and the screen
                // finishes without opening MainActivityView, which is the difference from the
                // cancel path.
                if (PasswordChecker.isPasswordCorrect(view, view.passwordEditText.getText().toString())) {
                    onCorrectPasswordValidated(packageName);

                    view.finish();
                } else {
                    // The wrong-password message appears in two places, as the field's inline
                    // error and as a toast.
                    view.passwordTextInputLayout.setError(view.getResources().getString(R.string.lock_app_activity_wrong_password_toast_text));
                    Toast.makeText(view, R.string.lock_app_activity_wrong_password_toast_text, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.activity_app_lock_cancel_button:
                view.finish();

                Intent intent = new Intent(view, MainActivityView.class);
                view.startActivity(intent);

                break;
        }
    }

    /**
     * Passes the package name straight to the bound service, so it relies on service having been
     * set by onServiceConnected.
     */
    public void onCorrectPasswordValidated(String packageName) {
        Log.d(tag, "onCorrectPasswordValidated: ");

        service.onCorrectPasswordValidated(packageName);
    }
}
