/*
 * Runs the screen where the admin password is changed: the activity forwards its lifecycle, menu
 * and click events here, and this class reads the form fields the activity exposes. onCreate must
 * run before onResume or onClick, because both use the analytics tracker it fetches from the
 * application. A click on the validate button runs three checks in a fixed order and stops at the
 * first one that fails. Only when all three pass is the new password stored and the screen closed.
 */
package com.galverel.kidlauncher.presenter;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galverel.kidlauncher.application.AnalyticsConfig;
import com.galverel.kidlauncher.application.MyApplication;
import com.galverel.kidlauncher.util.PasswordChecker;
import com.galverel.kidlauncher.util.Preferences;
import com.galverel.kidlauncher.view.activity.AdminPasswordChangeActivityView;
import com.galverel.klauncher.R;

public class AdminPasswordChangeActivityPresenter {

    /**
     * Every log line in this class uses the runtime class's simple name as its tag.
     */
    private final String tag = getClass().getSimpleName();
    private AdminPasswordChangeActivityView view;
    /**
     * Stays null until onCreate runs; onResume and onClick both dereference it.
     */
    private Tracker tracker;

    public AdminPasswordChangeActivityPresenter(AdminPasswordChangeActivityView view) {
        Log.d(tag, "AdminPasswordChangeActivityPresenter: ");

        this.view = view;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate: ");

        MyApplication application = (MyApplication) view.getApplication();
        tracker = application.getTracker();
    }

    public void onStart() {
        Log.d(tag, "onStart: ");

    }

    public void onResume() {
        Log.d(tag, "onResume: ");

        // The screen name is set even when analytics is off, so any later hit from this tracker
        // carries it.
        tracker.setScreenName("adminPasswordChangeScreen");

        if (AnalyticsConfig.analyticsEnabled)
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onStop() {
        Log.d(tag, "onStop: ");

    }

    public void onPause() {
        Log.d(tag, "onPause: ");

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(tag, "onOptionsItemSelected: ");

        // Only the toolbar home item is handled, and it closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                view.finish();

                break;
        }

        // Returns true for every item, including ones that are not handled, so the activity treats
        // each selection as consumed.
        return true;
    }

    public void onDestroy() {
        Log.d(tag, "onDestroy: ");

    }

    public void onClick(View v) {
        Log.d(tag, "onClick: ");

        switch (v.getId()) {
            case R.id.activity_admin_password_change_validate_button:
                // A failed check shows a toast and breaks out, leaving the form open so the user
                // can try again. The order is: all three fields filled, old password matches the
                // stored one, then new password equals its confirmation.
                if (!PasswordChecker.isFilled(view.newPasswordConfirmationEdittext) || !PasswordChecker.isFilled(view.newPasswordEdittext) || !PasswordChecker.isFilled(view.oldPasswordEdittext)) {
                    Toast.makeText(view, view.getResources().getString(R.string.form_not_fully_filled_toast), Toast.LENGTH_LONG).show();

                    break;
                }

                if (!PasswordChecker.isPasswordCorrect(view, view.oldPasswordEdittext.getText().toString())) {
                    Toast.makeText(view, view.getResources().getString(R.string.wrong_current_password_toast), Toast.LENGTH_LONG).show();

                    break;
                }

                // The comparison is exact and case-sensitive, so "abc" and "ABC" are treated as
                // different.
                if (!view.newPasswordEdittext.getText().toString().equals(view.newPasswordConfirmationEdittext.getText().toString())) {
                    Toast.makeText(view, view.getResources().getString(R.string.new_password_and_new_confirmation_password_different_toast), Toast.LENGTH_LONG).show();

                    break;
                }

                // The change event is sent before the password is saved.
                if (AnalyticsConfig.analyticsEnabled) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("passwordChange").setLabel("adminPasswordChangeScreen").build());
                }

                // The new password is saved before the confirmation toast appears and the activity
                // finishes.
                Preferences.saveAdminPassword(view, view.newPasswordEdittext.getText().toString());

                Toast.makeText(view, view.getResources().getString(R.string.password_updated_toast), Toast.LENGTH_LONG).show();
                view.finish();

                break;
        }
    }
}
