/*
 * Stores lock rows in one SQLite table and serves them through the ContentProvider calls. Each
 * method ignores its uri argument and works on AppsContentUris.APP_LOCK_TABLE. Queries return
 * cursors registered on APP_LOCK_URI. Inserts and deletes write first and then notify that URI, so
 * registered cursors are told to reload. Updates are refused, so a schedule change is a delete
 * followed by inserts.
 */
package com.galverel.kidlauncher.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galverel.kidlauncher.database.contract.AppsContentUris;

/**
 * The SQLite store of the lock rows behind AppsContentUris.APP_LOCK_URI. Every change notifies
 * that URI, so the CursorLoaders of the home screen and of AppDetectionService reload.
 */
public class LockDatabase extends ContentProvider {
    private static final String DATABASE_NAME = "lock.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens no database here; its onCreate runs on the first getReadableDatabase or
        // getWritableDatabase call, which creates the table.
        helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Every column but _id is NOT NULL, so an insert whose ContentValues lack day,
                // start_lock or end_lock fails, and SQLiteDatabase.insert then returns -1.
                db.execSQL("CREATE TABLE " + AppsContentUris.APP_LOCK_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "package_name TEXT NOT NULL, day INTEGER NOT NULL, start_lock INTEGER NOT NULL, end_lock INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments, projection and sort order go to SQLite as given. No grouping is
        // applied.
        Cursor cursor = helper.getReadableDatabase().query(AppsContentUris.APP_LOCK_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the same URI that notifyChange uses, so each insert or delete reaches
        // loaders holding this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), AppsContentUris.APP_LOCK_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The id is the new row's _id, or -1 if the insert failed. In both cases it is appended to
        // APP_LOCK_URI below.
        long id = helper.getWritableDatabase().insert(AppsContentUris.APP_LOCK_TABLE, null, values);
        notifyChange();
        return Uri.withAppendedPath(AppsContentUris.APP_LOCK_URI, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With a null selection, SQLiteDatabase.delete removes every row but reports 0, so count
        // is the number of deleted rows only when a selection is given.
        int count = helper.getWritableDatabase().delete(AppsContentUris.APP_LOCK_TABLE, selection, selectionArgs);
        // Runs even when nothing was deleted, so observers may reload without any change.
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("lock rows are deleted and inserted, never updated");
    }

    private void notifyChange() {
        // A null observer means no registered observer is left out of the notification.
        getContext().getContentResolver().notifyChange(AppsContentUris.APP_LOCK_URI, null);
    }
}
