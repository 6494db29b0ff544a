/*
 * Plain stand-in for the device's calendar provider (authority com.android.calendar, the tables
 * CalendarContract names), which is the host's part and which Robolectric does not have. It keeps
 * the calendars, events and reminders tables in an in-memory SQLite database, with the columns the
 * app writes and reads. Deleting a calendar deletes its events, deleting events their reminders.
 * The tests and the start register it: Robolectric.setupContentProvider(StandInCalendarProvider.class,
 * CalendarContract.AUTHORITY).
 */
package com.velsatro.calendarstub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class StandInCalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
                + " ownerAccount TEXT, visible INTEGER, sync_events INTEGER, calendar_timezone TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        return true;
    }

    /** The table a URI names: content://com.android.calendar/calendars, events or reminders. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("calendars")) {
            db.execSQL("DELETE FROM events WHERE calendar_id IN (SELECT _id FROM calendars"
                    + (selection == null ? "" : " WHERE " + selection) + ")",
                    selectionArgs == null ? new String[0] : selectionArgs);
        }
        int count = db.delete(table, selection, selectionArgs);
        db.execSQL("DELETE FROM reminders WHERE event_id NOT IN (SELECT _id FROM events)");
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
