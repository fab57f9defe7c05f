/*
 * Checks the app's lock rows end to end. The first part covers the content provider that stores
 * them, which AppLockManager reaches through the content resolver. The middle part covers
 * AppDetectionService, which loads the rows, decides whether the package in front is blocked and
 * starts AppLockActivityView for it. The last part covers that lock screen, which binds to the
 * service and on the right password grants a one-shot unlock. Blocked launches are spotted by
 * scanning started activities for the lock screen and reading its "packageName" extra. Times in
 * the rows are minutes of the day from 0 to 1440, and days use Calendar's DAY_OF_WEEK numbers.
 */
package com.galverel.kidlauncher;

import static com.galverel.kidlauncher.TestApps.idleUntil;
import static com.galverel.kidlauncher.TestApps.install;
import static com.galverel.kidlauncher.TestApps.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.galverel.kidlauncher.database.LockDatabase;
import com.galverel.kidlauncher.database.contract.AppsContentUris;
import com.galverel.kidlauncher.model.AppLimit;
import com.galverel.kidlauncher.model.applock.AppLockManager;
import com.galverel.kidlauncher.service.AppDetectionService;
import com.galverel.kidlauncher.view.activity.AppLockActivityView;
import com.galverel.kidlauncher.view.activity.MainActivityView;
import com.galverel.klauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The lock rows, the blocking service and the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, so the ranges added by each test use the weekday on
     * which that test started.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    @Before
    public void installApps() {
        // paint gets a styled label, which the lock screen must still show as the plain text
        // "paint".
        install("com.example.paint", TestApps.styled("paint"));
        install("com.example.zoo", "Zoo");
    }

    private static List<String> blockedPackages() {
        List<String> blocked = new ArrayList<>();
        // Each call goes through startedActivities(), so the callers below treat every result as a
        // new batch and gather the batches themselves.
        for (Intent intent : startedActivities()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AppLockActivityView.class.getName())) {
                blocked.add(intent.getStringExtra("packageName"));
            }
        }
        return blocked;
    }

    private void bringToFront(String packageName) {
        ShadowUsageStatsManager usageStats = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        // A daily usage-stats entry last used now makes the package the one most recently in front
        // for a usage-stats lookup.
        usageStats.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /**
     * Used only after paint has been given an all-day range for today. Waiting until paint is
     * blocked shows that the service has finished loading its lock rows.
     */
    private AppDetectionService loadedService() throws Exception {
        AppDetectionService service = Robolectric.buildService(AppDetectionService.class).create().get();
        idleUntil(() -> service.shouldBlockApp("com.example.paint"));
        return service;
    }

    @Test
    public void providerStoresDeletesAndNotifiesItsUri() {
        List<Boolean> changes = new ArrayList<>();
        // The observer is registered for descendants too, so changes notified on any URI under
        // APP_LOCK_URI are counted.
        app.getContentResolver().registerContentObserver(AppsContentUris.APP_LOCK_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.add(selfChange);
            }
        });
        // addAllWeekLockRanges writes one row per weekday, seven in all. Together with Zoo's
        // single insert that gives 8 rows and 8 change notifications.
        AppLockManager.addAllWeekLockRanges(app, "com.example.paint");
        AppLockManager.insertAppLockRange(app, "com.example.zoo", 2, 480, 600);
        // The count is read right after the calls, with no idling, so change notifications must
        // reach the observer at once.
        assertEquals(8, changes.size());
        assertEquals(8, AppLockManager.getAppLockRows(app).size());
        List<AppLimit> zoo = AppLockManager.getFilteredAppLockRows(app, "com.example.zoo");
        assertEquals(Arrays.asList(2, 480, 600), Arrays.asList(zoo.get(0).getDay(), zoo.get(0).getStartLock(), zoo.get(0).getEndLock()));

        // Deleting Tuesday (day 3) removes 1 of paint's 7 rows, and the full delete then removes
        // the other 6. That adds 2 notifications for 10 in all and leaves only Zoo's row.
        assertEquals(1, AppLockManager.deleteAppLockRangesForDay(app, "com.example.paint", 3));
        assertEquals(6, AppLockManager.deleteAppLockRanges(app, "com.example.paint"));
        assertEquals(10, changes.size());
        assertEquals(1, AppLockManager.getAppLockRows(app).size());

        // Building the provider for the app's authority puts the tracking subclass in place for
        // that authority, so the two manager queries below go through it.
        TrackedLockDatabase tracked = Robolectric.buildContentProvider(TrackedLockDatabase.class).create(AppsContentUris.AUTHORITY).get();
        AppLockManager.getAppLockRows(app);
        AppLockManager.getFilteredAppLockRows(app, "com.example.zoo");
        assertEquals(2, tracked.cursors.size());
        for (Cursor cursor : tracked.cursors) {
            // Every cursor the provider handed out must be closed by AppLockManager once it has
            // read the rows.
            assertTrue(cursor.isClosed());
        }
    }

    /** The app's provider, keeping each cursor that it hands out. */
    public static class TrackedLockDatabase extends LockDatabase {
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void serviceRunsInForegroundBlocksTheLockedFrontAppAndStopsWithItsThread() throws Exception {
        AppLockManager.addAllDayLockRange(app, "com.example.paint", today);
        bringToFront("com.example.paint");
        // startCommand(0, 1) passes no flags and start id 1. The service must then be in the
        // foreground, which gives the shadow a foreground notification.
        ServiceController<AppDetectionService> controller = Robolectric.buildService(AppDetectionService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        List<String> blocked = new ArrayList<>();
        // addAll returns false on an empty batch, so the loop goes on polling until some batch is
        // not empty and the packages gathered so far include paint.
        idleUntil(() -> blocked.addAll(blockedPackages()) && blocked.contains("com.example.paint"));

        controller.destroy();
        // After destroy the detection thread is given time to stop. The bare startedActivities()
        // drops any launch still made during that time, and the second wait then checks that no
        // further lock screen is started.
        Thread.sleep(500);
        startedActivities();
        Thread.sleep(500);
        assertTrue(blockedPackages().isEmpty());
    }

    @Test
    public void onLollipopTheServiceBlocksThePackageOfTheForegroundProcess() throws Exception {
        AppLockManager.addAllDayLockRange(app, "com.example.paint", today);
        RunningAppProcessInfo own = new RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        own.importance = RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        // The foreground process is named "com.example.paint:ui", while its package list holds
        // "com.example.paint". The test expects the blocked name to be the package, not the
        // process name, and this app's own process is only visible.
        RunningAppProcessInfo paint = new RunningAppProcessInfo("com.example.paint:ui", 2, new String[]{"com.example.paint"});
        paint.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(own, paint));
        int sdk = Build.VERSION.SDK_INT;
        // Lowering SDK_INT to 21 makes the service find the front app through the running
        // processes instead of usage stats. The finally block restores the level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            ServiceController<AppDetectionService> controller = Robolectric.buildService(AppDetectionService.class).create().startCommand(0, 1);
            List<String> blocked = new ArrayList<>();
            idleUntil(() -> blocked.addAll(blockedPackages()) && blocked.contains("com.example.paint"));
            controller.destroy();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void shouldBlockAppChecksInOrderWithAOneShotUnlock() throws Exception {
        AppLockManager.addAllDayLockRange(app, "com.example.paint", today);
        AppDetectionService service = loadedService();

        // With nothing unlocked yet: null and this app are never blocked, Settings is blocked
        // without any lock row, and Zoo has no range.
        assertFalse(service.shouldBlockApp(null));
        assertFalse(service.shouldBlockApp(app.getPackageName()));
        assertTrue(service.shouldBlockApp("com.android.settings"));
        assertFalse(service.shouldBlockApp("com.example.zoo"));

        // The unlock covers paint and names that start with it, such as "com.example.paint.extra".
        // It stays in force while this app is in front, and any other package in front ends it, so
        // the Settings check here makes paint blocked again.
        service.onCorrectPasswordValidated("com.example.paint");
        assertFalse(service.shouldBlockApp(app.getPackageName()));
        assertFalse(service.shouldBlockApp("com.example.paint"));
        assertFalse(service.shouldBlockApp("com.example.paint.extra"));
        assertFalse(service.shouldBlockApp(app.getPackageName()));
        assertTrue(service.shouldBlockApp("com.android.settings"));
        assertTrue(service.shouldBlockApp("com.example.paint"));

        service.onCorrectPasswordValidated("com.example.paint");
        assertFalse(service.shouldBlockApp("com.example.paint"));
        // A single check of an unrelated app is enough to end the unlock, even one that is not
        // blocked itself.
        assertFalse(service.shouldBlockApp("com.example.zoo"));
        assertTrue(service.shouldBlockApp("com.example.paint"));
    }

    @Test
    public void scheduleBlocksOnlyTodayBetweenBothBoundsIncluded() throws Exception {
        Calendar now;
        int minute;
        // The loop retries until at most 50 seconds of the current minute have passed, so the
        // minute read here is still current when the service checks the rows.
        do {
            now = Calendar.getInstance();
            minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        } while (now.get(Calendar.SECOND) > 50);
        int today = now.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 and Saturday 7, so the day before Sunday wraps round to
        // Saturday instead of 0.
        int yesterday = today == Calendar.SUNDAY ? Calendar.SATURDAY : today - 1;
        AppLockManager.addAllDayLockRange(app, "com.example.paint", today);
        AppLockManager.addAllDayLockRange(app, "com.example.zoo", yesterday);
        // Both bounds count as locked. At 10:30 the minute is 630, so 630–1440 and 0–630 block,
        // while 0–629 and 631–1440 do not.
        AppLockManager.insertAppLockRange(app, "com.example.start", today, minute, 1440);
        AppLockManager.insertAppLockRange(app, "com.example.end", today, 0, minute);
        AppLockManager.insertAppLockRange(app, "com.example.before", today, 0, minute - 1);
        AppLockManager.insertAppLockRange(app, "com.example.after", today, minute + 1, 1440);
        AppDetectionService service = loadedService();

        assertFalse(service.shouldBlockApp("com.example.zoo"));
        assertTrue(service.shouldBlockApp("com.example.start"));
        assertTrue(service.shouldBlockApp("com.example.end"));
        assertFalse(service.shouldBlockApp("com.example.before"));
        assertFalse(service.shouldBlockApp("com.example.after"));

        ArrayList<AppLimit> rows = AppLockManager.getAppLockRows(app);
        assertFalse(AppLockManager.isAppAuthorized("com.example.end", rows));
        assertTrue(AppLockManager.isAppAuthorized("com.example.before", rows));
        assertTrue(AppLockManager.isAppAuthorized("com.example.zoo", rows));
        // moved back past midnight, the check falls on yesterday's rows
        assertFalse(AppLockManager.wasAppAuthorized("com.example.zoo", rows, minute + 10));
        // At minute 630 the check goes 640 minutes back to 23:50 of the previous day, where paint
        // has no row.
        assertTrue(AppLockManager.wasAppAuthorized("com.example.paint", rows, minute + 10));
    }

    private ActivityController<AppLockActivityView> lockScreen(String packageName, AppDetectionService service) throws Exception {
        Intent bind = new Intent(app, AppDetectionService.class);
        // Maps the bind intent to this service instance's binder, so the lock screen's bindService
        // reaches the same service whose state the test reads.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AppDetectionService.class), service.onBind(bind));
        ActivityController<AppLockActivityView> controller = Robolectric.buildActivity(AppLockActivityView.class,
                new Intent(app, AppLockActivityView.class).putExtra("packageName", packageName)).setup();
        idleUntil(() -> true);
        return controller;
    }

    @Test
    public void lockScreenUnlocksThePackageThroughTheBoundServiceWithTheRightPassword() throws Exception {
        AppLockManager.addAllDayLockRange(app, "com.example.paint", today);
        AppDetectionService service = loadedService();
        AppLockActivityView lock = lockScreen("com.example.paint", service).get();
        assertEquals("paint", lock.appLabelTextView.getText().toString());
        assertEquals(View.VISIBLE, lock.appLabelTextView.getVisibility());

        lock.passwordEditText.setText("1234");
        lock.validateButton.performClick();
        // A wrong password sets the error on the input layout, shows the same text as a toast and
        // keeps the screen open, and paint stays blocked.
        assertEquals(app.getString(R.string.lock_app_activity_wrong_password_toast_text), lock.passwordTextInputLayout.getError().toString());
        assertEquals(app.getString(R.string.lock_app_activity_wrong_password_toast_text), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertTrue(service.shouldBlockApp("com.example.paint"));

        lock.passwordEditText.setText("0000");
        lock.validateButton.performClick();
        // The right password closes the screen and grants the same one-shot unlock as calling the
        // service directly: this app and paint pass, Zoo ends the unlock, and paint is blocked
        // again.
        assertTrue(lock.isFinishing());
        assertFalse(service.shouldBlockApp(app.getPackageName()));
        assertFalse(service.shouldBlockApp("com.example.paint"));
        assertFalse(service.shouldBlockApp("com.example.zoo"));
        assertTrue(service.shouldBlockApp("com.example.paint"));
    }

    @Test
    public void lockScreenHidesAnUnknownLabelAndCancelOrBackGoHome() throws Exception {
        // There are no lock rows here, so the service is not waited on through loadedService().
        AppDetectionService service = Robolectric.buildService(AppDetectionService.class).create().get();
        AppLockActivityView lock = lockScreen("com.example.unknown", service).get();
        // A package that the package manager does not know has no label, so the label view is
        // hidden instead of showing something empty.
        assertEquals(View.GONE, lock.appLabelTextView.getVisibility());
        // The startup launches are thrown away, so the get(0) calls below see only what cancel and
        // back start.
        startedActivities();

        lock.cancelButton.performClick();
        assertTrue(lock.isFinishing());
        assertEquals(MainActivityView.class.getName(), startedActivities().get(0).getComponent().getClassName());

        AppLockActivityView other = lockScreen("com.example.paint", service).get();
        startedActivities();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(MainActivityView.class.getName(), startedActivities().get(0).getComponent().getClassName());
    }
}
