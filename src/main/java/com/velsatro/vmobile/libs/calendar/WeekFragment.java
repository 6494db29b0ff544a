/*
 * The multi-day pane lays out mNumDays columns side by side, one per day. The count travels in the
 * arguments under calendar_num_days and is read back only in createContent, so rangeStart,
 * rangeEnd and shift give the intended range only after that call. showEvents rebuilds every
 * column from rangeStart and fills each with that day's events.
 */
package com.velsatro.vmobile.libs.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsatro.vmobile.R;

/**
 * Columns of days side by side, each with a header (tap: day view) and its events with their
 * start times (tap: VIEW_EVENT). With 7 days the columns start on the first day of the week.
 */
public class WeekFragment extends CalendarPaneFragment {

    private int mNumDays;
    private LinearLayout mColumns;

    public WeekFragment() {
    }

    public WeekFragment(long timeMillis, int numDays) {
        super(timeMillis);
        getArguments().putInt("calendar_num_days", numDays);
    }

    @Override
    protected int viewType() {
        return CalendarController.ViewType.WEEK;
    }

    @Override
    protected long rangeStart() {
        // With 3 days and mMillis on a Wednesday, the columns run Wednesday to Friday; with 7,
        // they start on the locale's first day of the week instead.
        return mNumDays == 7 ? Utils.weekStart(mMillis) : Utils.dayStart(mMillis);
    }

    @Override
    protected long rangeEnd() {
        // Inclusive end: the last column's midnight, numDays - 1 days after the first.
        return Utils.addDays(rangeStart(), mNumDays - 1);
    }

    @Override
    protected long shift(long millis, int direction) {
        return Utils.addDays(millis, direction * mNumDays);
    }

    @Override
    protected View createContent(Context context) {
        mNumDays = getArguments().getInt("calendar_num_days");
        ScrollView scroll = new ScrollView(context);
        // Lets the columns stretch to the full height when their content is shorter than the
        // screen.
        scroll.setFillViewport(true);
        mColumns = new LinearLayout(context);
        mColumns.setBackgroundColor(ContextCompat.getColor(context, R.color.background_color));
        scroll.addView(mColumns);
        return scroll;
    }

    @Override
    protected void showEvents() {
        Context context = getActivity();
        // Both sides are local midnights from dayStart and addDays, so equality picks out today's
        // column.
        long today = Utils.dayStart(System.currentTimeMillis());
        mColumns.removeAllViews();
        long day = rangeStart();
        for (int i = 0; i < mNumDays; i++, day = Utils.addDays(day, 1)) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setBackgroundColor(ContextCompat.getColor(context, day == today
                    ? R.color.score_background_step_color : R.color.score_background_color));

            // A final copy for the click listener, as day moves on with the loop.
            final long dayMillis = day;
            TextView header = Utils.makeText(context, DateFormat.format("EEE\nd", day), 12, R.color.cell_text_color);
            header.setGravity(Gravity.CENTER);
            header.setPadding(0, 8, 0, 8);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendGoToDay(dayMillis);
                }
            });
            column.addView(header);

            for (Event event : Utils.eventsOn(mEvents, day)) {
                column.addView(eventView(event, true));
            }

            // Equal widths come from weight 1 each; the 1px side margins leave gaps that show
            // mColumns' background as separators.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(1, 0, 1, 0);
            mColumns.addView(column, params);
        }
    }
}
