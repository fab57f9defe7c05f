package com.galverel.kidlauncher.database.contract;

import android.net.Uri;

/**
 * Addresses of the app's content provider, database.LockDatabase.
 */
public class AppsContentUris {
    public static final String AUTHORITY = "com.galverel.klauncher.provider";
    public static final String APP_LOCK_TABLE = "app_lock";

    /**
     * The lock rows: _id, package_name, day (1 Sunday to 7 Saturday), start_lock and end_lock in
     * minutes since midnight.
     */
    public static final Uri APP_LOCK_URI = Uri.parse("content://" + AUTHORITY + "/" + APP_LOCK_TABLE);
}
