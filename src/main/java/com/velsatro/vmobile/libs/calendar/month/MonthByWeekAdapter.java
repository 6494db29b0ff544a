/*
 * Turns a range of whole weeks into list rows for the month pane. setMonth stores the first day,
 * the week count, the month and the events, then tells the list to redraw. getView builds each row
 * anew from those fields, with getItem giving the week's first midnight. Cells take the month's
 * colour only when their Calendar.MONTH equals mMonth, and clicks go back to the owning pane
 * through sendDayPicked and sendGoToDay.
 */
package com.velsatro.vmobile.libs.calendar.month;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.libs.calendar.CalendarPaneFragment;
import com.velsatro.vmobile.libs.calendar.Event;
import com.velsatro.vmobile.libs.calendar.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One item per week of the shown month: 7 day cells with the day number and the titles of the
 * day's events. Tapping a cell sends VIEW_EVENT with id -1 for that day (the host lists the day's
 * events); a long press opens the day view.
 */
public class MonthByWeekAdapter extends BaseAdapter {

    /**
     * Pixel width of the week-number column; MonthByWeekFragment uses it for the spacer above that
     * column so the weekday names line up with the cells.
     */
    static final int WEEK_NUMBER_WIDTH = 60;
    /**
     * Titles shown per cell before the rest collapse into a count.
     */
    private static final int MAX_TITLES = 3;

    private final CalendarPaneFragment mPane;
    private final boolean mShowWeekNumbers;
    private long mFirstDay;
    private int mWeeks;
    private int mMonth;
    private List<Event> mEvents = new ArrayList<Event>();

    public MonthByWeekAdapter(CalendarPaneFragment pane, boolean showWeekNumbers) {
        mPane = pane;
        mShowWeekNumbers = showWeekNumbers;
    }

    /** Shows the weeks from firstDay to lastDay; days outside month (Calendar.MONTH) are dimmed. */
    public void setMonth(long firstDay, long lastDay, int month, List<Event> events) {
        mFirstDay = firstDay;
        mWeeks = 0;
        // Counts the week starts from firstDay up to lastDay. For a range where lastDay is
        // firstDay plus 34 days, starts fall at 0, 7, 14, 21 and 28 days; 35 passes lastDay, so
        // mWeeks is 5.
        for (long day = firstDay; day <= lastDay; day = Utils.addDays(day, 7)) {
            mWeeks++;
        }
        // A Calendar.MONTH value, so 0 is January.
        mMonth = month;
        mEvents = events;
        notifyDataSetChanged();
    }

    /** The events loaded for the shown weeks. */
    public List<Event> getmEvents() {
        return mEvents;
    }

    @Override
    public int getCount() {
        return mWeeks;
    }

    /** First day (local midnight) of the week at position. */
    @Override
    public Object getItem(int position) {
        return Utils.addDays(mFirstDay, position * 7);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        long today = Utils.dayStart(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        // The cursor starts on the week's first day and moves one day per cell.
        cal.setTimeInMillis((Long) getItem(position));

        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(ContextCompat.getColor(context, R.color.background_color));
        if (mShowWeekNumbers) {
            row.addView(Utils.makeText(context, String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)), 10, R.color.score_sub_text_color),
                    new LinearLayout.LayoutParams(WEEK_NUMBER_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (int i = 0; i < 7; i++, cal.add(Calendar.DATE, 1)) {
            final long day = cal.getTimeInMillis();
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setMinimumHeight(160);
            cell.setPadding(4, 4, 4, 4);
            cell.setBackgroundColor(ContextCompat.getColor(context, day == today
                    ? R.color.score_background_step_color : R.color.score_background_color));
            // Days of the neighbouring months in the first and last week get the dimmer colour.
            cell.addView(Utils.makeText(context, String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 13,
                    cal.get(Calendar.MONTH) == mMonth ? R.color.cell_text_color : R.color.tabbar_button_color));

            List<Event> dayEvents = Utils.eventsOn(mEvents, day);
            // With 5 events, the loop stops after 3 titles and the line below adds +2.
            for (int e = 0; e < dayEvents.size() && e < MAX_TITLES; e++) {
                TextView title = Utils.makeText(context, dayEvents.get(e).getTitle(), 10, R.color.bg_home_cell_icon_color);
                title.setSingleLine(true);
                cell.addView(title);
            }
            if (dayEvents.size() > MAX_TITLES) {
                cell.addView(Utils.makeText(context, "+" + (dayEvents.size() - MAX_TITLES), 10, R.color.score_sub_text_color));
            }

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPane.sendDayPicked(day);
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mPane.sendGoToDay(day);
                    // Returning true consumes the long press, so the cell's click does not also
                    // fire.
                    return true;
                }
            });

            // Seven weight-1 cells share the width left after the week-number column.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(1, 1, 1, 1);
            row.addView(cell, params);
        }
        return row;
    }
}
