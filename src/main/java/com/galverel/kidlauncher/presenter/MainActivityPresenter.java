/*
 * Drives the launcher's main app-list screen for MainActivityView. onCreate builds the list of
 * launchable apps for the current filter, hands it to the recycler adapter, and starts a
 * CursorLoader whose lock rows are pushed into the same adapter each time they load. onResume
 * sends the screen view, prompts until this app is the default home, shows a one-time welcome
 * dialog, and starts the detection service. Click, long-click, menu and filter callbacks from the
 * view act on the shared apps list, adapter and analytics tracker. onCreate must run first,
 * because tracker, apps and adapter stay null until it does.
 */
package com.galverel.kidlauncher.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galverel.kidlauncher.application.AnalyticsConfig;
import com.galverel.kidlauncher.application.MyApplication;
import com.galverel.kidlauncher.database.contract.AppsContentUris;
import com.galverel.kidlauncher.model.BaseItem;
import com.galverel.kidlauncher.model.WeekSchedule;
import com.galverel.kidlauncher.model.applock.AppLockManager;
import com.galverel.kidlauncher.model.viewadapter.AppIconLoader;
import com.galverel.kidlauncher.model.viewadapter.MainActivityAppRecyclerViewAdapter;
import com.galverel.kidlauncher.util.AppLauncher;
import com.galverel.kidlauncher.util.AppUtils;
import com.galverel.kidlauncher.util.DeviceAdminUtils;
import com.galverel.kidlauncher.util.PasswordChecker;
import com.galverel.kidlauncher.util.Preferences;
import com.galverel.kidlauncher.view.activity.MainActivityView;
import com.galverel.kidlauncher.view.activity.SettingsActivityView;
import com.galverel.klauncher.R;

import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class MainActivityPresenter
{
    /**
     * The activity this presenter drives. It also serves as the Context for dialogs, preferences,
     * inflaters and the loader, since dialogs need an activity context.
     */
    private MainActivityView view;
    /**
     * The current filtered app list. onAppLongClick reads the name and package by the clicked
     * position, so this must stay the same list the adapter was last given.
     */
    private ArrayList<BaseItem> apps;
    /**
     * Search text. It is null until onFilterChange is called, so onCreate loads with a null
     * filter.
     */
    private String filter;
    /**
     * Watches the app-lock content URI. It is created in onCreate and reset in onDestroy, which
     * relies on onCreate having run.
     */
    private CursorLoader cursorLoader;
    private MainActivityAppRecyclerViewAdapter adapter;
    private final String TAG = this.getClass().getSimpleName();
    private Tracker tracker;
    /**
     * Application context taken once in the constructor. onAppClick launches apps through it
     * rather than through the activity.
     */
    private Context context;

    public MainActivityPresenter(MainActivityView view)
    {
        Log.d(TAG, "MainActivityPresenter: ");
        this.view = view;
        context = this.view.getApplication();
    }

    /**
     * Launches the tapped app by its package name, then logs an appLaunch event when analytics is
     * on.
     */
    public void onAppClick(View v, int position, BaseItem item)
    {
        Log.d(TAG, "onAppClick: ");
        AppLauncher.launchApp(context, item.getPackageName());
        if (AnalyticsConfig.analyticsEnabled)
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("app")
                    .setAction("appLaunch")
                    .setLabel("myAppsScreen")
                    .build());
        }
    }

    public void onAppLongClick(View v, int position, BaseItem item)
    {
        Log.d(TAG, "onAppLongClick: ");
        try
        {
            // Loads the stored weekly schedule for the long-pressed package. If a
            // NameNotFoundException is thrown here or later in the block, the rest is skipped and
            // the catch only logs it.
            WeekSchedule weekSchedule = AppLockManager.getAppForSettings(view, item.getPackageName());
            final Dialog dialog = new Dialog(view);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            LayoutInflater inflater = LayoutInflater.from(view);
            View itemView = inflater.inflate(R.layout.item_activity_apps_lock_settings_app, null);
            // The settings layout is wrapped in a ScrollView so the seven day rows can scroll on
            // short screens.
            ScrollView scrollView = new ScrollView(view);
            scrollView.addView(itemView);
            dialog.setContentView(scrollView);

            dialog.findViewById(R.id.item_activity_apps_lock_seekbar_layout);

            // Every day's seekbar is disabled, so this dialog only displays the schedule and
            // cannot edit it.
            final RangeSeekBar mondayRangeSeekBar = (RangeSeekBar) dialog.findViewById(R.id.item_activity_apps_lock_settings_monday_seekbar);
            mondayRangeSeekBar.setEnabled(false);

            final RangeSeekBar tuesdayRangeSeekBar = (RangeSeekBar) dialog.findViewById(R.id.item_activity_apps_lock_settings_tuesday_seekbar);
            tuesdayRangeSeekBar.setEnabled(false);

            final RangeSeekBar wednesdayRangeSeekBar = (RangeSeekBar) dialog.findViewById(R.id.item_activity_apps_lock_settings_wednesday_seekbar);
            wednesdayRangeSeekBar.setEnabled(false);

            final RangeSeekBar thursdayRangeSeekBar = (RangeSeekBar) dialog.findViewById(R.id.item_activity_apps_lock_settings_thursday_seekbar);
            thursdayRangeSeekBar.setEnabled(false);

            final RangeSeekBar fridayRangeSeekBar = (RangeSeekBar) dialog.findViewById(R.id.item_activity_apps_lock_settings_friday_seekbar);
            fridayRangeSeekBar.setEnabled(false);

            final RangeSeekBar saturdayRangeSeekBar = (RangeSeekBar) dialog.findViewById(R.id.item_activity_apps_lock_settings_saturday_seekbar);
            saturdayRangeSeekBar.setEnabled(false);

            final RangeSeekBar sundayRangeSeekBar = (RangeSeekBar) dialog.findViewById(R.id.item_activity_apps_lock_settings_sunday_seekbar);
            sundayRangeSeekBar.setEnabled(false);

            TextView nameTextView = (TextView) dialog.findViewById(R.id.item_activity_apps_lock_settings_name_textview);
            ImageView iconImageView = (ImageView) dialog.findViewById(R.id.item_activity_apps_lock_settings_icon_imageview);
            final ImageView extendImageView = (ImageView) dialog.findViewById(R.id.item_activity_apps_lock_extend_imageview);
            final ImageView copyImageView = (ImageView) dialog.findViewById(R.id.item_activity_apps_lock_settings_app_copy_imageview);

            // The extend and copy controls in the shared settings layout are hidden in this
            // display-only view.
            extendImageView.setVisibility(View.GONE);
            copyImageView.setVisibility(View.GONE);

            // The name and icon come from apps at position, while the schedule came from item's
            // package, so both must describe the same app.
            nameTextView.setText(apps.get(position).getName());

            // A Picasso instance with AppIconLoader as its request handler resolves the package's
            // icon URI. A new instance is built on each long press.
            Picasso.Builder builder = new Picasso.Builder(view);
            builder.addRequestHandler(new AppIconLoader(view));
            Picasso imageLoader = builder.build();
            imageLoader.load(AppIconLoader.getIconUri(apps.get(position).getPackageName())).into(iconImageView);

            // Each day's start and end become that seekbar's selected min and max, so the thumbs
            // show the stored range for that day.
            mondayRangeSeekBar.setSelectedMinValue(weekSchedule.getMonday().start);
            mondayRangeSeekBar.setSelectedMaxValue(weekSchedule.getMonday().end);

            tuesdayRangeSeekBar.setSelectedMinValue(weekSchedule.getTuesday().start);
            tuesdayRangeSeekBar.setSelectedMaxValue(weekSchedule.getTuesday().end);

            wednesdayRangeSeekBar.setSelectedMinValue(weekSchedule.getWednesday().start);
            wednesdayRangeSeekBar.setSelectedMaxValue(weekSchedule.getWednesday().end);

            thursdayRangeSeekBar.setSelectedMinValue(weekSchedule.getThursday().start);
            thursdayRangeSeekBar.setSelectedMaxValue(weekSchedule.getThursday().end);

            fridayRangeSeekBar.setSelectedMinValue(weekSchedule.getFriday().start);
            fridayRangeSeekBar.setSelectedMaxValue(weekSchedule.getFriday().end);

            saturdayRangeSeekBar.setSelectedMinValue(weekSchedule.getSaturday().start);
            saturdayRangeSeekBar.setSelectedMaxValue(weekSchedule.getSaturday().end);

            sundayRangeSeekBar.setSelectedMinValue(weekSchedule.getSunday().start);
            sundayRangeSeekBar.setSelectedMaxValue(weekSchedule.getSunday().end);

            dialog.show();

            // The appSettingsShow event is sent only after the dialog has been shown.
            if (AnalyticsConfig.analyticsEnabled)
            {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("app")
                        .setAction("appSettingsShow")
                        .setLabel("myAppsScreen")
                        .build());
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "onAppLongClick: ", e);
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate: ");

        // The tracker comes from the application object, and every later analytics call in this
        // presenter depends on this assignment.
        tracker = ((MyApplication) view.getApplication()).getTracker();

        // On API 23 and newer, while the first-launch flag is still set, device-admin password
        // quality is reset and the lock screen disabled. Any exception is logged so startup
        // continues. The flag is cleared only in onResume, so this repeats on each onCreate until
        // then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Preferences.isFirstLaunch(view))
            {
                try
                {
                    DeviceAdminUtils.resetPasswordQuality(view);
                    DeviceAdminUtils.disableLockScreen(view);
                } catch (Exception e)
                {
                    Log.e(TAG, "onCreate: ", e);
                }
            }
        }

        // The initial list uses the current filter, which is null unless onFilterChange ran
        // earlier.
        apps = AppLockManager.getLaunchableApps(view, filter);
        adapter = new MainActivityAppRecyclerViewAdapter(view, apps);
        adapter.setListener(view);
        view.appRecyclerView.setAdapter(adapter);
        // Queries the app-lock URI with no projection, selection or sort order. A CursorLoader
        // reloads when that content changes, so the lock rows in the adapter follow the stored
        // data.
        cursorLoader = new CursorLoader(view, AppsContentUris.APP_LOCK_URI, null, null, null, null);
        cursorLoader.registerListener(1, new Loader.OnLoadCompleteListener()
        {
            // Bridges the raw listener signature to the typed helper below by casting the result
            // to Cursor.
            @Override
            public void onLoadComplete(Loader loader, Object data)
            {
                onLoadFinished(loader, (Cursor) data);
            }

            // Runs on each completed load: it dumps the cursor to the debug log, converts it to
            // lock rows, and redraws the list.
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
            {
                Log.d(TAG, "onLoadComplete: \n" + DatabaseUtils.dumpCursorToString(cursor));
                adapter.setAppLockRows(AppLockManager.readAppLockRows(cursor));
                adapter.notifyDataSetChanged();
            }
        });
        // Nothing is delivered until loading starts, so the listener must be registered before
        // this call.
        cursorLoader.startLoading();
    }

    public void onResume()
    {
        Log.d(TAG, "onResume: ");

        // The screen name is set even when analytics is off, so any later events carry
        // myAppsScreen.
        tracker.setScreenName("myAppsScreen");
        if (AnalyticsConfig.analyticsEnabled)
        {
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // While this app is not the default home, the chooser is shown on every resume. When
        // choosing a launcher is not possible, the launcher settings open instead.
        if (!AppUtils.isDefaultHome(view))
        {
            AppUtils.showDefaultHomeChooser(view);

            if (!AppUtils.canChooseLauncher(view))
            {
                AppUtils.openLauncherSettings(view);
            } else
            {
                // First-launch handling runs only when this app is not yet the default home and a
                // chooser is possible. The flag is cleared before the dialog, so the dialog can
                // appear only once.
                if (Preferences.isFirstLaunch(view))
                {
                    Preferences.setFirstLaunch(view, false);
                    // Welcome dialog only while the default password is still set
                    if (Preferences.getAdminPassword(view).equals("0000"))
                    {
                        // The dialog is not cancelable, so its only exit is the OK button, which
                        // dismisses it and opens the settings screen.
                        new AlertDialog.Builder(view).setTitle(view.getString(R.string.welcome_dialog_title)).setMessage(view.getString(R.string.welcome_dialog_message)).setCancelable(false).setPositiveButton(view.getString(R.string.welcome_dialog_ok_button_text), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                Intent intent = new Intent(view, SettingsActivityView.class);
                                view.startActivity(intent);
                            }
                        }).create().show();
                    }

                }
            }
        }

        // The detection service starts only when requestPermissionsIfNeeded returns false.
        // Otherwise it waits for a later resume.
        if (!AppUtils.requestPermissionsIfNeeded(view))
        {
            AppUtils.startAppDetectionService(view);
        }

        // Redraws the list on every resume, so lock-state changes made elsewhere show up.
        adapter.notifyDataSetChanged();
    }

    public void onNewIntent(Intent intent)
    {
        Log.d(TAG, "onNewIntent: ");
    }

    public void onStart()
    {
        Log.d(TAG, "onStart: ");
    }

    public void onStop()
    {
        Log.d(TAG, "onStop: ");
    }

    public void onPause()
    {
        Log.d(TAG, "onPause: ");
    }

    /**
     * The settings item puts a password dialog in front of the settings screen. Every item,
     * handled or not, returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected: ");
        switch (item.getItemId())
        {
            case R.id.menu_activity_main_settings:
            {
                final Dialog dialog = new Dialog(view);
                // Resize mode keeps the buttons visible above the soft keyboard while the password
                // is typed.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_app_lock);
                Button validateButton = (Button) dialog.findViewById(R.id.activity_app_lock_validate_button);
                Button cancelButton = (Button) dialog.findViewById(R.id.activity_app_lock_cancel_button);
                final EditText passwordEditText = (EditText) dialog.findViewById(R.id.activity_app_lock_password_edittext);
                validateButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // With a correct password, settings opens and the dialog closes. With a
                        // wrong one, the dialog stays open with an error on the field and a long
                        // toast.
                        if (PasswordChecker.isPasswordCorrect(view, passwordEditText.getText().toString()))
                        {
                            Intent intent = new Intent(view, SettingsActivityView.class);
                            view.startActivity(intent);
                            dialog.dismiss();
                        } else
                        {
                            passwordEditText.setError(view.getResources().getString(R.string.lock_app_activity_wrong_password_toast_text));
                            Toast.makeText(view, R.string.lock_app_activity_wrong_password_toast_text, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }
            default:
        }
        return true;
    }

    public void onDestroy()
    {
        Log.d(TAG, "onDestroy: ");
        // stops the loader watching the lock rows and closes its cursor
        cursorLoader.reset();
    }

    /**
     * Stores the filter, reloads the app list and gives the new list to the adapter, which keeps
     * long-click positions aligned. The appSearch event fires only for a non-empty filter, so
     * clearing the search is not counted.
     */
    public void onFilterChange(String filter)
    {
        Log.d(TAG, "onFilterChange: " + filter);
        this.filter = filter;
        apps = AppLockManager.getLaunchableApps(view, this.filter);
        adapter.setItems(apps);
        adapter.notifyDataSetChanged();

        if (this.filter != null && !this.filter.isEmpty())
        {
            if (AnalyticsConfig.analyticsEnabled)
            {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("app")
                        .setAction("appSearch")
                        .setLabel("myAppsScreen")
                        .build());
            }
        }
    }
}
