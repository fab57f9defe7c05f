/*
 * Drives a screen where each installed app has a weekly lock schedule, edited with one range seek
 * bar per day, and where one app's schedule can be copied onto several others. onCreate builds the
 * app list, either from the saved Bundle or from AppLockManager, and hands a filtered view of it
 * to the recycler adapter. onSaveInstanceState writes the same four keys back. The screenType
 * field switches between NORMAL and COPY_PASTE_CONFIG: onAppCopyClick enters copy mode,
 * onAppPasteToggleClick marks targets, the floating button's onClick pastes and returns to NORMAL,
 * and onBackPressed cancels. Each seek bar change rewrites all stored lock ranges for one day.
 */
package com.galverel.kidlauncher.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galverel.kidlauncher.application.AnalyticsConfig;
import com.galverel.kidlauncher.application.LimitationConfig;
import com.galverel.kidlauncher.application.MyApplication;
import com.galverel.kidlauncher.model.WeekSchedule;
import com.galverel.kidlauncher.model.applock.AppLockManager;
import com.galverel.kidlauncher.model.viewadapter.AppsLockSettingRecyclerViewAdapter;
import com.galverel.kidlauncher.util.Preferences;
import com.galverel.kidlauncher.util.TimeUtils;
import com.galverel.kidlauncher.view.activity.AppsLockSettingsActivityView;
import com.galverel.klauncher.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class AppsLockSettingsPresenter {
    private final String logTag = getClass().getSimpleName();
    /**
     * Full, unfiltered list. The adapter holds either this same instance or a filtered list of the
     * same WeekSchedule objects, so copy-mode changes made through rows are visible here.
     */
    private ArrayList<WeekSchedule> appList;
    /**
     * Package-private so the dialog listeners in this package can reach the view and the adapter.
     */
    AppsLockSettingsActivityView 		view;
    AppsLockSettingRecyclerViewAdapter adapter;
    /**
     * Each mode change below sets this field, calls adapter.setConfigMode and calls
     * updatePasteButtonVisibility, so the field, the rows and the paste button agree.
     */
    private AppsLockSettingsActivityView.ViewMode   screenType = AppsLockSettingsActivityView.ViewMode.NORMAL;
    /**
     * Source of a paste. Set by onAppCopyClick and cleared by onBackPressed; the paste button
     * throws if it is null.
     */
    private WeekSchedule                                  copiedApp;
    /**
     * Null or empty means no filtering.
     */
    private String                                  filter;
    /**
     * Obtained in onCreate; onResume and the click handlers use it, so onCreate must run before
     * them.
     */
    private Tracker                                 tracker;

    public AppsLockSettingsPresenter(AppsLockSettingsActivityView view) {
        Log.d(logTag, "AppsLockSettingsPresenter: ");
        this.view = view;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate: ");
        MyApplication application = (MyApplication) view.getApplication();
        tracker = application.getTracker();

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(view.getResources().getInteger(R.integer.apps_lock_settings_recyclerview_span_count), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        // The keys must match those written in onSaveInstanceState. On restore the list comes from
        // the Bundle, with its copy modes, rather than from AppLockManager.
        if (savedInstanceState != null) {
            copiedApp = (WeekSchedule) savedInstanceState.getSerializable("copiedApp");
            appList = (ArrayList<WeekSchedule>) savedInstanceState.getSerializable("appList");
            filter = savedInstanceState.getString("filter");
            screenType = (AppsLockSettingsActivityView.ViewMode) savedInstanceState.getSerializable("screenType");
        } else {
            appList = AppLockManager.getAllInstalledAppsForSettings(view);
        }

        // The adapter starts from the filtered list, so a restored filter is applied at once.
        adapter = new AppsLockSettingRecyclerViewAdapter(view, getFilteredAppArrayList(appList, filter), screenType);
        adapter.setCopyListener(view);
        adapter.setRangeChangeListener(view);
        view.recyclerView.setLayoutManager(layoutManager);
        view.recyclerView.setAdapter(adapter);

        // Needed after a restore, so that a saved COPY_PASTE_CONFIG mode shows the paste button
        // again.
        updatePasteButtonVisibility();
    }

    /**
     * The button is shown only in COPY_PASTE_CONFIG and hidden in NORMAL; any other mode leaves it
     * as it is.
     */
    public void updatePasteButtonVisibility() {
        Log.d(logTag, "updatePasteButtonVisibility: ");
        if (screenType == AppsLockSettingsActivityView.ViewMode.NORMAL) {
            view.floatingActionButton.hide();
        } else if (screenType == AppsLockSettingsActivityView.ViewMode.COPY_PASTE_CONFIG) {
            view.floatingActionButton.show();
        }

    }

    public void onStart() {
        Log.d(logTag, "onStart: ");
    }

    public void onResume() {
        Log.d(logTag, "onResume: ");
        tracker.setScreenName("appsSettingsScreen");

        // The screen name is always set, but the hit is sent only when analytics is enabled.
        if (AnalyticsConfig.analyticsEnabled) {
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void onStop() {
        Log.d(logTag, "onStop: ");
    }

    public void onPause() {
        Log.d(logTag, "onPause: ");
    }

    /**
     * Every item is reported as handled, but only the home (up) item finishes the activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(logTag, "onOptionsItemSelected: ");
        switch (item.getItemId()) {
            case android.R.id.home:
                view.finish();
                break;
        }
        return true;
    }

    public void onDestroy() {
        Log.d(logTag, "onDestroy: ");
    }

    /**
     * In copy mode, back cancels the session instead of leaving. It resets every app in the full
     * list, including the source and any apps hidden by the filter.
     */
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed: ");

        if (screenType == AppsLockSettingsActivityView.ViewMode.COPY_PASTE_CONFIG) {
            for (WeekSchedule app : appList) {
                app.setCopyMode(WeekSchedule.CopyMode.NORMAL);
            }

            copiedApp = null;
            screenType = AppsLockSettingsActivityView.ViewMode.NORMAL;
            adapter.setConfigMode(AppsLockSettingsActivityView.ViewMode.NORMAL);
            adapter.notifyDataSetChanged();
            updatePasteButtonVisibility();

        } else {
            view.finish();
        }

    }

    /**
     * Saves the whole list, including each app's copy mode, so a copy session survives activity
     * recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        Log.d(logTag, "onSaveInstanceState: ");
        outState.putSerializable("copiedApp", copiedApp);
        outState.putSerializable("appList", appList);
        outState.putString("filter", filter);
        outState.putSerializable("screenType", screenType);
    }

    /**
     * The thumbs mark the window in which the app is allowed; locks are stored as the ranges
     * outside it. Example: min 8 and max 20 store 0 to toStoredValue(8), then toStoredValue(20) to
     * the stored value of the bar's maximum resource when the check on max passes.
     */
    public void onAppRangeSeekBarValuesChanged(WeekSchedule item, View v, int position, RangeSeekBar rangeSeekBar, Number min, Number max) {
        Log.d(logTag, "onAppRangeSeekBarValuesChanged: ");
        int dayIndex;
        // Day numbering is Calendar's, SUNDAY to SATURDAY. An unknown bar id returns before anything
        // is deleted.
        switch (rangeSeekBar.getId()) {
            case R.id.item_activity_apps_lock_settings_sunday_seekbar:
                dayIndex = Calendar.SUNDAY;
                break;
            case R.id.item_activity_apps_lock_settings_monday_seekbar:
                dayIndex = Calendar.MONDAY;
                break;
            case R.id.item_activity_apps_lock_settings_tuesday_seekbar:
                dayIndex = Calendar.TUESDAY;
                break;
            case R.id.item_activity_apps_lock_settings_wednesday_seekbar:
                dayIndex = Calendar.WEDNESDAY;
                break;
            case R.id.item_activity_apps_lock_settings_thursday_seekbar:
                dayIndex = Calendar.THURSDAY;
                break;
            case R.id.item_activity_apps_lock_settings_friday_seekbar:
                dayIndex = Calendar.FRIDAY;
                break;
            case R.id.item_activity_apps_lock_settings_saturday_seekbar:
                dayIndex = Calendar.SATURDAY;
                break;
            default:
                return;
        }

        // Clears the day first, so the inserts below replace the day's ranges rather than adding
        // to them.
        AppLockManager.deleteAppLockRangesForDay(view, item.getPackageName(), dayIndex);


        // this limitation measure is not yet used, this is a place holder limitation
        if (Preferences.isPremium(view)) {
        }

        if (LimitationConfig.DEFAULT_LIMITATION == LimitationConfig.LimitationType.TIME_SLOT_LIMITATION) {

        }

        if (LimitationConfig.DEFAULT_LIMITATION == LimitationConfig.LimitationType.APP_CONFIGURATION_NUMBER_LIMITATION) {


        }

        // Equal thumbs leave no allowed window, so the whole day is locked.
        if (((int) max) != ((int) min)) {

            // With min at 0 there is nothing before the window, and no leading range is stored.
            if (((int) min) > 0) {
                AppLockManager.insertAppLockRange(view, item.getPackageName(), dayIndex,
                        0,
                        TimeUtils.toStoredValue((Integer) min));
            }

            if (((int) max) < (TimeUtils.toStoredValue(view.getResources().getInteger(R.integer.app_lock_seekbar_max_value)))) {
                AppLockManager.insertAppLockRange(view, item.getPackageName(), dayIndex,
                        TimeUtils.toStoredValue((Integer) max),
                        TimeUtils.toStoredValue(view.getResources().getInteger(R.integer.app_lock_seekbar_max_value)));
            }
        } else {  // case where min equals max
            AppLockManager.addAllDayLockRange(view, item.getPackageName(), dayIndex);
        }
        // Only this row is rebound; the other rows are unaffected.
        adapter.notifyItemChanged(position);
    }

    /**
     * Filters the full appList each time, not the previous result, so a filter can widen as well
     * as narrow.
     */
    public void onFilterChange(String filter) {
        Log.d(logTag, "onFilterChange: " + filter);
        this.filter = filter;

        adapter.setAppSettings(getFilteredAppArrayList(appList, filter));
        adapter.notifyDataSetChanged();

        // The search event is sent only for a non-empty filter, so clearing the search is not
        // counted.
        if (this.filter != null && !filter.isEmpty()) {

            if (AnalyticsConfig.analyticsEnabled) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("appSearch").setLabel("appsSettingsScreen").build());
            }

        }
    }

    /**
     * Keeps apps whose name contains the filter, ignoring case through toLowerCase in the default
     * locale. Example: "ma" keeps "Maps" and "Gmail". A null or empty filter returns the given
     * list instance itself, not a copy.
     */
    public ArrayList<WeekSchedule> getFilteredAppArrayList(ArrayList<WeekSchedule> appList, String filter) {
        Log.d(logTag, "getFilteredAppArrayList: filter " + filter);
        ArrayList<WeekSchedule> filteredAppList;
        if (filter != null && !filter.isEmpty()) {
            filteredAppList = new ArrayList<>();
            for (WeekSchedule app : appList) {
                if (app.getName().toLowerCase().contains(filter.toLowerCase())) {
                    filteredAppList.add(app);
                }
            }
        } else {
            filteredAppList = appList;
        }
        return filteredAppList;
    }

    /**
     * Valid only in copy mode. Toggles an app between NORMAL and SELECTED_FOR_PASTE; an app in
     * SELECTED_FOR_COPY, the source, is left as it is and so cannot become a target.
     */
    public void onAppPasteToggleClick(WeekSchedule app, View v, int position) {
        Log.d(logTag, "onAppPasteToggleClick: ");

        if (screenType != AppsLockSettingsActivityView.ViewMode.COPY_PASTE_CONFIG) {
            throw new RuntimeException("screen mode is wrong, it is not copy paste config !!!!");
        }

        if (app.getCopyMode() == WeekSchedule.CopyMode.NORMAL) {
            app.setCopyMode(WeekSchedule.CopyMode.SELECTED_FOR_PASTE);
        } else if (app.getCopyMode() == WeekSchedule.CopyMode.SELECTED_FOR_PASTE) {
            app.setCopyMode(WeekSchedule.CopyMode.NORMAL);
        }

        adapter.notifyItemChanged(position);
    }

    /**
     * Valid only in NORMAL mode. Marks the source app, switches every row into copy mode and shows
     * a dialog that explains pasting.
     */
    public void onAppCopyClick(WeekSchedule app, View v, int position) {
        Log.d(logTag, "onAppCopyClick: ");

        if (Preferences.isPremium(view)) {
        }

        if (LimitationConfig.DEFAULT_LIMITATION == LimitationConfig.LimitationType.APP_CONFIGURATION_NUMBER_LIMITATION) {
        }

        if (screenType != AppsLockSettingsActivityView.ViewMode.NORMAL) {
            Log.e(logTag, "onAppCopyClick: screen mode error !!!!!!!!! ");
            throw new RuntimeException("screen mode is wrong, it is normal !!!!");
        }

        app.setCopyMode(WeekSchedule.CopyMode.SELECTED_FOR_COPY);
        copiedApp = app;
        screenType = AppsLockSettingsActivityView.ViewMode.COPY_PASTE_CONFIG;
        adapter.setConfigMode(AppsLockSettingsActivityView.ViewMode.COPY_PASTE_CONFIG);
        // All rows are rebound because every row changes its look in the new mode, not only the
        // clicked one.
        adapter.notifyDataSetChanged();
        updatePasteButtonVisibility();

        // The dialog is cancelable, and its button only dismisses it; the copy mode stays active.
        AlertDialog alertDialog = new AlertDialog.Builder(view).setCancelable(true).setMessage(view.getResources().getString(R.string.apps_settings_screen_config_paste_explanation_alert_message)).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        alertDialog.show();

        if (AnalyticsConfig.analyticsEnabled) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("appSettingsCopy").setLabel("appsSettingsScreen").build());
        }

    }

    /**
     * Only the paste floating button is handled; other ids do nothing.
     */
    public void onClick(View v) {
        Log.d(logTag, "onClick: ");
        switch (v.getId()) {
            case R.id.activity_apps_lock_settings_paste_float_button:
                Log.d(logTag, "onButtonClick: paste float button");
                // Both checks throw before anything is written, so a failed paste leaves the
                // stored configurations unchanged.
                if (copiedApp == null) {
                    Log.e(logTag, "onButtonClick: error no copied app in copy paste screen mode!!!!!!");
                    throw new RuntimeException("error copie app is null");
                }
                if (screenType != AppsLockSettingsActivityView.ViewMode.COPY_PASTE_CONFIG) {
                    Log.e(logTag, "onButtonClick: error wrong screen mode, not copy paste config");
                    throw new RuntimeException("onButtonClick: error wrong screen mode, not copy paste config");
                }
                // Targets are taken from the full list, so apps marked earlier and later hidden by
                // the filter still receive the paste.
                ArrayList<String> targetPackagesForPaste = new ArrayList<>();
                for (WeekSchedule app : appList) {
                    if (app.getCopyMode() == WeekSchedule.CopyMode.SELECTED_FOR_PASTE) {
                        targetPackagesForPaste.add(app.getPackageName());
                    }
                }
                AppLockManager.copyAppLockConfig(view, copiedApp.getPackageName(), targetPackagesForPaste);

                // Reloads the list so that pasted schedules are shown. The enabled flag of each
                // reloaded app is taken from the old entry with the same package. Apps without such
                // an entry keep the loaded value.
                ArrayList<WeekSchedule> refreshedInstalledApps = AppLockManager.getAllInstalledAppsForSettings(view);

                // Each reloaded app takes the flag of the first old entry with the same package;
                // the break stops the inner scan at that match.
                for (WeekSchedule refreshedApp : refreshedInstalledApps) {
                    for (WeekSchedule app : appList) {
                        if (app.getPackageName().equals(refreshedApp.getPackageName())) {
                            refreshedApp.setEnabled(app.isEnabled());
                            break;
                        }

                    }
                }
                appList = refreshedInstalledApps;
                screenType = AppsLockSettingsActivityView.ViewMode.NORMAL;
                updatePasteButtonVisibility();
                // The current filter is applied again to the new list, so the visible subset stays
                // the same after the paste.
                adapter.setAppSettings(getFilteredAppArrayList(appList, filter));
                adapter.setConfigMode(AppsLockSettingsActivityView.ViewMode.NORMAL);
                adapter.notifyDataSetChanged();

                if (AnalyticsConfig.analyticsEnabled) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("appSettingsPaste").setLabel("appsSettingsScreen").build());
                }

                break;
        }
    }

}
