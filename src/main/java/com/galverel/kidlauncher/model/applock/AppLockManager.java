/*
 * Reads and writes per-app weekly lock ranges through a content provider and tests the clock
 * against them. Launcher-activity queries supply the app lists. Each stored row holds a package, a
 * Calendar day, a start and an end; it is read through a cursor into an AppLimit. The settings
 * methods fold those rows into one WeekSchedule per app: a range starting at 0 sets a day's start,
 * and any other range sets its end. The authorization checks take a row list already read by
 * getAppLockRows, so they do no database work themselves.
 */
package com.galverel.kidlauncher.model.applock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.util.Log;

import com.galverel.kidlauncher.database.contract.AppsContentUris;
import com.galverel.kidlauncher.model.AppLimit;
import com.galverel.kidlauncher.model.BaseItem;
import com.galverel.kidlauncher.model.WeekSchedule;
import com.galverel.kidlauncher.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Every member is static, so callers use the class without an instance; the only class-level state
 * is the log tag and the exclusion list below.
 */
public class AppLockManager {
    private static final String logTag = AppLockManager.class.getSimpleName();
    /**
     * These package names are left out of both app lists built here; isExcludedPackage compares
     * them by exact, case-sensitive equality, so no prefix or pattern matching applies.
     */
    private static String[] hiddenPackages = new String[]{"com.android.settings","com.galverel.klauncher" };

    /**
     * This is a linear scan over hiddenPackages; a null packageName returns false because equals
     * is called on the array entries, not on the argument.
     */
    private static boolean isExcludedPackage(String packageName) {
        for (String hiddenPackage : hiddenPackages) {
            if (hiddenPackage.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the sorted list of launchable apps without lock data. A package with several launcher
     * activities appears once because its name passes through a HashSet first. A null or empty
     * filter keeps every app; otherwise the filter is a case-insensitive substring test on the
     * label, so "cam" keeps an app labelled "Camera".
     */
    public static ArrayList<BaseItem> getLaunchableApps(Context context, String filter) {
        ArrayList<BaseItem> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        HashSet<String> packageNames = new HashSet<>();
        ArrayList<PackageInfo> packageInfos = new ArrayList<>();
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            packageNames.add(resolveInfo.activityInfo.packageName);
        }
        for (String packageName : packageNames) {
            try {
                // A package can be removed between the activity query and this lookup; the
                // NameNotFoundException then drops that package alone instead of failing the whole
                // list.
                packageInfos.add(packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA));
            } catch (NameNotFoundException unused) {
            }
        }
        for (PackageInfo packageInfo : packageInfos) {
            // The exclusion test runs first, so excluded packages never have their label loaded; a
            // matching label is loaded again on the next line.
            if (!isExcludedPackage(packageInfo.packageName) && (filter == null || filter.isEmpty() || packageInfo.applicationInfo.loadLabel(packageManager).toString().toLowerCase().contains(filter.toLowerCase()))) {
                BaseItem app = new BaseItem();
                app.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                app.setPackageName(packageInfo.applicationInfo.packageName);
                app.setVersionCode(packageInfo.versionCode);
                app.setVersionName(packageInfo.versionName);
                apps.add(app);
            }
        }
        // The HashSet gives no defined order, so this sort fixes the result order by label
        // ignoring case, e.g. "alarm" before "Browser"; apps with equal labels keep no defined
        // relative order.
        Collections.sort(apps, new Comparator<BaseItem>() {
            public int compare(BaseItem app1, BaseItem app2) {
                return app1.getName().compareToIgnoreCase(app2.getName());
            }
        });
        return apps;
    }

    /**
     * Builds the WeekSchedule of one installed package. getPackageInfo throws
     * NameNotFoundException when the package is not installed, before any database read. Every
     * stored row for every package is then read and matched by exact package name. A day with no
     * matching row keeps whatever start and end a new WeekSchedule has.
     */
    public static WeekSchedule getAppForSettings(Context context, String packageName) throws NameNotFoundException {
        Log.d(logTag, "getAppForSettings: ");
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        ArrayList<AppLimit> appLockRows = getAppLockRows(context);
        WeekSchedule alockedApp = new WeekSchedule();
        alockedApp.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
        alockedApp.setPackageName(packageInfo.applicationInfo.packageName);
        alockedApp.setVersionCode(packageInfo.versionCode);
        alockedApp.setVersionName(packageInfo.versionName);
        for (AppLimit appLock : appLockRows) {
            if (appLock.getPackageName().equals(alockedApp.getPackageName())) {
                // A range starting at midnight gives the morning lock end, any other range the evening lock start.
                if (appLock.getStartLock() == 0) {
                    // Trace: an all-day row from addAllDayLockRange has start 0 and end
                    // hoursToTimeValue(24), so it lands here and sets the day's start to
                    // toScheduleTime of that 24-hour value.
                    int morningLockEnd = TimeUtils.toScheduleTime(appLock.getEndLock());
                    // Days follow Calendar's SUNDAY to SATURDAY numbering; any other day
                    // value is ignored. When one package has several rows for the same day and
                    // kind, the last row read wins.
                    switch (appLock.getDay()) {
                        case Calendar.SUNDAY:
                            alockedApp.getSunday().start = morningLockEnd;
                            break;
                        case Calendar.MONDAY:
                            alockedApp.getMonday().start = morningLockEnd;
                            break;
                        case Calendar.TUESDAY:
                            alockedApp.getTuesday().start = morningLockEnd;
                            break;
                        case Calendar.WEDNESDAY:
                            alockedApp.getWednesday().start = morningLockEnd;
                            break;
                        case Calendar.THURSDAY:
                            alockedApp.getThursday().start = morningLockEnd;
                            break;
                        case Calendar.FRIDAY:
                            alockedApp.getFriday().start = morningLockEnd;
                            break;
                        case Calendar.SATURDAY:
                            alockedApp.getSaturday().start = morningLockEnd;
                            break;
                    }
                } else {
                    // A row whose start is not 0 sets only the day's end. Its own end value is
                    // never read here, so two rows with the same start and different ends give the
                    // same schedule.
                    int eveningLockStart = TimeUtils.toScheduleTime(appLock.getStartLock());
                    switch (appLock.getDay()) {
                        case Calendar.SUNDAY:
                            alockedApp.getSunday().end = eveningLockStart;
                            break;
                        case Calendar.MONDAY:
                            alockedApp.getMonday().end = eveningLockStart;
                            break;
                        case Calendar.TUESDAY:
                            alockedApp.getTuesday().end = eveningLockStart;
                            break;
                        case Calendar.WEDNESDAY:
                            alockedApp.getWednesday().end = eveningLockStart;
                            break;
                        case Calendar.THURSDAY:
                            alockedApp.getThursday().end = eveningLockStart;
                            break;
                        case Calendar.FRIDAY:
                            alockedApp.getFriday().end = eveningLockStart;
                            break;
                        case Calendar.SATURDAY:
                            alockedApp.getSaturday().end = eveningLockStart;
                            break;
                    }
                }
            }
        }
        return alockedApp;
    }

    /**
     * Returns the lock schedule of every launchable app by passing a null filter, so no label
     * filtering applies.
     */
    public static ArrayList<WeekSchedule> getAllInstalledAppsForSettings(Context context) {
        Log.d(logTag, "getAllInstalledAppsForSettings: ");
        return getAllInstalledAppsWithLauncher(context, null);
    }

    /**
     * Gathers, filters and sorts packages the same way as getLaunchableApps. Each kept app comes
     * back as a WeekSchedule filled from its rows with the same start-0 split as
     * getAppForSettings. The work grows with apps times rows, because each app scans the whole row
     * list.
     */
    public static ArrayList<WeekSchedule> getAllInstalledAppsWithLauncher(Context context, String filter) {
        Log.d(logTag, "getAllInstalledAppsWithLauncher: ");
        ArrayList<WeekSchedule> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        HashSet<String> packageNames = new HashSet<>();
        ArrayList<PackageInfo> packageInfos = new ArrayList<>();
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            packageNames.add(resolveInfo.activityInfo.packageName);
        }
        for (String packageName : packageNames) {
            try {
                packageInfos.add(packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA));
            } catch (NameNotFoundException unused) {
            }
        }
        // Rows are read once, after the package lookups, and every app in the loop shares them, so
        // the provider is queried a single time per call.
        ArrayList<AppLimit> appLockRows = getAppLockRows(context);
        for (PackageInfo packageInfo : packageInfos) {
            if (!isExcludedPackage(packageInfo.packageName) && (filter == null || filter.isEmpty() || packageInfo.applicationInfo.loadLabel(packageManager).toString().toLowerCase().contains(filter.toLowerCase()))) {
                WeekSchedule alockedApp = new WeekSchedule();
                alockedApp.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                alockedApp.setPackageName(packageInfo.applicationInfo.packageName);
                alockedApp.setVersionCode(packageInfo.versionCode);
                alockedApp.setVersionName(packageInfo.versionName);
                for (AppLimit appLock : appLockRows) {
                    if (appLock.getPackageName().equals(alockedApp.getPackageName())) {
                        if (appLock.getStartLock() == 0) {
                            int morningLockEnd = TimeUtils.toScheduleTime(appLock.getEndLock());
                            switch (appLock.getDay()) {
                                case Calendar.SUNDAY:
                                    alockedApp.getSunday().start = morningLockEnd;
                                    break;
                                case Calendar.MONDAY:
                                    alockedApp.getMonday().start = morningLockEnd;
                                    break;
                                case Calendar.TUESDAY:
                                    alockedApp.getTuesday().start = morningLockEnd;
                                    break;
                                case Calendar.WEDNESDAY:
                                    alockedApp.getWednesday().start = morningLockEnd;
                                    break;
                                case Calendar.THURSDAY:
                                    alockedApp.getThursday().start = morningLockEnd;
                                    break;
                                case Calendar.FRIDAY:
                                    alockedApp.getFriday().start = morningLockEnd;
                                    break;
                                case Calendar.SATURDAY:
                                    alockedApp.getSaturday().start = morningLockEnd;
                                    break;
                            }
                        } else {
                            int eveningLockStart = TimeUtils.toScheduleTime(appLock.getStartLock());
                            switch (appLock.getDay()) {
                                case Calendar.SUNDAY:
                                    alockedApp.getSunday().end = eveningLockStart;
                                    break;
                                case Calendar.MONDAY:
                                    alockedApp.getMonday().end = eveningLockStart;
                                    break;
                                case Calendar.TUESDAY:
                                    alockedApp.getTuesday().end = eveningLockStart;
                                    break;
                                case Calendar.WEDNESDAY:
                                    alockedApp.getWednesday().end = eveningLockStart;
                                    break;
                                case Calendar.THURSDAY:
                                    alockedApp.getThursday().end = eveningLockStart;
                                    break;
                                case Calendar.FRIDAY:
                                    alockedApp.getFriday().end = eveningLockStart;
                                    break;
                                case Calendar.SATURDAY:
                                    alockedApp.getSaturday().end = eveningLockStart;
                                    break;
                            }
                        }
                    }
                }
                // Apps are added whether or not any row matched, so an app with no ranges still
                // appears with a default schedule.
                apps.add(alockedApp);
            }
        }
        // The comparator is declared on BaseItem, which sort accepts because WeekSchedule is a
        // BaseItem; the order is by label ignoring case.
        Collections.sort(apps, new Comparator<BaseItem>() {
            public int compare(BaseItem app1, BaseItem app2) {
                return app1.getName().compareToIgnoreCase(app2.getName());
            }
        });
        return apps;
    }

    /**
     * Removes the package's rows for one day and returns the count the provider reports deleted, 0
     * when none matched. The day is bound as its decimal string, e.g. Calendar.MONDAY becomes "2".
     */
    public static int deleteAppLockRangesForDay(Context context, String packageName, int day) {
        Log.d(logTag, "deleteAppLockRangesForDay: ");
        return context.getContentResolver().delete(AppsContentUris.APP_LOCK_URI, "package_name LIKE ? AND day LIKE ?", new String[]{packageName, String.valueOf(day)});
    }

    /**
     * Removes the package's rows for every day and returns the deleted count.
     */
    public static int deleteAppLockRanges(Context context, String packageName) {
        Log.d(logTag, "deleteAppLockRanges: ");
        return context.getContentResolver().delete(AppsContentUris.APP_LOCK_URI, "package_name LIKE ?", new String[]{packageName});
    }

    /**
     * Adds one range row without checking it against existing rows for overlap or duplicates.
     * startLock and endLock must be Integer objects: int arguments box to Integer, but a Long or
     * Double would throw ClassCastException at the casts below. The Uri returned by insert is
     * discarded.
     */
    public static void insertAppLockRange(Context context, String packageName, int day, Number startLock, Number endLock) {
        Log.d(logTag, "insertAppLockRange: ");
        ContentValues contentValues = new ContentValues();
        contentValues.put("package_name", packageName);
        contentValues.put("day", day);
        contentValues.put("start_lock", (Integer) startLock);
        contentValues.put("end_lock", (Integer) endLock);
        context.getContentResolver().insert(AppsContentUris.APP_LOCK_URI, contentValues);
    }

    public static void addAllDayLockRange(Context context, String packageName, int day) {
        Log.d(logTag, "addAllDayLockRange: ");
        // Start 0 to a full day's value covers the whole day. wasAppAuthorized's inclusive bounds
        // then reject every time on that day, since its time of day never reaches the 24-hour
        // value without an offset.
        insertAppLockRange(context, packageName, day, 0, TimeUtils.hoursToTimeValue(24));
    }

    public static void addAllWeekLockRanges(Context context, String packageName) {
        Log.d(logTag, "addAllWeekLockRanges: ");
        // This adds one all-day range per weekday. Existing rows are not removed first.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            // Calendar.SUNDAY to SATURDAY runs 1 to 7, so this makes seven inserts, each a
            // separate provider call.
            addAllDayLockRange(context, packageName, day);
        }
    }

    public static Cursor getAppLockCursor(Context context) {
        Log.d(logTag, "getAppLockCursor: ");
        // Returns a cursor over every row of every package; the caller owns it and must close it.
        return getFilteredAppLockCursor(context, null);
    }

    public static Cursor getFilteredAppLockCursor(Context context, String packageName) {
        Log.d(logTag, "getFilteredAppLockCursor: ");
        // An empty name is treated like null, so it returns all rows rather than none.
        if (packageName == null || packageName.isEmpty()) {
            return context.getContentResolver().query(AppsContentUris.APP_LOCK_URI, null, null, null, null);
        }
        // The caller must close the returned cursor.
        return context.getContentResolver().query(AppsContentUris.APP_LOCK_URI, null, "package_name LIKE ?", new String[]{packageName}, null);
    }

    public static ArrayList<AppLimit> getAppLockRows(Context context) {
        Log.d(logTag, "getAppLockRows: ");
        return getFilteredAppLockRows(context, null);
    }

    public static ArrayList<AppLimit> getFilteredAppLockRows(Context context, String packageName) {
        Log.d(logTag, "getFilteredAppLockRows: ");
        // The cursor opened here is also closed here, once its rows are copied into AppLimit
        // objects, so callers get a plain list with no resource to release.
        Cursor cursor = getFilteredAppLockCursor(context, packageName);
        ArrayList<AppLimit> rows = readAppLockRows(cursor);
        cursor.close();
        return rows;
    }

    /**
     * Walks from the first row to the last and moves the cursor's position; after a non-empty read
     * the cursor sits past its last row.
     */
    public static ArrayList<AppLimit> readAppLockRows(Cursor cursor) {
        Log.d(logTag, "readAppLockRows: ");
        ArrayList<AppLimit> rows = new ArrayList<>();
        // The cursor stays open: the loaders keep theirs, and getFilteredAppLockRows closes its own.
        // An empty cursor gives an empty list. The cursor must expose the package_name, _id, day,
        // start_lock and end_lock columns.
        if (cursor.moveToFirst()) {
            do {
                AppLimit applockRow = new AppLimit();
                // Column indexes are looked up again on every row. The values are copied out, so
                // the list stays valid after the cursor closes.
                applockRow.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                applockRow.setDay(cursor.getInt(cursor.getColumnIndex("day")));
                applockRow.setStartLock(cursor.getInt(cursor.getColumnIndex("start_lock")));
                applockRow.setEndLock(cursor.getInt(cursor.getColumnIndex("end_lock")));
                rows.add(applockRow);
            } while (cursor.moveToNext());
        }
        return rows;
    }

    // Returns false when the current time, moved back by the given offset, falls inside a lock range of the app.
    public static boolean wasAppAuthorized(String packageName, ArrayList<AppLimit> appLockRows, int offset) {
        // Only the rows passed in are checked, so changes saved after they were read are not seen.
        // A negative offset moves the time forward with no wrap, so a time past the end of the day
        // is tested against today's rows.
        Log.d(logTag, "wasAppAuthorized: ");
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // now is the current time of day in TimeUtils units, with DAY_OF_WEEK running from
        // SUNDAY = 1 to SATURDAY = 7.
        int now = TimeUtils.hoursToTimeValue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) + TimeUtils.minutesToTimeValue(Calendar.getInstance().get(Calendar.MINUTE)) + TimeUtils.secondsToTimeValue(Calendar.getInstance().get(Calendar.SECOND));
        // Trace the wrap: when the offset exceeds the time since midnight, time goes negative, one
        // day's value is added and the day steps back, with SUNDAY (1) going to 0 and wrapping to
        // SATURDAY (7). At most one day is stepped back, so an offset longer than a day does not
        // move further.
        int time = now - offset;
        if (time < 0) {
            time += TimeUtils.hoursToTimeValue(24);
            day--;
            if (day < Calendar.SUNDAY) {
                day = Calendar.SATURDAY;
            }
        }
        for (AppLimit applockRow : appLockRows) {
            // Both bounds are inclusive, so a time equal to a range's start or end counts as
            // locked. The first matching row returns false; an empty list, or no match, returns
            // true.
            if (applockRow.getDay() == day && applockRow.getPackageName().equals(packageName) && applockRow.getStartLock() <= time && applockRow.getEndLock() >= time) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the same check at the current moment, with no offset.
     */
    public static boolean isAppAuthorized(String packageName, ArrayList<AppLimit> appLockRows) {
        Log.d(logTag, "isAppAuthorized: ");
        return wasAppAuthorized(packageName, appLockRows, 0);
    }

    /**
     * Replaces each target's ranges with copies of the source's. The source rows are read once,
     * before any delete. A target equal to the source therefore ends with the same rows it had,
     * and a source with no rows leaves every target with none. An empty target list changes
     * nothing.
     */
    public static void copyAppLockConfig(Context context, String sourcePackage, ArrayList<String> targetPackages) {
        Log.d(logTag, "copyAppLockConfig: ");
        ArrayList<AppLimit> filteredAppLockRows = getFilteredAppLockRows(context, sourcePackage);
        for (String targetPackage : targetPackages) {
            deleteAppLockRanges(context, targetPackage);
            for (int i = 0; i < filteredAppLockRows.size(); i++) {
                AppLimit applockRow = filteredAppLockRows.get(i);
                // Each copy keeps the source row's day, start and end; only the package name
                // changes.
                insertAppLockRange(context, targetPackage, applockRow.getDay(), applockRow.getStartLock(), applockRow.getEndLock());
            }
        }
    }
}
