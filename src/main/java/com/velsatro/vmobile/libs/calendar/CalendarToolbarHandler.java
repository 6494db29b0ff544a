/*
 * Keeps the two toolbar texts in step with the shown view type and time. The constructor,
 * setCurrentMainView and setTime each store their value and then call refresh, which rewrites both
 * texts from those two fields, so a change shows at once.
 */
package com.velsatro.vmobile.libs.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Writes the title of the shown period: the main text gets the month, the week's date range or
 * the date; the second text gets the weekday (day view) or the week number (week view).
 */
public class CalendarToolbarHandler {

    private final Context mContext;
    private final TextView mMainText;
    private final TextView mSecondText;
    private int mViewType;
    /**
     * Starts at the current instant, so the title shows today until setTime is called.
     */
    private long mMillis = System.currentTimeMillis();

    public CalendarToolbarHandler(Context context, TextView mainText, TextView secondText, int viewType) {
        mContext = context;
        mMainText = mainText;
        mSecondText = secondText;
        mViewType = viewType;
        refresh();
    }

    public void setCurrentMainView(int viewType) {
        mViewType = viewType;
        refresh();
    }

    public void setTime(long millis) {
        mMillis = millis;
        refresh();
    }

    private void refresh() {
        switch (mViewType) {
            case CalendarController.ViewType.DAY:
                mMainText.setText(Utils.formatDateRange(mContext, mMillis, mMillis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                mSecondText.setText(DateUtils.formatDateTime(mContext, mMillis, DateUtils.FORMAT_SHOW_WEEKDAY));
                break;
            case CalendarController.ViewType.MONTH:
                mMainText.setText(Utils.formatDateRange(mContext, mMillis, mMillis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
                mSecondText.setText("");
                break;
            // Any view type other than DAY and MONTH gets the week title.
            default:
                long start = Utils.weekStart(mMillis);
                // The end is the next week's first midnight, 7 days after start; with no time
                // shown, DateUtils reads an end exactly at midnight as closing the day before, so
                // the range spans the 7 days.
                mMainText.setText(Utils.formatDateRange(mContext, start, Utils.addDays(start, 7),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mMillis);
                // The number is that of mMillis under the default locale's week rules.
                mSecondText.setText("Semana " + cal.get(Calendar.WEEK_OF_YEAR));
                break;
        }
    }
}
