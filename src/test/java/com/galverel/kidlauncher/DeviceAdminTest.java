/*
 * Tests application start-up and the device admin password handling on boot and shutdown with
 * Robolectric. SDK_INT is rewritten by reflection to run the Marshmallow and Nougat branches, and
 * restoreSdk puts the real value back after each test. Safe mode is a boolean in the default
 * shared preferences. The broadcasts are idled on the main looper, so their receivers have run
 * before each assertion.
 */
package com.galverel.kidlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galverel.kidlauncher.application.MyApplication;
import com.galverel.kidlauncher.receiver.MyDeviceAdminReceiver;
import com.galverel.kidlauncher.util.DeviceAdminUtils;
import com.galverel.kidlauncher.util.Preferences;
import com.galverel.kidlauncher.view.activity.MainActivityView;
import com.galverel.klauncher.R;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.util.ReflectionHelpers;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

/** Application start, device admin, boot and shutdown. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {
    /**
     * Read once when the class loads, before any test changes SDK_INT, so restoreSdk has the true
     * level to put back.
     */
    private static final int SDK = Build.VERSION.SDK_INT;
    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager policyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    private final ShadowDevicePolicyManager shadowPolicyManager = shadowOf(policyManager);
    private final ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
    }

    private void olderAndroidWithActiveAdmin() {
        // Marshmallow is the level below Nougat where the admin password calls still work. The
        // numeric quality set here lets a test see it reset to unspecified.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        shadowPolicyManager.setActiveAdmin(admin);
        policyManager.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
    }

    private void safeMode(boolean on) {
        // commit writes synchronously, so the receiver of the next broadcast already reads the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.safemode_preference_key), on).commit();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Runs the queued receivers on the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applicationInstallsTheCrashScreenAcraAndOneTracker() {
        MyApplication application = (MyApplication) app;
        assertEquals(MainActivityView.class, CustomActivityOnCrash.getRestartActivityClass());
        assertTrue(ACRA.isInitialised());
        assertSame(application.getTracker(), application.getTracker());
    }

    @Test
    public void bootInSafeModeResetsTheDevicePassword() {
        olderAndroidWithActiveAdmin();
        // Without safe mode a boot leaves the password untouched.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowPolicyManager.getLastSetPassword());

        safeMode(true);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // In safe mode a boot clears the password to "" and resets the quality to unspecified.
        assertEquals("", shadowPolicyManager.getLastSetPassword());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, policyManager.getPasswordQuality(admin));
    }

    @Test
    public void bootOnNougatAndLaterOnlyLogsTheRefusedReset() {
        // SDK_INT is left at Robolectric's configured level, which the test name takes to be
        // Nougat or later, so the reset is refused and only logged.
        shadowPolicyManager.setActiveAdmin(admin);
        safeMode(true);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowPolicyManager.getLastSetPassword());
    }

    @Test
    public void shutdownInSafeModeBelowNougatSetsTheAdminPassword() {
        Preferences.saveAdminPassword(app, "1234");
        olderAndroidWithActiveAdmin();
        broadcast(Intent.ACTION_SHUTDOWN);
        assertNull(shadowPolicyManager.getLastSetPassword());

        safeMode(true);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        // At Nougat, shutdown in safe mode still sets no password.
        broadcast(Intent.ACTION_SHUTDOWN);
        assertNull(shadowPolicyManager.getLastSetPassword());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        broadcast(Intent.ACTION_SHUTDOWN);
        // Below Nougat, shutdown in safe mode sets the admin password saved in Preferences, here
        // "1234".
        assertEquals("1234", shadowPolicyManager.getLastSetPassword());
    }

    @Test
    public void adminCallsNeedAnActiveAdminAndAreRefusedFromNougatOn() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        // Without an active admin both calls return quietly and set nothing.
        assertFalse(DeviceAdminUtils.isAdminActive(app));
        DeviceAdminUtils.resetPasswordQuality(app);
        DeviceAdminUtils.setAdminPassword(app, "1234");
        assertNull(shadowPolicyManager.getLastSetPassword());

        shadowPolicyManager.setActiveAdmin(admin);
        assertTrue(DeviceAdminUtils.isAdminActive(app));
        DeviceAdminUtils.setAdminPassword(app, "1234");
        assertEquals("1234", shadowPolicyManager.getLastSetPassword());

        // From Nougat on both calls throw. Any exception type passes, and the earlier "1234" stays
        // the last password set.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            DeviceAdminUtils.resetPasswordQuality(app);
            fail();
        } catch (Exception expected) {
        }
        try {
            DeviceAdminUtils.setAdminPassword(app, "5678");
            fail();
        } catch (Exception expected) {
        }
        assertEquals("1234", shadowPolicyManager.getLastSetPassword());
    }
}
