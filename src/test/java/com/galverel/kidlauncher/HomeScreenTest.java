/*
 * Checks the home activity against a package manager seeded with test apps: the list it shows, the
 * colours of its lock rows, search, launching, the read-only schedule dialog and the settings
 * password gate. Other tests cover what the activity does at startup, which depends on the
 * home-launcher setup, the usage-access grant and the device-admin grant. Each test starts the
 * activity through start() and reads rows by their displayed name. The test then waits on the main
 * looper with TestApps.idleUntil for changes that arrive asynchronously, such as a reload or a
 * filter.
 */
package com.galverel.kidlauncher;

import static com.galverel.kidlauncher.TestApps.idleUntil;
import static com.galverel.kidlauncher.TestApps.install;
import static com.galverel.kidlauncher.TestApps.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverel.kidlauncher.model.applock.AppLockManager;
import com.galverel.kidlauncher.receiver.MyDeviceAdminReceiver;
import com.galverel.kidlauncher.service.AppDetectionService;
import com.galverel.kidlauncher.util.Preferences;
import com.galverel.kidlauncher.view.activity.MainActivityView;
import com.galverel.kidlauncher.view.activity.SettingsActivityView;
import com.galverel.klauncher.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The home screen, as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Captured once, before any test overwrites Build.VERSION.SDK_INT, so that the Marshmallow
     * test can put back the runner's own level afterwards.
     */
    private static final int SDK = Build.VERSION.SDK_INT;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        TestApps.installListAndSettings();
    }

    /**
     * setup() drives create, start and resume, and the always-true idle lets work posted during
     * startup run before the test reads the screen.
     */
    private MainActivityView start() throws Exception {
        MainActivityView activity = Robolectric.buildActivity(MainActivityView.class).setup().get();
        idleUntil(() -> true);
        return activity;
    }

    private static List<String> names(MainActivityView activity) {
        return TestApps.names(activity.appRecyclerView, R.id.item_activity_main_recyclerview_app_name_textview);
    }

    private static View row(MainActivityView activity, String name) {
        // indexOf gives -1 for a name that is not listed, and getChildAt(-1) returns null, so
        // asking for a missing row ends in a NullPointerException in the caller.
        return activity.appRecyclerView.getChildAt(names(activity).indexOf(name));
    }

    private static int stateColor(View row) {
        // The state image's background is expected to be a plain ColorDrawable whose colour
        // encodes allowed or locked. Any other drawable makes this cast throw.
        return ((ColorDrawable) row.findViewById(R.id.item_activity_main_recyclerview_app_state_imageview).getBackground()).getColor();
    }

    private void allowUsageAccessAndAdmin() {
        // Grants the usage-stats app op to this app and makes its admin receiver the active device
        // admin. The startup tests treat these two grants as what the activity checks before it
        // starts the detection service.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
    }

    @Test
    public void listsLaunchableAppsByDisplayNameWithIconsAndHidesOwnAndSettings() throws Exception {
        MainActivityView activity = start();
        // The expected order puts lowercase "paint" between "Alphabet" and "Zoo", so the list must
        // be sorted without regard to case, and this app and the Settings entry must be left out.
        assertEquals(java.util.Arrays.asList("Alphabet", "paint", "Zoo"), names(activity));
        ImageView icon = row(activity, "paint").findViewById(R.id.item_activity_main_recyclerview_app_icon_imageview);
        // Icons load after the row is bound, so the test waits for a drawable instead of checking
        // it at once.
        idleUntil(() -> icon.getDrawable() != null);
    }

    @Test
    public void storedLockRowRecoloursTheRowWhenTheLoaderReloads() throws Exception {
        MainActivityView activity = start();
        int allowed = app.getResources().getColor(R.color.color_authorized_app);
        int locked = app.getResources().getColor(R.color.color_not_authorized_app);
        // Before any lock row exists, the Zoo row must show the authorized colour.
        assertEquals(allowed, stateColor(row(activity, "Zoo")));

        // An all-day range for today's weekday makes Zoo locked right now. The row changes colour
        // only when the activity's loader reloads after the stored lock data changes.
        AppLockManager.addAllDayLockRange(app, "com.example.zoo", Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        idleUntil(() -> stateColor(row(activity, "Zoo")) == locked);
        // Only the app that was given the range turns locked, and paint keeps the authorized
        // colour.
        assertEquals(allowed, stateColor(row(activity, "paint")));
    }

    @Test
    public void searchFieldNarrowsByNameIgnoringCaseAndClearingBringsAllBack() throws Exception {
        MainActivityView activity = start();
        EditText search = (EditText) activity.findViewById(R.id.activity_main_search_edittext);
        // "PH" matches "alPHabet" when case is ignored, but not "paint" or "Zoo", so exactly one
        // row is left.
        search.setText("PH");
        idleUntil(() -> names(activity).equals(java.util.Collections.singletonList("Alphabet")));
        search.setText("");
        idleUntil(() -> names(activity).size() == 3);
    }

    @Test
    public void tappingARowStartsThatApp() throws Exception {
        MainActivityView activity = start();
        // The result is thrown away. The test relies on the next startedActivities() call listing
        // only what the click started.
        startedActivities();
        row(activity, "paint").performClick();
        Intent launch = startedActivities().get(0);
        assertEquals(new ComponentName("com.example.paint", "com.example.paint.MainActivity"), launch.getComponent());
        // The launch must carry FLAG_ACTIVITY_NEW_TASK so that the app opens in its own task
        // rather than on top of the launcher.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void longPressShowsTheStoredScheduleReadOnly() throws Exception {
        // Monday is locked from 0 to 480 and from 1200 to 1440 minutes. The dialog's slider
        // therefore shows the free span between them, with 480 as its minimum and 1200 as its
        // maximum.
        AppLockManager.insertAppLockRange(app, "com.example.paint", Calendar.MONDAY, 0, 480);
        AppLockManager.insertAppLockRange(app, "com.example.paint", Calendar.MONDAY, 1200, 1440);
        MainActivityView activity = start();
        row(activity, "paint").performLongClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("paint", ((TextView) dialog.findViewById(R.id.item_activity_apps_lock_settings_name_textview)).getText().toString());
        RangeSeekBar monday = dialog.findViewById(R.id.item_activity_apps_lock_settings_monday_seekbar);
        assertEquals(480, monday.getSelectedMinValue());
        assertEquals(1200, monday.getSelectedMaxValue());
        assertFalse(monday.isEnabled());
        RangeSeekBar tuesday = dialog.findViewById(R.id.item_activity_apps_lock_settings_tuesday_seekbar);
        // Tuesday has no rows, so its slider spans the whole day, from 0 to 1440.
        assertEquals(0, tuesday.getSelectedMinValue());
        assertEquals(1440, tuesday.getSelectedMaxValue());
    }

    @Test
    public void menuPasswordDialogOpensSettingsOnlyForTheSavedPassword() throws Exception {
        MainActivityView activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_activity_main_settings));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.activity_app_lock_password_edittext);
        startedActivities();

        // The empty string and "1234" both differ from the saved password, which these tests
        // expect to be "0000". Each attempt must set a field error and show a toast, and the
        // dialog must stay open.
        for (String wrong : new String[]{"", "1234"}) {
            password.setText(wrong);
            dialog.findViewById(R.id.activity_app_lock_validate_button).performClick();
            assertNotNull(password.getError());
            assertEquals(app.getString(R.string.lock_app_activity_wrong_password_toast_text), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertTrue(startedActivities().isEmpty());

        password.setText("0000");
        dialog.findViewById(R.id.activity_app_lock_validate_button).performClick();
        assertEquals(SettingsActivityView.class.getName(), startedActivities().get(0).getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anotherDefaultLauncherOpensTheHomeSettings() throws Exception {
        // Registers a second app that can answer CATEGORY_HOME and makes it the preferred handler
        // for MAIN + HOME + DEFAULT, so another launcher is the default.
        ComponentName otherHome = install("com.example.home", "Other home", Intent.CATEGORY_HOME);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, otherHome);
        start();
        List<String> actions = new ArrayList<>();
        for (Intent intent : startedActivities()) {
            actions.add(intent.getAction());
        }
        // With another default home, startup must send the user to the system home settings and
        // must not show the welcome dialog.
        assertTrue(actions.contains(Settings.ACTION_HOME_SETTINGS));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chooserOnFirstResumeWelcomesOnceAndStartsTheServiceWhenNothingIsMissing() throws Exception {
        install("com.example.home", "Other home", Intent.CATEGORY_HOME);
        // Makes the shadow package manager resolve to the chooser, so no single home activity is
        // the default.
        shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
        allowUsageAccessAndAdmin();
        start();

        List<Intent> started = startedActivities();
        // The first activity started is the home intent, which brings up the chooser so the user
        // can pick a launcher.
        assertTrue(started.get(0).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(TestApps.startedServices().contains(AppDetectionService.class.getName()));
        // The first start clears the first-launch flag, and that is why the second start() below
        // shows no welcome dialog.
        assertFalse(Preferences.isFirstLaunch(app));
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        // The positive button of the welcome dialog opens SettingsActivityView.
        assertEquals(SettingsActivityView.class.getName(), startedActivities().get(0).getComponent().getClassName());

        // Clears the shadow's latest dialog, so the null check after the second start sees only
        // dialogs from that start.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstLaunchOnMarshmallowPreparesTheDeviceAdmin() throws Exception {
        allowUsageAccessAndAdmin();
        // SDK_INT is forced to Marshmallow only for create(), and the finally block restores it
        // even if create() throws, so later tests run at the runner's level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            Robolectric.buildActivity(MainActivityView.class).create();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
        }
        DevicePolicyManager policyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The shadow keeps the last password passed to the policy manager. The test expects
        // create() alone to have set one on the first launch.
        assertEquals("", shadowOf(policyManager).getLastSetPassword());
    }

    @Test
    public void missingDeviceAdminIsRequestedAndTheServiceWaits() throws Exception {
        // With no device-admin grant, startup must ask for one through ACTION_ADD_DEVICE_ADMIN and
        // must hold back the detection service.
        start();
        List<String> actions = new ArrayList<>();
        for (Intent intent : startedActivities()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN));
        assertFalse(TestApps.startedServices().contains(AppDetectionService.class.getName()));
    }
}
