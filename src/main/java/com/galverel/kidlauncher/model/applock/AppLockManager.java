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
import java.util.Iterator;
import java.util.List;

public class AppLockManager {
    private static final String logTag = AppLockManager.class.getSimpleName();
    private static String[] hiddenPackages = new String[]{"com.android.settings","com.galverel.klauncher" };

    /**
     * Exact, case-sensitive match against hiddenPackages. Listed packages never appear in either
     * app list.
     */
    private static boolean isExcludedPackage(String str) {
        for (String equals : hiddenPackages) {
            if (equals.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<BaseItem> getLaunchableApps(Context context, String str) {
        ArrayList arrayList = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        // A package with several launcher activities is listed only once.
        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            hashSet.add(resolveInfo.activityInfo.packageName);
        }
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            try {
                arrayList2.add(packageManager.getPackageInfo(str2, PackageManager.GET_META_DATA));
            } catch (NameNotFoundException unused) {
            }
        }
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            PackageInfo packageInfo = (PackageInfo) it2.next();
            // A null or empty filter keeps every app. Otherwise the filter is a case-insensitive
            // substring match on the visible label.
            if (!isExcludedPackage(packageInfo.packageName) && (str == null || str.isEmpty() || packageInfo.applicationInfo.loadLabel(packageManager).toString().toLowerCase().contains(str.toLowerCase()))) {
                BaseItem alcterTableRow = new BaseItem();
                alcterTableRow.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                alcterTableRow.setLabel(packageInfo.applicationInfo.packageName);
                alcterTableRow.setPackageName(packageInfo.applicationInfo.packageName);
                alcterTableRow.setVersionCode(packageInfo.versionCode);
                alcterTableRow.setVersionName(packageInfo.versionName);
                arrayList.add(alcterTableRow);
            }
        }
        // The result is ordered by label, ignoring case.
        Collections.sort(arrayList, new Comparator<BaseItem>() {
            public int compare(BaseItem alcterTableRow1, BaseItem alcterTableRow2) {
                return alcterTableRow1.getName().compareToIgnoreCase(alcterTableRow2.getName());
            }
        });
        return arrayList;
    }

    public static WeekSchedule getAppForSettings(Context context, String str) throws NameNotFoundException {
        Log.d(logTag, "getAppsForSettings: ");
        PackageManager packageManager = context.getPackageManager();
        // Throws NameNotFoundException when the package is not installed, before any lock rows are
        // read.
        PackageInfo packageInfo = packageManager.getPackageInfo(str, PackageManager.GET_META_DATA);
        // All lock rows are loaded and then filtered in memory by package name.
        ArrayList arrayList = getAppLockRows(context);
        WeekSchedule alockedApp = new WeekSchedule();
        alockedApp.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
        alockedApp.setLabel(packageInfo.applicationInfo.packageName);
        alockedApp.setPackageName(packageInfo.applicationInfo.packageName);
        alockedApp.setVersionCode(packageInfo.versionCode);
        alockedApp.setVersionName(packageInfo.versionName);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            AppLimit appLock = (AppLimit) it.next();
            if (appLock.getPackageName().equals(alockedApp.getPackageName())) {
                // A range starting at midnight gives the morning lock end, any other range the evening lock start.
                if (appLock.getStartLock() == 0) {
                    int c = TimeUtils.toScheduleTime(appLock.getEndLock());
                    // Days 1 to 7 follow Calendar's Sunday-to-Saturday numbering; any other day
                    // value is ignored. When one package has several rows for the same day and
                    // kind, the last row read wins.
                    switch (appLock.getDay()) {
                        case 1:
                            alockedApp.getSunday().start = c;
                            break;
                        case 2:
                            alockedApp.getMonday().start = c;
                            break;
                        case 3:
                            alockedApp.getTuesday().start = c;
                            break;
                        case 4:
                            alockedApp.getWednesday().start = c;
                            break;
                        case 5:
                            alockedApp.getThursday().start = c;
                            break;
                        case 6:
                            alockedApp.getFriday().start = c;
                            break;
                        case 7:
                            alockedApp.getSaturday().start = c;
                            break;
                    }
                } else {
                    int c2 = TimeUtils.toScheduleTime(appLock.getStartLock());
                    switch (appLock.getDay()) {
                        case 1:
                            alockedApp.getSunday().end = c2;
                            break;
                        case 2:
                            alockedApp.getMonday().end = c2;
                            break;
                        case 3:
                            alockedApp.getTuesday().end = c2;
                            break;
                        case 4:
                            alockedApp.getWednesday().end = c2;
                            break;
                        case 5:
                            alockedApp.getThursday().end = c2;
                            break;
                        case 6:
                            alockedApp.getFriday().end = c2;
                            break;
                        case 7:
                            alockedApp.getSaturday().end = c2;
                            break;
                    }
                }
            }
        }
        return alockedApp;
    }

    public static ArrayList<WeekSchedule> getAllInstalledAppsForSettings(Context context) {
        Log.d(logTag, "getAllInstalledAppsForSettings: ");
        // A null filter keeps every launchable app.
        return getAllInstalledAppsWithLauncher(context, null);
    }

    public static ArrayList<WeekSchedule> getAllInstalledAppsWithLauncher(Context context, String str) {
        Log.d(logTag, "getAllInstalledAppsWithLauncher: ");
        ArrayList arrayList = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            hashSet.add(resolveInfo.activityInfo.packageName);
        }
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            try {
                arrayList2.add(packageManager.getPackageInfo(str2, PackageManager.GET_META_DATA));
            } catch (NameNotFoundException unused) {
            }
        }
        // Lock rows are read once for the whole list instead of once per app. Apps with no rows
        // keep the WeekSchedule defaults.
        ArrayList appLockRows = getAppLockRows(context);
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            PackageInfo packageInfo = (PackageInfo) it2.next();
            // Same filter as getLaunchableApps: null or empty keeps everything, and otherwise a
            // case-insensitive label substring match.
            if (!isExcludedPackage(packageInfo.packageName) && (str == null || str.isEmpty() || packageInfo.applicationInfo.loadLabel(packageManager).toString().toLowerCase().contains(str.toLowerCase()))) {
                WeekSchedule alockedApp = new WeekSchedule();
                alockedApp.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                alockedApp.setLabel(packageInfo.applicationInfo.packageName);
                alockedApp.setPackageName(packageInfo.applicationInfo.packageName);
                alockedApp.setVersionCode(packageInfo.versionCode);
                alockedApp.setVersionName(packageInfo.versionName);
                Iterator it3 = appLockRows.iterator();
                while (it3.hasNext()) {
                    AppLimit appLock = (AppLimit) it3.next();
                    if (appLock.getPackageName().equals(alockedApp.getPackageName())) {
                        if (appLock.getStartLock() == 0) {
                            int c = TimeUtils.toScheduleTime(appLock.getEndLock());
                            switch (appLock.getDay()) {
                                case 1:
                                    alockedApp.getSunday().start = c;
                                    break;
                                case 2:
                                    alockedApp.getMonday().start = c;
                                    break;
                                case 3:
                                    alockedApp.getTuesday().start = c;
                                    break;
                                case 4:
                                    alockedApp.getWednesday().start = c;
                                    break;
                                case 5:
                                    alockedApp.getThursday().start = c;
                                    break;
                                case 6:
                                    alockedApp.getFriday().start = c;
                                    break;
                                case 7:
                                    alockedApp.getSaturday().start = c;
                                    break;
                            }
                        } else {
                            int c2 = TimeUtils.toScheduleTime(appLock.getStartLock());
                            switch (appLock.getDay()) {
                                case 1:
                                    alockedApp.getSunday().end = c2;
                                    break;
                                case 2:
                                    alockedApp.getMonday().end = c2;
                                    break;
                                case 3:
                                    alockedApp.getTuesday().end = c2;
                                    break;
                                case 4:
                                    alockedApp.getWednesday().end = c2;
                                    break;
                                case 5:
                                    alockedApp.getThursday().end = c2;
                                    break;
                                case 6:
                                    alockedApp.getFriday().end = c2;
                                    break;
                                case 7:
                                    alockedApp.getSaturday().end = c2;
                                    break;
                            }
                        }
                    }
                }
                arrayList.add(alockedApp);
            }
        }
        // Ordered by label, ignoring case, like getLaunchableApps.
        Collections.sort(arrayList, new Comparator<BaseItem>() {
            public int compare(BaseItem alcterTableRow1, BaseItem alcterTableRow2) {
                return alcterTableRow1.getName().compareToIgnoreCase(alcterTableRow2.getName());
            }
        });
        return arrayList;
    }

    public static int deleteAppLockRangesForDay(Context context, String str, int i) {
        Log.d(logTag, "clearAppLockRange: ");
        // The day is bound as its decimal text. Returns the number of rows deleted.
        return context.getContentResolver().delete(AppsContentUris.APP_LOCK_URI, "package_name LIKE ? AND day LIKE ?", new String[]{str, String.valueOf(i)});
    }

    public static int deleteAppLockRanges(Context context, String str) {
        Log.d(logTag, "clearAppLockRange: ");
        // Removes every range for the package on all days. Returns the number of rows deleted.
        return context.getContentResolver().delete(AppsContentUris.APP_LOCK_URI, "package_name LIKE ?", new String[]{str});
    }

    public static void insertAppLockRange(Context context, String str, int i, Number number, Number number2) {
        Log.d(logTag, "addAppLockRange: ");
        ContentValues contentValues = new ContentValues();
        contentValues.put("package_name", str);
        contentValues.put("day", Integer.valueOf(i));
        // Both bounds must be Integer instances; any other Number subtype throws
        // ClassCastException here.
        contentValues.put("start_lock", Integer.valueOf(((Integer) number).intValue()));
        contentValues.put("end_lock", Integer.valueOf(((Integer) number2).intValue()));
        context.getContentResolver().insert(AppsContentUris.APP_LOCK_URI, contentValues);
    }

    public static void addAllDayLockRange(Context context, String str, int i) {
        Log.d(logTag, "addAppLockRange: ");
        // A range from 0 to 24 hours covers the whole day. Because it starts at 0, the settings
        // view reads it as a morning lock ending at 24 hours.
        insertAppLockRange(context, str, i, Integer.valueOf(0), Integer.valueOf(TimeUtils.hoursToTimeValue(24)));
    }

    public static void addAllWeekLockRanges(Context context, String str) {
        Log.d(logTag, "addAppLockRange: ");
        int i = 1;
        // Days 1 to 7 match Calendar.SUNDAY through Calendar.SATURDAY, so this adds one all-day
        // range per weekday. Existing rows are not removed first.
        while (i <= 7) {
            addAllDayLockRange(context, str, i);
            i++;
        }
    }

    public static Cursor getAppLockCursor(Context context) {
        Log.d(logTag, "getAppLockDatabaseCursor: ");
        return getFilteredAppLockCursor(context, null);
    }

    public static Cursor getFilteredAppLockCursor(Context context, String str) {
        Log.d(logTag, "getAppLockDatabaseCursor: ");
        // A null or empty name returns every lock row. Otherwise rows are matched by package name
        // with LIKE.
        if (str == null || str.isEmpty()) {
            return context.getContentResolver().query(AppsContentUris.APP_LOCK_URI, null, null, null, null);
        }
        return context.getContentResolver().query(AppsContentUris.APP_LOCK_URI, null, "package_name LIKE ?", new String[]{str}, null);
    }

    public static ArrayList<AppLimit> getAppLockRows(Context context) {
        Log.d(logTag, "getLockedAppLockTableRowArrayList: ");
        return getFilteredAppLockRows(context, null);
    }

    public static ArrayList<AppLimit> getFilteredAppLockRows(Context context, String str) {
        Log.d(logTag, "getLockedAppLockTableRowArrayList: ");
        Cursor cursor = getFilteredAppLockCursor(context, str);
        ArrayList<AppLimit> rows = readAppLockRows(cursor);
        cursor.close();
        return rows;
    }

    public static ArrayList<AppLimit> readAppLockRows(Cursor cursor) {
        Log.d(logTag, "getLockedAppLockTableRowArrayList: ");
        ArrayList arrayList = new ArrayList();
        // The cursor stays open: the loaders keep theirs, and getFilteredAppLockRows closes its own.
        // An empty cursor gives an empty list. The cursor must expose the package_name, _id, day,
        // start_lock and end_lock columns.
        if (cursor.moveToFirst()) {
            do {
                AppLimit applockRow = new AppLimit();
                applockRow.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                applockRow.setDay(cursor.getInt(cursor.getColumnIndex("day")));
                applockRow.setStartLock(cursor.getInt(cursor.getColumnIndex("start_lock")));
                applockRow.setEndLock(cursor.getInt(cursor.getColumnIndex("end_lock")));
                arrayList.add(applockRow);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    // Returns false when the current time, moved back by the given offset, falls inside a lock range of the app.
    public static boolean wasAppAuthorized(String str, ArrayList<AppLimit> arrayList, int i) {
        Log.d(logTag, "wasAppAuthorized: ");
        int i2 = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so b is the current time of day
        // in TimeUtils units, with DAY_OF_WEEK running from SUNDAY = 1 to SATURDAY = 7.
        int b = (TimeUtils.hoursToTimeValue(Calendar.getInstance().get(11)) + TimeUtils.minutesToTimeValue(Calendar.getInstance().get(12))) + TimeUtils.secondsToTimeValue(Calendar.getInstance().get(13));
        int i3 = b - i;
        // An offset that reaches back past midnight moves the check to the previous day. For
        // example, at 00:10 with a 30-minute offset the check uses 23:40, and on Sunday the day
        // wraps round to Saturday.
        if (i3 < 0) {
            i3 += TimeUtils.hoursToTimeValue(24);
            i2--;
            if (i2 < Calendar.SUNDAY) {
                i2 = Calendar.SATURDAY;
            }
        }
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                return true;
            }
            AppLimit applockRow = (AppLimit) it.next();
            // Both ends are inclusive, so a moment exactly on a range's start or end counts as
            // locked. An empty list, or no matching row, leaves the app authorized.
            if (applockRow.getDay() == i2 && applockRow.getPackageName().equals(str) && applockRow.getStartLock() <= i3 && applockRow.getEndLock() >= i3) {
                return false;
            }
        }
    }

    public static boolean isAppAuthorized(String str, ArrayList<AppLimit> arrayList) {
        Log.d(logTag, "isAppAuthorized: ");
        // An offset of 0 checks the current moment with no day wrap.
        return wasAppAuthorized(str, arrayList, 0);
    }

    public static void copyAppLockConfig(Context context, String str, ArrayList<String> arrayList) {
        Log.d(logTag, "copieAppLockConfig: ");
        ArrayList filteredAppLockRows = getFilteredAppLockRows(context, str);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            // Each target loses all of its earlier ranges before the copy, so the result replaces
            // its schedule instead of merging.
            deleteAppLockRanges(context, str2);
            // The source rows were read before any delete. So a target equal to the source still
            // gets its ranges back, and an empty source leaves every target with no ranges.
            for (int i = 0; i < filteredAppLockRows.size(); i++) {
                AppLimit applockRow = (AppLimit) filteredAppLockRows.get(i);
                insertAppLockRange(context, str2, applockRow.getDay(), Integer.valueOf(applockRow.getStartLock()), Integer.valueOf(applockRow.getEndLock()));
            }
        }
    }
}
