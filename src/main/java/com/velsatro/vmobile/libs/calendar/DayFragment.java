/*
 * The day pane shows one day's events as rows in a scrolling vertical list. Its range is the
 * single local day holding mMillis, as rangeEnd equals rangeStart, and shift steps by one day per
 * unit of direction. createContent builds the list and keeps it in mList, and showEvents clears
 * and refills it, so createContent must run before showEvents.
 */
package com.velsatro.vmobile.libs.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsatro.vmobile.R;

/**
 * The events of one day as a list of rows: the event's time range beside its title and
 * discipline. Tapping a row sends VIEW_EVENT.
 */
public class DayFragment extends CalendarPaneFragment {

    private LinearLayout mList;

    public DayFragment() {
    }

    public DayFragment(long timeMillis) {
        super(timeMillis);
    }

    @Override
    protected int viewType() {
        return CalendarController.ViewType.DAY;
    }

    @Override
    protected long rangeStart() {
        return Utils.dayStart(mMillis);
    }

    @Override
    protected long rangeEnd() {
        return rangeStart();
    }

    @Override
    protected long shift(long millis, int direction) {
        return Utils.addDays(millis, direction);
    }

    @Override
    protected View createContent(Context context) {
        ScrollView scroll = new ScrollView(context);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setPadding(16, 8, 16, 8);
        scroll.addView(mList);
        return scroll;
    }

    @Override
    protected void showEvents() {
        Context context = getActivity();
        // Cleared first, as each call rebuilds every row.
        mList.removeAllViews();
        // eventsOn keeps every event whose start-to-end days cover this day, so an event spanning
        // several days shows on each of them.
        for (Event event : Utils.eventsOn(mEvents, rangeStart())) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(0, 8, 0, 8);

            TextView time = Utils.makeText(context, Utils.formatDateRange(context, event.startDate.getTime(),
                    event.endDate.getTime(), DateUtils.FORMAT_SHOW_TIME), 13, R.color.score_sub_text_color);
            // Width 0 with weights 1 and 2 splits the row, giving the time a third and the event
            // two thirds.
            row.addView(time, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView box = eventView(event, false);
            if (event.eventDto.getDiscipline().getDisciplineName() != null) {
                box.append("\n" + event.eventDto.getDiscipline().getDisciplineName());
            }
            row.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            mList.addView(row);
        }
        // The empty message waits until loading ends, so an unfinished load shows no rows instead
        // of claiming the day is empty.
        if (mList.getChildCount() == 0 && !mLoading) {
            mList.addView(Utils.makeText(context, "Nenhum evento", 14, R.color.score_sub_text_color));
        }
    }
}
