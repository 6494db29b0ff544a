package com.velsatro.vmobile.libs.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.coaching.PlanningDatesAsyncTaskLoader;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningByDatesResponse;
import com.velsatro.vmobile.ui.Home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of the day, week and month panes: a previous/next bar above the pane's content, the
 * planning events of the shown range loaded with PlanningDatesAsyncTaskLoader (using the Home
 * activity's credentials and context), and the controller events the panes send.
 */
public abstract class CalendarPaneFragment extends Fragment implements CalendarController.EventHandler,
        LoaderManager.LoaderCallbacks<CoachPlaningByDatesResponse> {

    private static final String KEY_TIME = "calendar_time";
    private static final String KEY_START = "calendar_start";
    private static final String KEY_END = "calendar_end";

    /** The day the pane is showing (or the day its week or month is taken from). */
    protected long mMillis;
    protected CalendarController mController;
    protected List<Event> mEvents = new ArrayList<Event>();
    /** True from the start of a load until its events arrive. */
    protected boolean mLoading;

    public CalendarPaneFragment() {
    }

    protected CalendarPaneFragment(long timeMillis) {
        Bundle args = new Bundle();
        args.putLong(KEY_TIME, timeMillis);
        setArguments(args);
    }

    /** The ViewType this pane shows. */
    protected abstract int viewType();

    /** First and last day (local midnight) of the shown range. */
    protected abstract long rangeStart();

    protected abstract long rangeEnd();

    /** mMillis moved one period forward (direction 1) or back (-1). */
    protected abstract long shift(long millis, int direction);

    protected abstract View createContent(Context context);

    /** Redraws the content for mMillis and mEvents. */
    protected abstract void showEvents();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMillis = getArguments().getLong(KEY_TIME);
        mController = CalendarController.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(navButton(context, "\u2039", -1));
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(navButton(context, "\u203A", 1));
        root.addView(bar);

        root.addView(createContent(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private Button navButton(Context context, String text, final int direction) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMillis = shift(mMillis, direction);
                load();
                sendTitle();
            }
        });
        return button;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendTitle();
    }

    /** Draws the new range without events, then loads the events of that range. */
    protected void load() {
        mEvents = new ArrayList<Event>();
        mLoading = true;
        showEvents();
        Bundle args = new Bundle();
        args.putLong(KEY_START, rangeStart());
        args.putLong(KEY_END, rangeEnd());
        getLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public Loader<CoachPlaningByDatesResponse> onCreateLoader(int id, Bundle args) {
        Home home = (Home) getActivity();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return new PlanningDatesAsyncTaskLoader(home, new UserContext(home.getCurrentContext()).toString(),
                home.getCredentials().toString(), format.format(new Date(args.getLong(KEY_START))),
                format.format(new Date(args.getLong(KEY_END))));
    }

    @Override
    public void onLoadFinished(Loader<CoachPlaningByDatesResponse> loader, CoachPlaningByDatesResponse data) {
        mEvents = data == null ? new ArrayList<Event>() : Event.fromItems(data.getDiscItems());
        mLoading = false;
        showEvents();
    }

    @Override
    public void onLoaderReset(Loader<CoachPlaningByDatesResponse> loader) {
        mEvents = new ArrayList<Event>();
    }

    @Override
    public long getSupportedEventTypes() {
        return CalendarController.EventType.GO_TO;
    }

    /** A GO_TO for this pane's own view type moves it to the event's start. */
    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.viewType == viewType()) {
            mMillis = event.startTime.toMillis(true);
            load();
            sendTitle();
        }
    }

    @Override
    public void eventsChanged() {
        load();
    }

    private void sendTitle() {
        mController.sendEvent(this, CalendarController.EventType.UPDATE_TITLE, toTime(mMillis), null, -1,
                CalendarController.ViewType.CURRENT);
    }

    private static Time toTime(long millis) {
        Time time = new Time();
        time.set(millis);
        return time;
    }

    /** Opens the day view on the given day. */
    public void sendGoToDay(long dayMillis) {
        mController.sendEvent(this, CalendarController.EventType.GO_TO, toTime(dayMillis), null, -1,
                CalendarController.ViewType.DAY);
    }

    /** A whole day was picked: VIEW_EVENT with id -1, the host lists that day's events. */
    public void sendDayPicked(long dayMillis) {
        mController.sendEvent(this, CalendarController.EventType.VIEW_EVENT, toTime(dayMillis), null, -1,
                CalendarController.ViewType.CURRENT);
    }

    /** VIEW_EVENT for one event, carrying its planning item. */
    public void sendViewEvent(Event event) {
        CalendarController.EventInfo info = new CalendarController.EventInfo();
        info.eventType = CalendarController.EventType.VIEW_EVENT;
        info.viewType = CalendarController.ViewType.CURRENT;
        info.id = event.id;
        info.startTime = toTime(event.startDate.getTime());
        info.endTime = toTime(event.endDate.getTime());
        info.discItemsDto = event.eventDto;
        mController.sendEvent(this, info);
    }

    /** A tappable box with the event's start time (if withTime) and title. */
    protected TextView eventView(final Event event, boolean withTime) {
        Context context = getActivity();
        String text = event.getTitle();
        if (withTime) {
            text = DateUtils.formatDateTime(context, event.startDate.getTime(), DateUtils.FORMAT_SHOW_TIME) + "\n" + text;
        }
        TextView view = Utils.makeText(context, text, 11, R.color.default_navbar_textcolor);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_home_cell_icon_color));
        view.setPadding(6, 4, 6, 4);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendViewEvent(event);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 2, 2, 2);
        view.setLayoutParams(params);
        return view;
    }
}
