/*
 * Checks the settings screen together with the screens and external intents it leads to. It covers
 * the entries it lists, feedback and share, stopping the app, the premium flag set from a billing
 * query or a purchase result, and the admin password change. Preferences are clicked through the
 * fragment that SettingsActivityView places in android.R.id.content. The dialogs they open are
 * then answered through the shadow's latest dialog. Billing is simulated by mapping the billing
 * bind intent to a local service object, so each open() runs the app's purchase query against that
 * object.
 */
package com.galverel.kidlauncher;

import static com.galverel.kidlauncher.TestApps.idleUntil;
import static com.galverel.kidlauncher.TestApps.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;
import com.galverel.kidlauncher.receiver.MyDeviceAdminReceiver;
import com.galverel.kidlauncher.service.AppDetectionService;
import com.galverel.kidlauncher.util.PasswordChecker;
import com.galverel.kidlauncher.util.Preferences;
import com.galverel.kidlauncher.view.activity.AdminPasswordChangeActivityView;
import com.galverel.kidlauncher.view.activity.AppsLockSettingsActivityView;
import com.galverel.kidlauncher.view.activity.FakeHomeActivityView;
import com.galverel.kidlauncher.view.activity.SettingsActivityView;
import com.galverel.klauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

/** Settings, the billing query and the password change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivityView open() throws Exception {
        SettingsActivityView activity = Robolectric.buildActivity(SettingsActivityView.class).setup().get();
        idleUntil(() -> true);
        return activity;
    }

    private static PreferenceFragment fragment(Activity activity) {
        // SettingsActivityView is expected to host its PreferenceFragment in the content view, and
        // a different host makes this cast or lookup fail.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void click(Activity activity, int keyId) throws Exception {
        PreferenceFragment fragment = fragment(activity);
        Preference preference = fragment.findPreference(app.getString(keyId));
        // Preference.performClick(PreferenceScreen) is not public, so it is called by reflection.
        // That runs the same click handling as a tap, so a listener or an attached intent is
        // carried out.
        ReflectionHelpers.callInstanceMethod(preference, "performClick", ClassParameter.from(PreferenceScreen.class, fragment.getPreferenceScreen()));
        idleUntil(() -> true);
    }

    private AlertDialog clickDialogButton(int which) throws Exception {
        // It returns the dialog after the click, so the caller can check whether that button
        // closed it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idleUntil(() -> true);
        return dialog;
    }

    private static Intent bindIntent() {
        // It is built to match the intent the app binds with, so the shadow hands the registered
        // service to that bind.
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    @Test
    public void settingsShowTheirEntriesOpenTheScreensAndUpCloses() throws Exception {
        SettingsActivityView activity = open();
        PreferenceFragment fragment = fragment(activity);
        // Exactly five entries are listed, and the safe-mode and purchase-premium entries must not
        // be among them.
        assertEquals(5, fragment.getPreferenceScreen().getPreferenceCount());
        assertNull(fragment.findPreference(app.getString(R.string.safemode_preference_key)));
        assertNull(fragment.findPreference(app.getString(R.string.purchase_premium_preference_key)));

        click(activity, R.string.change_admin_password_preference_key);
        assertEquals(AdminPasswordChangeActivityView.class.getName(), startedActivities().get(0).getComponent().getClassName());
        click(activity, R.string.configure_apps_lock_preference_key);
        assertEquals(AppsLockSettingsActivityView.class.getName(), startedActivities().get(0).getComponent().getClassName());

        // The home item in the action bar must close the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackOpensTheStorePageOrTheWebPageWithoutAStore() throws Exception {
        // With checkActivities on, startActivity throws when nothing resolves the intent. The
        // market link then fails because only the browser handles http, so the app must fall back
        // to the web store page.
        shadowOf(app).checkActivities(true);
        TestApps.install("com.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.browser", "com.example.browser.MainActivity"), web);
        SettingsActivityView activity = open();

        click(activity, R.string.feedback_preference_key);
        assertFalse(clickDialogButton(AlertDialog.BUTTON_POSITIVE).isShowing());
        assertEquals("http://play.google.com/store/apps/details?id=com.galverel.klauncher", startedActivities().get(0).getDataString());

        // Once an activity handles the market scheme, the same entry must open the market link
        // instead of the web page.
        TestApps.install("com.android.vending", "Store");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.vending", "com.android.vending.MainActivity"), market);
        click(activity, R.string.feedback_preference_key);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.galverel.klauncher", startedActivities().get(0).getDataString());

        click(activity, R.string.feedback_preference_key);
        assertFalse(clickDialogButton(AlertDialog.BUTTON_NEGATIVE).isShowing());
        // The negative button closes the dialog and starts nothing.
        assertTrue(startedActivities().isEmpty());
    }

    @Test
    public void shareOpensAChooserForTheStoreLink() throws Exception {
        SettingsActivityView activity = open();
        click(activity, R.string.share_preference_key);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = startedActivities().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND whose text is the app name, a newline and the web store
        // link.
        assertEquals("Kid Launcher:\nhttps://play.google.com/store/apps/details?id=com.galverel.klauncher", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void stopAppRemovesTheAdminStopsTheServiceAndShowsTheHomeChooser() throws Exception {
        DevicePolicyManager policyManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
        // The admin is set active first, so the test can see that stopping the app removes it.
        shadowOf(policyManager).setActiveAdmin(admin);
        SettingsActivityView activity = open();
        startedActivities();

        click(activity, R.string.stop_app_preference_key);
        assertFalse(policyManager.isAdminActive(admin));
        assertEquals(AppDetectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(startedActivities().get(0).hasCategory(Intent.CATEGORY_HOME));
        // Stopping also disables FakeHomeActivityView, so the home chooser started above can list
        // other launchers in its place.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, FakeHomeActivityView.class)));
    }

    @Test
    public void billingQuerySetsThePremiumFlagFromTheOwnedPurchases() throws Exception {
        // With nothing mapped to the billing bind intent, opening settings must leave a stored
        // true flag as it is.
        Preferences.setPremiumState(app, true);
        open();
        assertTrue(Preferences.isPremium(app));

        // A bound billing service whose query returns no owned items must reset the flag to false.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent(), new ComponentName("com.android.vending", "Billing"), new UnpaidBillingService());
        open();
        assertFalse(Preferences.isPremium(app));

        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent(), new ComponentName("com.android.vending", "Billing"), new UnpaidBillingService() {
            @Override
            public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
                // The override keeps the bundle that the parent returns and adds one matching
                // entry to each of the three lists, naming "premium" as owned. It relies on the
                // parent putting all three lists in the bundle.
                Bundle purchases = super.a(apiVersion, packageName, type, continuationToken);
                purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("premium");
                purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"premium\"}");
                purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("signature");
                return purchases;
            }
        });
        open();
        assertTrue(Preferences.isPremium(app));
    }

    private static void purchaseResult(Activity activity, int resultCode, String productId) {
        // RESPONSE_CODE 0 and JSON purchase data are what the activity reads. The request code
        // 1001 has to be the one the activity checks for, or the result is ignored.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\"}");
        // onActivityResult is protected, so the test calls it by reflection instead of finishing a
        // real purchase flow.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 1001),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void purchaseResultSetsPremiumOnlyForAPaidPremiumProduct() throws Exception {
        SettingsActivityView activity = open();
        // A cancelled result and a paid product other than "premium" must both leave the flag
        // false, and only a paid "premium" result sets it.
        purchaseResult(activity, Activity.RESULT_CANCELED, "premium");
        purchaseResult(activity, Activity.RESULT_OK, "other");
        assertFalse(Preferences.isPremium(app));
        purchaseResult(activity, Activity.RESULT_OK, "premium");
        assertTrue(Preferences.isPremium(app));
    }

    private AdminPasswordChangeActivityView fill(String old, String password, String confirmation) {
        // A new activity is built for every attempt, so each one starts from empty fields and the
        // toast read afterwards belongs to this click.
        AdminPasswordChangeActivityView activity = Robolectric.buildActivity(AdminPasswordChangeActivityView.class).setup().get();
        activity.oldPasswordEdittext.setText(old);
        activity.newPasswordEdittext.setText(password);
        activity.newPasswordConfirmationEdittext.setText(confirmation);
        activity.validateButton.performClick();
        return activity;
    }

    @Test
    public void passwordChangeSavesOnlyWhenEveryCheckPasses() {
        // Each row holds the old password, the new one, the confirmation and the expected toast: a
        // missing field, a wrong current password, or a confirmation that does not match. In every
        // case the activity stays open and the password stays "0000".
        String[][] failures = {
                {"", "1234", "1234", app.getString(R.string.form_not_fully_filled_toast)},
                {"0000", "", "1234", app.getString(R.string.form_not_fully_filled_toast)},
                {"0000", "1234", "", app.getString(R.string.form_not_fully_filled_toast)},
                {"9999", "1234", "1234", app.getString(R.string.wrong_current_password_toast)},
                {"0000", "1234", "4321", app.getString(R.string.new_password_and_new_confirmation_password_different_toast)},
        };
        for (String[] failure : failures) {
            AdminPasswordChangeActivityView activity = fill(failure[0], failure[1], failure[2]);
            assertEquals(failure[3], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertEquals("0000", Preferences.getAdminPassword(app));
        }

        AdminPasswordChangeActivityView activity = fill("0000", "1234", "1234");
        assertEquals(app.getString(R.string.password_updated_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // After a successful change only the new password is accepted, so the old one stops
        // working.
        assertTrue(PasswordChecker.isPasswordCorrect(app, "1234"));
        assertFalse(PasswordChecker.isPasswordCorrect(app, "0000"));
    }
}
