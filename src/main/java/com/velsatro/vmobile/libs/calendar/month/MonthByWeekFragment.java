/*
 * The month pane puts a row of weekday names above a ListView of week rows from
 * MonthByWeekAdapter. Its range covers whole weeks around the month of mMillis, and showEvents
 * hands that range, the month and the loaded events to the adapter. The adapter is created in
 * createContent, so that call must come before showEvents; shift moves by whole months.
 */
package com.velsatro.vmobile.libs.calendar.month;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.libs.calendar.CalendarController;
import com.velsatro.vmobile.libs.calendar.CalendarPaneFragment;
import com.velsatro.vmobile.libs.calendar.Utils;

import java.util.Calendar;

/**
 * The month as a list of week rows (see MonthByWeekAdapter) under a row of weekday names.
 */
public class MonthByWeekFragment extends CalendarPaneFragment {

    private MonthByWeekAdapter mAdapter;

    public MonthByWeekFragment() {
    }

    /** showWeekNumbers adds a column with the week of the year before each row. */
    public MonthByWeekFragment(long timeMillis, boolean showWeekNumbers) {
        super(timeMillis);
        getArguments().putBoolean("calendar_week_numbers", showWeekNumbers);
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    protected int viewType() {
        return CalendarController.ViewType.MONTH;
    }

    private Calendar monthStart() {
        Calendar cal = Calendar.getInstance();
        // dayStart comes first, so the result is midnight of the 1st and not the time of mMillis.
        cal.setTimeInMillis(Utils.dayStart(mMillis));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal;
    }

    /** First day of the week holding the 1st of the month. */
    @Override
    protected long rangeStart() {
        return Utils.weekStart(monthStart().getTimeInMillis());
    }

    /** Last day of the week holding the month's last day. */
    @Override
    protected long rangeEnd() {
        Calendar cal = monthStart();
        cal.add(Calendar.MONTH, 1);
        // Next month's 1st less one day is this month's last day, whatever its length.
        cal.add(Calendar.DATE, -1);
        // If the last day is a Tuesday and weeks start on Sunday, weekStart gives the Sunday
        // before and adding 6 gives the Saturday after.
        return Utils.addDays(Utils.weekStart(cal.getTimeInMillis()), 6);
    }

    @Override
    protected long shift(long millis, int direction) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // Calendar.add clamps the day to the target month's length, so the 31st moved into a
        // 30-day month lands on the 30th.
        cal.add(Calendar.MONTH, direction);
        return cal.getTimeInMillis();
    }

    @Override
    protected View createContent(Context context) {
        boolean showWeekNumbers = getArguments().getBoolean("calendar_week_numbers");
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout names = new LinearLayout(context);
        if (showWeekNumbers) {
            // Empty spacer of the adapter's week-number width, so the names sit over the day
            // cells.
            names.addView(new View(context), new LinearLayout.LayoutParams(MonthByWeekAdapter.WEEK_NUMBER_WIDTH, 1));
        }
        // Any week gives the names; starting at weekStart orders them from the locale's first day,
        // as the adapter's cells are.
        long day = Utils.weekStart(System.currentTimeMillis());
        for (int i = 0; i < 7; i++, day = Utils.addDays(day, 1)) {
            TextView name = Utils.makeText(context, DateFormat.format("EEE", day), 12, R.color.score_sub_text_color);
            name.setGravity(Gravity.CENTER);
            names.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(names);

        ListView list = new ListView(context);
        list.setDivider(null);
        mAdapter = new MonthByWeekAdapter(this, showWeekNumbers);
        list.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the list fill the space under the names row.
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return content;
    }

    @Override
    protected void showEvents() {
        mAdapter.setMonth(rangeStart(), rangeEnd(), monthStart().get(Calendar.MONTH), mEvents);
    }
}
