/*
 * Shows a coaching calendar with day, week and month panes, driven by the CalendarController held
 * for the host activity. onCreateView registers this fragment as the controller's first handler
 * under HANDLER_KEY and loads the month pane. The radio buttons send GO_TO events through the
 * controller, handleEvent turns a GO_TO into setMainPane, and setMainPane swaps the child fragment
 * and registers it as a handler under the pane id. A VIEW_EVENT with id -1 gathers the month
 * view's events that cover the tapped day and offers them in a picker; any other id opens the
 * given item. openEvent and addEvent start CoachingEventActivity with string extras, and a save
 * result makes the panes reload through EVENTS_CHANGED. A single static instance is reused until
 * onDestroy clears it.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.coaching.GetCoachingNewEventInfoTask;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningNewEventInfoResponse;
import com.velsatro.vmobile.api.to.coaching.planning.DiscEventItems;
import com.velsatro.vmobile.api.to.coaching.planning.DiscEvents;
import com.velsatro.vmobile.api.to.coaching.planning.DiscItems;
import com.velsatro.vmobile.api.to.coaching.planning.EGEvent;
import com.velsatro.vmobile.libs.calendar.CalendarController;
import com.velsatro.vmobile.libs.calendar.CalendarToolbarHandler;
import com.velsatro.vmobile.libs.calendar.DayFragment;
import com.velsatro.vmobile.libs.calendar.Event;
import com.velsatro.vmobile.libs.calendar.Utils;
import com.velsatro.vmobile.libs.calendar.WeekFragment;
import com.velsatro.vmobile.libs.calendar.month.MonthByWeekAdapter;
import com.velsatro.vmobile.libs.calendar.month.MonthByWeekFragment;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.coaching.CoachingEventActivity;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;

public class CoachingPlanningCalendar extends CoachingBase implements CalendarController.EventHandler {

    /**
     * Key under which this fragment is registered as the controller's first event handler.
     */
    private static final int HANDLER_KEY = 0;

    CalendarToolbarHandler mCalendarToolbarHandler;

    private CalendarController mController;

    /**
     * Filled from Utils.getTimeZone, with mHomeTimeUpdater passed as the callback argument; when
     * that runnable runs it reads the zone again, passing itself again.
     */
    private String mTimeZone;

    private RadioButton buttonDay;
    private RadioButton buttonWeek;
    private RadioButton buttonMonth;

    private CustomTextView textViewDayName;
    private CustomTextView textViewWeekName;

    private int mPreviousView;
    /**
     * Holds a CalendarController.ViewType code; the button handlers compare against it to skip a
     * GO_TO for the view already shown. It is 0 by default until initFragments sets it.
     */
    private int mCurrentView;

    /**
     * While non-null, newInstance returns this object; onDestroy sets it back to null.
     */
    static CoachingPlanningCalendar instance = null;

    private final Runnable mHomeTimeUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeZone = Utils.getTimeZone(getActivity(), mHomeTimeUpdater);
        }
    };

    private final Runnable mTimeChangesUpdater = new Runnable() {
        @Override
        public void run() {
            mTimeZone = Utils.getTimeZone(getActivity(), mHomeTimeUpdater);
        }
    };

    public interface CoachingPlanningCalendarListener {

    }

    public CoachingPlanningCalendarListener listener;

    /**
     * The listener is stored only when the instance is first created; later calls return the
     * cached fragment and ignore the argument.
     */
    public static CoachingPlanningCalendar newInstance(Context context, CoachingPlanningCalendarListener listener) {
        if (instance == null) {
            Bundle params = new Bundle();
            instance = (CoachingPlanningCalendar) Fragment.instantiate(context, CoachingPlanningCalendar.class.getName(), params);
            instance.listener = listener;
        }

        return instance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Month is the starting view; the month button is checked to match it.
        int currentView = CalendarController.ViewType.MONTH;

        View contentView = inflater.inflate(R.layout.coaching_planning_calendar, container, false);
        mainContainnerView = (ViewGroup) contentView.findViewById(R.id.calendar_main_containner);

        spinKitView = (AVLoadingIndicatorView) contentView.findViewById(R.id.spin_kit);
        spinKitView.hide();

        buttonDay = (RadioButton) contentView.findViewById(R.id.buttonCalendarDay);
        buttonWeek = (RadioButton) contentView.findViewById(R.id.buttonCalendarWeek);
        buttonMonth = (RadioButton) contentView.findViewById(R.id.buttonCalendarMonth);

        buttonMonth.setChecked(true);

        buttonDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentView != CalendarController.ViewType.DAY) {
                    // The switch itself happens when the GO_TO reaches handleEvent, which calls
                    // setMainPane with the event's view type.
                    mController.sendEvent(this, CalendarController.EventType.GO_TO, null, null, -1, CalendarController.ViewType.DAY);
                }
            }
        });

        buttonWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentView != CalendarController.ViewType.WEEK) {
                    mController.sendEvent(this, CalendarController.EventType.GO_TO, null, null, -1, CalendarController.ViewType.WEEK);
                }
            }
        });

        buttonMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentView != CalendarController.ViewType.MONTH) {
                    mController.sendEvent(this, CalendarController.EventType.GO_TO, null, null, -1, CalendarController.ViewType.MONTH);
                }
            }
        });

        textViewDayName = (CustomTextView) contentView.findViewById(R.id.planning_calendar_day_text);
        textViewWeekName = (CustomTextView) contentView.findViewById(R.id.planning_calendar_week_text);

        long timeMillis = System.currentTimeMillis();

        // Obtained for this activity and released with removeInstance in onDestroy.
        mController = CalendarController.getInstance(getActivity());

        mTimeZone = Utils.getTimeZone(getActivity(), mHomeTimeUpdater);
        Time t = new Time(mTimeZone);
        t.set(timeMillis);

        // Given the two title views and the starting view; setMainPane updates its view and
        // refreshActionbarTitle its time.
        mCalendarToolbarHandler = new CalendarToolbarHandler(getActivity(), textViewDayName, textViewWeekName, currentView);

        // Child panes are registered separately in setMainPane, under the pane's container id.
        mController.registerFirstEventHandler(HANDLER_KEY, (CalendarController.EventHandler) this);

        // Builds the month pane for the current time.
        initFragments(timeMillis, currentView);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops every handler and the activity's controller, then clears the cached instance so
        // the next newInstance builds a fresh fragment.
        mController.deregisterAllEventHandlers();
        CalendarController.removeInstance(getActivity());

        instance = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        mainContainnerView.setVisibility(View.VISIBLE);

        // openEvent and addEvent read these two values; the casts require the host activity to be
        // Home.
        educationalContext = ((Home) getActivity()).getCurrentContext();
        credentials = ((Home) getActivity()).getCredentials();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Example: month shown and a GO_TO to DAY arrives: no early return, doTransition stays false
     * because the current view is MONTH, mPreviousView takes MONTH when it is not EDIT and above
     * 0, mCurrentView becomes DAY, a DayFragment at timeMillis replaces the pane with no fade, and
     * the toolbar is told DAY.
     */
    private void setMainPane( FragmentTransaction ft, int viewId, int viewType, long timeMillis, boolean force) {
        if (!force && mCurrentView == viewType) {
            return;
        }
        // No transition animation when switching to or from the month view
        boolean doTransition = false;
        if( viewType != CalendarController.ViewType.MONTH && mCurrentView != CalendarController.ViewType.MONTH )
        {
            doTransition = true;
        }

        FragmentManager fm = getChildFragmentManager();

        if (mCurrentView != viewType) {

            if( mCurrentView != CalendarController.ViewType.EDIT && mCurrentView > 0 )
            {
                mPreviousView = mCurrentView;
            }

            mCurrentView = viewType;
        }

        Fragment frag = null;
        switch (viewType) {
            case CalendarController.ViewType.DAY:
                frag = new DayFragment(timeMillis);
                break;
            case CalendarController.ViewType.MONTH:
                frag = new MonthByWeekFragment(timeMillis, false);
                break;
            // Every other view type, including WEEK, builds a seven-day WeekFragment.
            default:
                frag = new WeekFragment(timeMillis, 7);
                break;
        }

        if (mCalendarToolbarHandler != null)
        {
            mCalendarToolbarHandler.setCurrentMainView( viewType );
        }

        boolean commit = false;
        if (ft == null) {
            commit = true;
            ft = fm.beginTransaction();
        }

        if( doTransition ) { ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE ); }

        ft.replace(viewId, frag);

        // The cast requires every fragment built above to implement
        // CalendarController.EventHandler.
        mController.registerEventHandler(viewId, (CalendarController.EventHandler) frag);

        if (commit) {
            ft.commit();
        }
    }

    /**
     * Forced, and setMainPane does not commit because it receives this transaction; the single
     * commit is here.
     */
    private void initFragments(long timeMillis, int currentView) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        mPreviousView = currentView;

        setMainPane(ft, R.id.main_pane, currentView, timeMillis, true);

        ft.commit();
    }

    /**
     * Bitmask of the event types this fragment takes; handleEvent branches on GO_TO, VIEW_EVENT
     * and UPDATE_TITLE.
     */
    @Override
    public long getSupportedEventTypes() {
        return CalendarController.EventType.CREATE_EVENT | CalendarController.EventType.GO_TO
                | CalendarController.EventType.VIEW_EVENT | CalendarController.EventType.UPDATE_TITLE;
    }

    @Override
    public void handleEvent(final CalendarController.EventInfo event) {

        if (event.eventType == CalendarController.EventType.GO_TO)
        {
            // force is false, so a GO_TO to the view type already shown does not rebuild the pane.
            setMainPane(null, R.id.main_pane, event.viewType, event.startTime.toMillis(false), false);

            if (event.selectedTime != null)
            {
                event.selectedTime.toMillis(true);
            } else {
                event.startTime.toMillis(true);
            }
        }
        else
        {
            if (event.eventType == CalendarController.EventType.VIEW_EVENT)
            {
                long start = event.startTime.toMillis(true);
                // An id of -1 stands for a tap on a day rather than on one item; any other id
                // carries the item in discItemsDto, which is opened directly.
                if (event.id == -1L)
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(start);

                    Date startDateSelected = cal.getTime();
                    Date end1 = cal.getTime();

                    Format formatter = new SimpleDateFormat("yyyy-MM-dd");

                    formatter.format(startDateSelected);
                    formatter.format(end1);

                    // Takes the last fragment in the child manager's list as the visible pane;
                    // only a MonthByWeekFragment is searched, so from any other pane the list
                    // stays empty and no dialog appears.
                    Fragment current = getChildFragmentManager().getFragments().get(getChildFragmentManager().getFragments().size() - 1);

                    final List<Event> eventsFound = new ArrayList<>();

                    // Collect the month view events that span the selected day
                    if (current instanceof MonthByWeekFragment)
                    {
                        for (Event ev : ((MonthByWeekAdapter) ((MonthByWeekFragment) current).getListAdapter()).getmEvents())
                        {
                            // Both ends are moved to local midnight. Example: an event from the
                            // 10th 15:00 to the 12th 09:00 covers 10th 00:00 through 12th 00:00,
                            // so a selected start of 11th 00:00 or 12th 00:00 matches, because
                            // both bounds are inclusive.
                            long startMillis = getNormalizeDateInMillis(ev.startDate);
                            long endMillis = getNormalizeDateInMillis(ev.endDate);

                            if ( startDateSelected.getTime() >= startMillis && startDateSelected.getTime() <= endMillis )
                            {
                                eventsFound.add(ev);
                            }
                        }
                    }

                    if ( eventsFound.size() > 0 )
                    {
                        try {
                            ((ActivityBase) getActivity()).hideProgressDialog();

                            final String[] array = new String[eventsFound.size()];

                            int i = 0;
                            for (Event value : eventsFound)
                            {
                                // Titles keep the order of eventsFound, so the picked position
                                // maps back to the same event.
                                array[i] = value.eventDto.getTitle();
                                i++;
                            }

                            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                                    DateUtils.FORMAT_SHOW_WEEKDAY;
                            if (DateFormat.is24HourFormat(getActivity())) {
                                flags |= DateUtils.FORMAT_24HOUR;
                            }

                            // Start and end are the same instant, so the title names a single date
                            // with weekday and year.
                            String longPressTitle = Utils.formatDateRange(getActivity(), event.startTime.toMillis(true),
                                    event.startTime.toMillis(true), flags);

                            Context cw = new ContextThemeWrapper( getActivity(), R.style.AlertDialogThemeCoaching );
                            final AlertDialog.Builder builder = new AlertDialog.Builder(cw);

                            builder.setTitle(longPressTitle);
                            builder.setItems(array, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the chosen entry by the same index into eventsFound.
                                    openEvent(eventsFound.get(which).eventDto);
                                }
                            });

                            builder.setNegativeButton(android.R.string.cancel, null);

                            builder.show();

                        } catch (Exception e) {
                            // Any failure while building the dialog is only printed, and no dialog
                            // appears.
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    openEvent(event.discItemsDto);
                }
            }
            else
            {
                if (event.eventType == CalendarController.EventType.UPDATE_TITLE)
                {
                    // Moves the toolbar title to the controller's current time.
                    refreshActionbarTitle(mController.getTime());
                }
            }
        }
    }

    /**
     * Uses the default time zone, so the midnight is local; the comparison in handleEvent relies
     * on both ends being truncated the same way.
     */
    private long getNormalizeDateInMillis(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    @Override
    public void eventsChanged() {
        // Sent with ViewType.CURRENT, so the view type is not changed.
        mController.sendEvent(this, CalendarController.EventType.EVENTS_CHANGED, null, null, -1, CalendarController.ViewType.CURRENT);
    }

    private void refreshActionbarTitle(long startMillis) {
        if (mCalendarToolbarHandler != null)
        {
            mCalendarToolbarHandler.setTime(startMillis);
        }
    }

    /**
     * The chained getters on getDiscipline, getEvent and getStudentData need those parts to be
     * present. The combo data holds one discipline with one event type built from this item, and
     * every extra is passed as the toString of its object.
     */
    private void openEvent( DiscItems discItem )
    {
        EGEvent newEvent = new EGEvent();

        newEvent.setInternalId(discItem.getId());
        newEvent.setStartDate(discItem.getStart());
        newEvent.setEndDate(discItem.getEnd());

        newEvent.setDisciplineCode(discItem.getDiscipline().getDisciplineCode());
        newEvent.setDisciplineName(discItem.getDiscipline().getDisciplineName());
        newEvent.setEventTypeCode(discItem.getEventTypeId());
        newEvent.setEventTypeName(discItem.getTitle());

        newEvent.setEventCode(discItem.getEvent().getId());

        newEvent.setMinDate(discItem.getDeadLineMin());
        newEvent.setMaxDate(discItem.getDeadLineMax());

        newEvent.setNotes(discItem.getStudentData().getNotes());

        CoachPlaningNewEventInfoResponse comboData = new CoachPlaningNewEventInfoResponse();
        ArrayList<DiscEventItems> listItems = new ArrayList<DiscEventItems>();

        DiscEventItems discEventItems = new DiscEventItems();
        discEventItems.setDisciplineCode(newEvent.getDisciplineCode());
        discEventItems.setDisciplineName(newEvent.getDisciplineName());

        DiscEvents event = new DiscEvents();
        event.setEventId(newEvent.getEventTypeCode());
        event.setEventTitle(newEvent.getEventTypeName());

        ArrayList<DiscEvents> events = new ArrayList<DiscEvents>();
        events.add(event);

        discEventItems.setDiscEvents(events);

        listItems.add(discEventItems);

        comboData.setDiscItems(listItems);

        Intent intent = new Intent( getActivity(), CoachingEventActivity.class);

        // CoachingEventActivity reads these extras under the same keys, spelled as written here.
        intent.putExtra("user_credential", credentials.toString() );
        intent.putExtra("edicational_context", educationalContext.toString() );
        intent.putExtra("coaching_edit_event_combo_data", comboData.toString() );
        intent.putExtra("coaching_selected_event", newEvent.toString() );
        intent.putExtra("coaching_selected_event_is_new", "false" );
        // Editability comes from the item; is_new is false because the item already exists.
        intent.putExtra("coaching_selected_event_can_edit", String.valueOf( discItem.getEditable() ) );

        startActivityForResult( intent, 0 );
    }

    /**
     * Start and end are both formatted from startMillis as local date-times. The task fetches the
     * choices for a new event with the credentials and the context; its callback starts
     * CoachingEventActivity with is_new and can_edit set to "true" on success, and otherwise shows
     * the error the response carries.
     */
    private void addEvent( long startMillis )
    {
        final EGEvent newEvent = new EGEvent();

        Format formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date start = new Date( startMillis );

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startMillis);
        cal.add(Calendar.DATE, 1);

        cal.getTime();

        newEvent.setStartDate(formatter.format(start));
        newEvent.setEndDate(formatter.format(start));

        final AsyncTask service = new GetCoachingNewEventInfoTask( new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskReponse) {

                try {
                    ((ActivityBase) getActivity()).hideProgressDialog();

                    // When the response carries no object, the progress dialog is hidden and
                    // nothing else is shown.
                    if (taskReponse.getTo() != null) {

                        CoachPlaningNewEventInfoResponse event = (CoachPlaningNewEventInfoResponse) taskReponse.getTo();

                        if (event.getSuccess()) {

                            Intent intent = new Intent(getActivity(), CoachingEventActivity.class);

                            intent.putExtra("user_credential", credentials.toString());
                            intent.putExtra("edicational_context", educationalContext.toString());
                            intent.putExtra("coaching_edit_event_combo_data", event.toString());
                            intent.putExtra("coaching_selected_event", newEvent.toString());
                            intent.putExtra("coaching_selected_event_is_new", "true");
                            intent.putExtra("coaching_selected_event_can_edit", "true");

                            ((ActivityBase) getActivity()).startActivityForResult(intent, 0);

                        } else {
                            ((ActivityBase) getActivity()).showInformation(getActivity().getString(R.string.app_name), event.getError(), getActivity().getString(R.string.ok), null);
                        }
                    }

                } catch (Exception e) {
                    // Any failure in the callback is only printed.
                    e.printStackTrace();
                }
            }
        }).execute( new String[]{credentials.toString(), educationalContext.toString() } );

        ((ActivityBase) getActivity()).showProgressDialog(getActivity().getString(R.string.app_name), getActivity().getString(R.string.wait), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog cancels the task with interruption allowed.
                service.cancel(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {

        // Only the result code is checked; the request code, 0 for both launches, is not.
        switch (resultCode) {
            // A saved or deleted event makes the panes load their dates again.
            case CoachingEventActivity.INTENT_RESULT_EVENT_SAVE:
                eventsChanged();
                break;
            default:

                break;
        }
    }

}
