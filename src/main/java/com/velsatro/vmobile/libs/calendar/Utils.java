package com.velsatro.vmobile.libs.calendar;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    private static String sTimeZone;

    /**
     * The device time zone id. When it differs from the one returned last time, callback is
     * posted to the main thread so the caller can refresh.
     */
    public static String getTimeZone(Context context, Runnable callback) {
        String timeZone = TimeZone.getDefault().getID();
        if (sTimeZone != null && !sTimeZone.equals(timeZone) && callback != null) {
            new Handler(context.getMainLooper()).post(callback);
        }
        sTimeZone = timeZone;
        return timeZone;
    }

    /** DateUtils.formatDateRange in the calendar's time zone. */
    public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags, getTimeZone(context, null)).toString();
    }

    /** Local midnight of the day holding millis. */
    public static long dayStart(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** Local midnight of the first day of the week holding millis. */
    public static long weekStart(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayStart(millis));
        while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
            cal.add(Calendar.DATE, -1);
        }
        return cal.getTimeInMillis();
    }

    /** Local midnight days after dayMillis (negative goes back). */
    public static long addDays(long dayMillis, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayMillis);
        cal.add(Calendar.DATE, days);
        return cal.getTimeInMillis();
    }

    public static List<Event> eventsOn(List<Event> events, long dayStartMillis) {
        List<Event> found = new ArrayList<Event>();
        for (Event event : events) {
            if (event.occursOn(dayStartMillis)) {
                found.add(event);
            }
        }
        return found;
    }

    public static TextView makeText(Context context, CharSequence text, float sizeSp, int colorRes) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(ContextCompat.getColor(context, colorRes));
        return view;
    }
}
