/*
 * Device-policy helpers for the admin component MyDeviceAdminReceiver: checking that it is active,
 * dismissing the keyguard, and setting or clearing the lock-screen password. The two password
 * methods throw on API 24 and later before touching any policy. Otherwise they act only when
 * isAdminActive reports true, and they log an error when it does not.
 */
package com.galverel.kidlauncher.util;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galverel.kidlauncher.receiver.MyDeviceAdminReceiver;

public class DeviceAdminUtils {
    private static final String tag = DeviceAdminUtils.class.getSimpleName();

    /**
     * A new KeyguardLock is created on each call and disables the keyguard; the lock object is not
     * stored.
     */
    public static void disableLockScreen(Context context) {
        Log.d(tag, "disableLockScreen: ");
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("TAG");
        keyguardLock.disableKeyguard();
    }

    /**
     * Clears the lock password by lowering the required quality to unspecified and then setting an
     * empty password. The quality must come first, or a stricter policy could reject the empty
     * password.
     */
    public static void resetPasswordQuality(Context context) throws Exception {
        Log.d(tag, "resetPasswordQuality: ");
        // API 24 and up throws with the SDK number in the message, for example "wrong android
        // version 24", before any policy call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(tag, "resetPasswordQuality: cannot reset password quality due to android version");
            throw new Exception("wrong android version " + Build.VERSION.SDK_INT);
        }
        if (isAdminActive(context)) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName componentName = new ComponentName(context, MyDeviceAdminReceiver.class);
            devicePolicyManager.setPasswordQuality(componentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            devicePolicyManager.resetPassword("", 0);
            Log.d(tag, "close android lock screen if opened");
        } else {
            Log.e(tag, "admin not active");
        }
    }


    /**
     * active admin must be activated first
     * this will reset a lock password if some exists
     * function available only before Android 24 (N)
     *
     * @param password the new password
     * @throws Exception if android version is 24+
     */
    public static void setAdminPassword(Context context, String password) throws Exception {
        Log.d(tag, "setAdminPassword: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(tag, "setAdminPassword: cannot set the password due to android version");
            throw new Exception("wrong android version " + Build.VERSION.SDK_INT);
        }
        if (isAdminActive(context)) {
            Log.d(tag, "setup new admin password");
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName componentName = new ComponentName(context, MyDeviceAdminReceiver.class);
            // Set to unspecified first so that any password, including a short numeric one, meets
            // the policy that resetPassword checks against.
            devicePolicyManager.setPasswordQuality(componentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            // resetPassword returns false when the password fails the policy; here the result only
            // decides which message is logged, and the caller is not told.
            if (devicePolicyManager.resetPassword(password, 0)) {
                Log.d(tag, "setAdminPassword: new admin password ok");
            } else {
                Log.d(tag, "setAdminPassword: new admin password failed");
            }
        } else {
            Log.e(tag, "admin not active");
        }
    }

    /**
     * Return the activation status of the device admin
     */
    public static boolean isAdminActive(Context context) {
        Log.d(tag, "isAdminActive: ");
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, MyDeviceAdminReceiver.class);
        // The component is this app's MyDeviceAdminReceiver, so this checks the same admin grant
        // that requestPermissionsIfNeeded asks the user for.
        return devicePolicyManager.isAdminActive(componentName);
    }

}
