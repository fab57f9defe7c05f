/*
 * Reads and writes app settings in three SharedPreferences stores: the default store for the admin
 * password and the new-app-lock and safe-mode switches, a named store for the premium flag, and
 * another for the first-launch flag. The two switch readers take both key and default from
 * resources, so they match the settings screen only while both use the same resource keys. Writers
 * use apply, except setPremiumState, which uses commit.
 */
package com.galverel.kidlauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galverel.klauncher.R;

public class Preferences {
    private static final String tag = Preferences.class.getSimpleName();


    public static void saveAdminPassword(Context context, String password) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("adminPassword", password);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getAdminPassword call right after this sees the new value.
        editor.apply();
    }

    public static String getAdminPassword(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns a fixed built-in default until saveAdminPassword stores a value; the password is
        // kept as the plain string given.
        return preferences.getString("adminPassword", "0000");
    }


    public static boolean isNewAppLockEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.security_preferencescreen_new_app_lock_key),
                context.getResources().getBoolean(R.bool.security_preferencescreen_new_app_lock_default));
    }

    public static void setPremiumState(Context context, boolean mValue) {
        Log.d(tag, "setPremiumState: " + mValue);
        // Mode 0 is Context.MODE_PRIVATE, the same mode that the launch store names explicitly.
        SharedPreferences.Editor editor = context.getSharedPreferences(PremiumKeys.prefsName, 0).edit();
        editor.putBoolean(PremiumKeys.premiumKey, mValue);
        // commit writes to disk before returning; its boolean result is not checked.
        editor.commit();
    }

    public static boolean isPremium(Context context) {
        return context.getSharedPreferences(PremiumKeys.prefsName, 0).getBoolean(PremiumKeys.premiumKey, PremiumKeys.premiumDefault);
    }

    /**
     * isPremium and setPremiumState read these fields on each call, so changing the store or key
     * name moves the flag to a new entry, and the old stored value is no longer read.
     */
    public static class PremiumKeys {
        public static boolean premiumDefault = false;
        public static String prefsName = "IABPreferences";
        public static String premiumKey = "isPremium";
    }

    public static boolean isSafeModeEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.safemode_preference_key),
                context.getResources().getBoolean(R.bool.safemode_preference_default));
    }

    public static class LaunchKeys {
        public static String prefsName = "launchPreferences";
        public static String firstLaunchKey = "firstLaunch";
        /**
         * A missing entry reads as true, so isFirstLaunch stays true until setFirstLaunch(context,
         * false) has been stored.
         */
        public static boolean firstLaunchDefault = true;
    }

    public static boolean isFirstLaunch(Context context) {
        return context.getSharedPreferences(LaunchKeys.prefsName, Context.MODE_PRIVATE).getBoolean(LaunchKeys.firstLaunchKey,
                LaunchKeys.firstLaunchDefault);
    }

    public static void setFirstLaunch(Context context, boolean mValue) {
        Log.d(tag, "setFirstLaunch: " + mValue);
        SharedPreferences.Editor editor = context.getSharedPreferences(LaunchKeys.prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(LaunchKeys.firstLaunchKey, mValue);
        editor.apply();
    }

}
