package com.velsatro.vmobile.events;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's own calendar on the device, kept through CalendarContract: a local (not synced)
 * calendar named after the app, created on first use, whose id is saved under
 * Constant.SharedPreferences.LOCAL_CALENDAR_ID. School events are written into it, each at most
 * once.
 */
public class LocalCalendar {

    private final Context context;
    private final ContentResolver resolver;

    public LocalCalendar(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * The saved calendar id while that calendar still exists on the device; otherwise a new local
     * calendar is created and its id saved.
     */
    public String getAvaliableCalendarId() {
        String id = SharedPreferencesHelper.read(context, context.getString(R.string.shared_prefs_name),
                Constant.SharedPreferences.LOCAL_CALENDAR_ID, null);
        if (id != null && calendarExists(id)) {
            return id;
        }
        id = createCalendar();
        SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name),
                Constant.SharedPreferences.LOCAL_CALENDAR_ID, id);
        return id;
    }

    /**
     * Every event of the calendar as "_id", "title", "dtstart" and "dtend" (millis) values.
     */
    public List<ContentValues> getAllEvents(String calendarId) {
        List<ContentValues> events = new ArrayList<ContentValues>();
        Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                        CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND},
                CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.DELETED + " = 0",
                new String[]{calendarId}, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events._ID, cursor.getLong(0));
                event.put(CalendarContract.Events.TITLE, cursor.getString(1));
                event.put(CalendarContract.Events.DTSTART, cursor.getLong(2));
                event.put(CalendarContract.Events.DTEND, cursor.getLong(3));
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public void deleteAllEvents(String calendarId) {
        resolver.delete(asSyncAdapter(CalendarContract.Events.CONTENT_URI),
                CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{calendarId});
    }

    /**
     * Inserts the event (calendar_id, title, dtstart, dtend and eventTimezone in values) with an
     * alert reminderMinutes before it starts. An event with the same title and times already in
     * that calendar is not written again; its id is returned instead.
     */
    public long addEvent(ContentValues values, int reminderMinutes) {
        Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.TITLE + " = ? AND "
                        + CalendarContract.Events.DTSTART + " = ? AND " + CalendarContract.Events.DTEND + " = ? AND "
                        + CalendarContract.Events.DELETED + " = 0",
                new String[]{values.getAsString(CalendarContract.Events.CALENDAR_ID),
                        values.getAsString(CalendarContract.Events.TITLE),
                        values.getAsString(CalendarContract.Events.DTSTART),
                        values.getAsString(CalendarContract.Events.DTEND)}, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }

        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        long eventId = Long.parseLong(eventUri.getLastPathSegment());

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        return eventId;
    }

    /**
     * Removes the calendar, and with it its events, and forgets the saved id.
     */
    public void deleteCalendar(String calendarId) {
        resolver.delete(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI),
                CalendarContract.Calendars._ID + " = ?", new String[]{calendarId});
        SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name),
                Constant.SharedPreferences.LOCAL_CALENDAR_ID, null);
    }

    private boolean calendarExists(String calendarId) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars._ID + " = ?", new String[]{calendarId}, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private String createCalendar() {
        String name = context.getString(R.string.app_name);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, context.getResources().getColor(R.color.default_navbar_color));
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, name);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        Uri uri = resolver.insert(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), values);
        return uri.getLastPathSegment();
    }

    /**
     * Local calendars are created and removed as their own sync adapter, under the app's account.
     */
    private Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, context.getString(R.string.app_name))
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
    }
}
