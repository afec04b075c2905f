/*
 * Exposes DbHelper's reminders table as a content provider. Each URI maps to one of four codes:
 * the whole table, one row by id, and the same two limited to rows whose type column is "alert".
 * Queries run raw SQL in which only the id and the type are bound arguments, and each returned
 * cursor watches its URI. Update writes one row chosen by the URI's last segment and then notifies
 * that URI. Insert and delete change nothing.
 */
package com.zalrino.app.user.database.alarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalrino.app.user.database.DbHelper;

/**
 * Serves the reminders table of DbHelper: query and update by id; rows are never inserted or
 * deleted through it.
 */
public class ReminderProvider extends ContentProvider {

    /**
     * Codes returned by MATCHER. Each single-row code is paired with a list code over the same
     * path.
     */
    private static final int REMINDERS = 1;
    private static final int REMINDER_ID = 2;
    private static final int ALERTS = 3;
    private static final int ALERT_ID = 4;

    /**
     * The root URI matches nothing, and an unregistered URI yields NO_MATCH, which falls into
     * query's default branch.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ReminderContract.AUTHORITY, "reminders", REMINDERS);
        // "#" matches only a numeric segment, so reminders/abc gets no match and query throws.
        MATCHER.addURI(ReminderContract.AUTHORITY, "reminders/#", REMINDER_ID);
        MATCHER.addURI(ReminderContract.AUTHORITY, "alerts", ALERTS);
        MATCHER.addURI(ReminderContract.AUTHORITY, "alerts/#", ALERT_ID);
    }

    private DbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // The database is opened lazily, in query and update; returning true reports the provider
        // as loaded.
        mDbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String table = DbHelper.Companion.getDB_TABLE_NAME();
        String id = DbHelper.Companion.getDB_COLUMN_ID();
        String type = DbHelper.Companion.getDB_COLUMN_TYPE();
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case REMINDER_ID:
                // Table and column names are concatenated into the SQL, but the id value goes in
                // as a bound "?" argument.
                cursor = db.rawQuery("SELECT * FROM " + table + " WHERE " + id + " = ?",
                        new String[]{uri.getLastPathSegment()});
                break;
            case ALERT_ID:
                cursor = db.rawQuery("SELECT * FROM " + table + " WHERE " + id + " = ? AND " + type + " = ?",
                        new String[]{uri.getLastPathSegment(), "alert"});
                break;
            case REMINDERS:
                // List queries return the highest id first.
                cursor = db.rawQuery("SELECT * FROM " + table + " ORDER BY " + id + " DESC", null);
                break;
            case ALERTS:
                cursor = db.rawQuery("SELECT * FROM " + table + " WHERE " + type + " = ? ORDER BY " + id + " DESC",
                        new String[]{"alert"});
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The cursor watches its URI and its descendants. A cursor on reminders is therefore told
        // about an update to reminders/5, but a cursor on alerts is not.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates the row whose id ends the URI (reminders/# or alerts/#).
        int rows = mDbHelper.getWritableDatabase().update(DbHelper.Companion.getDB_TABLE_NAME(), values,
                DbHelper.Companion.getDB_COLUMN_ID() + " = ?", new String[]{uri.getLastPathSegment()});
        // Observers are notified even when no row matched and rows is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Only numeric single-row URIs report the item type; every other URI, unmatched ones
        // included, gets the directory type.
        switch (MATCHER.match(uri)) {
            case REMINDER_ID:
            case ALERT_ID:
                return "vnd.android.cursor.item/vnd.com.zalrino.app.user.reminders";
            default:
                return "vnd.android.cursor.dir/vnd.com.zalrino.app.user.reminders";
        }
    }
}
