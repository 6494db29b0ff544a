/*
 * Shows a per-discipline planning tree for the current calendar year and lets the user add, edit,
 * auto-schedule or bulk-delete events. onStart reads credentials and the educational context from
 * the Home activity into inherited fields, and getPlanningData loads them into the static
 * response. From that response the fragment builds a CoachingDisciplineItemAdapter whose callbacks
 * lead to addEvent, editEvent or the auto-schedule task. Each successful remote change, and a save
 * result from CoachingEventActivity, ends in refreshRemoteData, which reloads the same year and
 * swaps the adapter's groups in place instead of building a new adapter.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.coaching.AutoScheduleDisciplineTask;
import com.velsatro.vmobile.api.task.coaching.DeleteCoachingPlanningAllEventsTask;
import com.velsatro.vmobile.api.task.coaching.GetCoachingNewEventInfoTask;
import com.velsatro.vmobile.api.task.coaching.GetCoachingPlanningDisciplinesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningByDiscResponse;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningNewEventInfoResponse;
import com.velsatro.vmobile.api.to.coaching.planning.DiscEventItems;
import com.velsatro.vmobile.api.to.coaching.planning.DiscEvents;
import com.velsatro.vmobile.api.to.coaching.planning.EGEvent;
import com.velsatro.vmobile.api.to.coaching.planning.PlanningEvents;
import com.velsatro.vmobile.api.to.coaching.planning.PlanningItems;
import com.velsatro.vmobile.api.to.coaching.planning.PlanningTypes;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.coaching.CoachingDisciplineItemAdapter;
import com.velsatro.vmobile.ui.coaching.CoachingEventActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

/**
 * Registers itself as the group-click listener so it can keep the list's default expand and
 * collapse handling.
 */
public class CoachingPlanningTreeView extends CoachingBase implements ExpandableListView.OnGroupClickListener{

    /**
     * Replaced on every onCreateView, so a cached adapter has to be bound again to the new
     * instance in onStart.
     */
    private ExpandableListView listView;
    public CoachingPlanningTreeViewListener listener;

    /**
     * Static, so one cached response is shared by every instance and outlives view recreation.
     * onStart fetches while it is null or this instance has no adapter yet, and every callback
     * reads the latest value from here.
     */
    private static CoachPlaningByDiscResponse coachPlaningByDiscResponse;

    public static interface CoachingPlanningTreeViewListener {
    }

    /**
     * Builds the fragment through Fragment.instantiate with an empty Bundle and then attaches the
     * listener. It also clears the static cached response, so the next onStart fetches fresh data
     * even if an earlier instance left a response behind.
     */
    public static CoachingPlanningTreeView newInstance(Context context,
                                          CoachingPlanningTreeViewListener listener) {
        Bundle params = new Bundle();
        CoachingPlanningTreeView coachingStart = (CoachingPlanningTreeView)
                Fragment.instantiate(context, CoachingPlanningTreeView.class.getName(), params);
        coachingStart.listener = listener;
        coachPlaningByDiscResponse = null;
        return coachingStart;
    }
    /**
     * Empty public constructor, which the framework needs when it re-creates the fragment by
     * reflection.
     */
    public CoachingPlanningTreeView() {
    }

    /**
     * Inflates the layout, wires the list's click handlers and hides both the content container
     * and the spinner until onStart decides what to show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.coaching_planning_treeview, container, false);

        listView = (ExpandableListView) view.findViewById(R.id.coaching_planning_treeview_list);
        listView.setOnGroupClickListener(this);

        mainContainnerView = (ViewGroup) view.findViewById(R.id.treeview_main_containner);
        // The container stays invisible until a response with getSuccess true arrives, so a failed
        // or missing load leaves only an empty screen.
        mainContainnerView.setVisibility(View.INVISIBLE);

        spinKitView = (AVLoadingIndicatorView) view.findViewById(R.id.spin_kit);
        spinKitView.hide();

        // Only group rows react to a long press: the user confirms, then every event of that
        // discipline is deleted on the server and the tree is reloaded.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is decoded with the packed-position helpers to tell group rows from
                // child rows.
                final int itemType = ExpandableListView.getPackedPositionType(id);
                boolean handled = false;

                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // long clicks on child items are not handled
                }
                else if(itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP){

                    final int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                    // The group is read from the list's adapter, so it always matches the rows on
                    // screen.
                    final PlanningItems planningItems = (PlanningItems) ((ExpandableListView) parent).getExpandableListAdapter().getGroup(groupPosition);

                    ((ActivityBase) getActivity()).showConfirmation(getString(R.string.app_name),
                            String.format("Confirma exclusão todos os eventos da Disciplina \"%s\" ? ",planningItems.getDisciplineName()),
                            getString(R.string.ok), new Runnable() {

                                @Override
                                public void run() {

                                    // The delete task receives the credentials string, the context
                                    // string and the discipline code, in that order.
                                    final AsyncTask<?, ?, ?> service = new DeleteCoachingPlanningAllEventsTask(new TaskResult() {
                                        @Override
                                        public void onTaskResult(final AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                                            // Any exception in the result handling is printed and
                                            // swallowed, so the list stays as it was and no
                                            // message is shown.
                                            try {
                                                ((ActivityBase) getActivity()).hideProgressDialog();
                                                // A null TO hides the progress dialog without any
                                                // message and without a reload.
                                                if (taskResponse.getTo() != null) {
                                                    final CoachingResponse tmpResponse = (CoachingResponse) taskResponse.getTo();
                                                    // On failure the server's error text is shown. On
                                                    // success the whole year is fetched again, so the
                                                    // deleted events leave the tree.
                                                    if (!tmpResponse.getSuccess()) {
                                                        ((ActivityBase) getActivity()).showInformation(
                                                                getString(R.string.app_name),
                                                                tmpResponse .getError(), getString(R.string.ok), null);
                                                    } else {
                                                        refreshRemoteData();
                                                    }
                                                }

                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }
                                        }
                                    }).execute(credentials.toString(), educationalContext.toString(), planningItems.getDisciplineCode());
                                    ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                                            getString(R.string.wait), new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    service.cancel(true);
                                                }
                                            });
                                }
                            }, getString(R.string.cancel), null);
                    // Only group rows consume the long press. Child rows return false, so the list
                    // goes on with its default long-press handling.
                    handled = true;
                }

                return handled;
            }
        });
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Credentials and context are read again on every start, so the later tasks and intents use
     * the activity's current values. The cast requires the host activity to be Home.
     */
    @Override
    public void onStart() {
        super.onStart();

        educationalContext = ((Home)getActivity()).getCurrentContext();
        credentials = ((Home)getActivity()).getCredentials();
        // A cached response with an existing adapter skips the request, reveals the container and
        // binds that adapter to the current list view.
        if(coachPlaningByDiscResponse == null || listAdapter == null) {
            spinKitView.show();
            // Date.getYear returns the number of years since 1900, so adding 1900 gives the
            // calendar year. The request always spans January 1 to December 31 of the current year
            // as yyyy-MM-dd strings.
            String startDate = String.valueOf(new Date().getYear() + 1900) + "-01-01";
            String endDate = String.valueOf(new Date().getYear() + 1900) + "-12-31";

            // The spinner is shown before the request and hidden first thing in the callback,
            // whatever the outcome.
            getPlanningData(credentials, educationalContext, startDate, endDate, new Runnable() {
                @Override
                public void run() {
                    spinKitView.hide();

                    // If the task produced no TO, the static field keeps its previous value. Right
                    // after newInstance that value is null, so nothing is shown and no error
                    // appears.
                    if (coachPlaningByDiscResponse != null) {
                        if (coachPlaningByDiscResponse.getSuccess()) {
                            mainContainnerView.setVisibility(View.VISIBLE);
                            // A successful but empty list makes the container visible without
                            // creating an adapter. listAdapter then stays null, so the next
                            // onStart fetches again.
                            if (coachPlaningByDiscResponse.getPlanningItems() != null && coachPlaningByDiscResponse.getPlanningItems().size() > 0) {
                                // The response can arrive after the fragment has been detached,
                                // and building the adapter needs getActivity and the list view.
                                if (isAdded()) {

                                    // The adapter gets the response's planning items as its
                                    // groups. Its three callbacks run the add, edit and
                                    // auto-schedule flows for the row that was touched.
                                    listAdapter = new CoachingDisciplineItemAdapter(getActivity(),
                                            coachPlaningByDiscResponse.getPlanningItems(), new CoachingDisciplineItemAdapter.CoachingDisciplineItemAdapterListener() {
                                        @Override
                                        public void onAddTouched(PlanningItems planningItems, PlanningTypes planningTypes, PlanningEvents planningEvents) {
                                            addEvent(planningItems, planningTypes, planningEvents);
                                        }

                                        @Override
                                        public void onItemTouched(PlanningItems planningItems, PlanningTypes planningTypes, PlanningEvents planningEvents) {

                                            editEvent(planningItems, planningTypes, planningEvents);
                                        }

                                        // Auto-scheduling follows the same confirm, run, progress
                                        // dialog and reload pattern as the long-press delete, but
                                        // it calls AutoScheduleDisciplineTask for the discipline
                                        // code.
                                        @Override
                                        public void onAutoScheduleTouched(final PlanningItems planningItems) {

                                            ((ActivityBase) getActivity()).showConfirmation(getString(R.string.app_name),
                                                    String.format("Confirma auto-agendar todos os eventos da Disciplina \"%s\" ? ",planningItems.getDisciplineName()),
                                                    getString(R.string.ok), new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            // Takes the same three string arguments as the
                                                            // delete task: credentials, context and discipline
                                                            // code.
                                                            final AsyncTask<?, ?, ?> service = new AutoScheduleDisciplineTask(new TaskResult() {
                                                                @Override
                                                                public void onTaskResult(final AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                                                                    try {
                                                                        ((ActivityBase) getActivity()).hideProgressDialog();
                                                                        // A null TO only hides the dialog. A failed response
                                                                        // shows its error, and a successful one reloads the
                                                                        // year's planning data.
                                                                        if (taskResponse.getTo() != null) {
                                                                            final CoachingResponse tmpResponse = (CoachingResponse) taskResponse.getTo();
                                                                            if (!tmpResponse.getSuccess()) {
                                                                                ((ActivityBase) getActivity()).showInformation(
                                                                                        getString(R.string.app_name),
                                                                                        tmpResponse .getError(), getString(R.string.ok), null);
                                                                            } else {
                                                                                refreshRemoteData();
                                                                            }
                                                                        }

                                                                    } catch (Exception e) {

                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).execute(credentials.toString(), educationalContext.toString(), planningItems.getDisciplineCode());
                                                            ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name),
                                                                    getString(R.string.wait), new DialogInterface.OnCancelListener() {
                                                                        @Override
                                                                        public void onCancel(DialogInterface dialog) {
                                                                            service.cancel(true);
                                                                        }
                                                                    });
                                                        }
                                                    }, getString(R.string.cancel), null);
                                        }
                                    });
                                    // Bound only inside the isAdded and non-empty branches, so
                                    // listAdapter is non-null only after a successful, non-empty
                                    // load.
                                    listView.setAdapter(listAdapter);
                                }
                            }
                        } else {

                            // Shows the server's error for an unsuccessful response. The container
                            // stays invisible in that case.
                            showDialogError(coachPlaningByDiscResponse.getError(),null);
                        }
                    }
                }
            });
        }
        else {

            // Cached path: no request is made and the spinner stays hidden.
            mainContainnerView.setVisibility(View.VISIBLE);
            // Rebinds only when the current list view is not already bound to the cached adapter,
            // for example after onCreateView has created a new list view.
            if (listView.getExpandableListAdapter() != listAdapter) {
                listView.setAdapter(listAdapter);
            }
        }
    }

    /**
     * Observer notifications are ignored by this screen.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Back presses get no special handling here.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Runs GetCoachingPlanningDisciplinesTask with credentials, context, start date and end date
     * as strings. The result is written only to the static field, so every caller reads it from
     * there in its callback.
     */
    private void getPlanningData(final UserCredentials credentials, final ContextResponse.EducationalContext educationalContext,
                                 final String startDate, final String endDate, final Runnable completeCallback) {

        new GetCoachingPlanningDisciplinesTask(new TaskResult() {
            @Override
            public void onTaskResult(final AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {

                    // A null TO leaves the previous response in place. A TO of another type throws
                    // on the cast, is caught, and likewise leaves the field unchanged.
                    if (taskResponse.getTo() != null) {
                        coachPlaningByDiscResponse = (CoachPlaningByDiscResponse) taskResponse.getTo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs the callback even when the cast fails, so the spinner
                    // is hidden and the UI updated in every case where the task reports back.
                    if (completeCallback != null) {
                        completeCallback.run();
                    }

                }
            }
        }).execute(credentials.toString(), educationalContext.toString(), startDate, endDate);
    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false; // keeps the default expand/collapse behaviour
    }

    /**
     * Opens an existing event in CoachingEventActivity without a network call. The combo data sent
     * along is built locally and holds only this discipline and this event.
     */
    private void editEvent(PlanningItems planningItems, PlanningTypes planningTypes, PlanningEvents planningEvents){

        // Copies the event's id, dates, deadline window, codes, title and notes into an EGEvent,
        // which is passed on as a string extra.
        final EGEvent selectedEvent = new EGEvent();
        selectedEvent.setInternalId(planningEvents.getId());
        selectedEvent.setStartDate(planningEvents.getStart());
        selectedEvent.setEndDate(planningEvents.getEnd());
        selectedEvent.setDisciplineCode(planningItems.getDisciplineCode());
        selectedEvent.setDisciplineName(planningItems.getDisciplineName());
        // The event type code also comes from getId, the same value used for the internal id
        // above.
        selectedEvent.setEventTypeCode(planningEvents.getId());
        selectedEvent.setEventTypeName(planningEvents.getTitle());
        selectedEvent.setEventCode(planningEvents.getEventCode());
        selectedEvent.setMinDate(planningEvents.getDeadLineMin());
        selectedEvent.setMaxDate(planningEvents.getDeadLineMax());
        // Requires getStudentData to be non-null; its notes are read without a check.
        selectedEvent.setNotes(planningEvents.getStudentData().getNotes());

        // The combo response has one DiscEventItems entry holding one DiscEvents entry, so the
        // editor offers only the event being edited.
        final CoachPlaningNewEventInfoResponse coachPlaningNewEventInfoResponse = new CoachPlaningNewEventInfoResponse();
        final ArrayList<DiscEventItems> discEventItemsArray = new ArrayList<>();
        final DiscEventItems discEventItem = new DiscEventItems();
        discEventItem.setDisciplineCode(selectedEvent.getDisciplineCode());
        discEventItem.setDisciplineName(selectedEvent.getDisciplineName());
        final ArrayList<DiscEvents> discEventsArray = new ArrayList<>();
        final DiscEvents discEvent = new DiscEvents();
        discEvent.setEventId(selectedEvent.getEventTypeCode());
        discEvent.setEventTitle(selectedEvent.getEventTypeName());
        discEventsArray.add(discEvent);
        discEventItem.setDiscEvents(discEventsArray);
        discEventItemsArray.add(discEventItem);
        coachPlaningNewEventInfoResponse.setDiscItems(discEventItemsArray);

        // Every value travels as a string extra built with toString, including the flags for new
        // and editable.
        final Intent intent = new Intent(getActivity(), CoachingEventActivity.class);
        intent.putExtra("user_credential", credentials.toString());
        intent.putExtra("edicational_context", educationalContext.toString());
        intent.putExtra("coaching_edit_event_combo_data", coachPlaningNewEventInfoResponse.toString());
        intent.putExtra("coaching_selected_event", selectedEvent.toString());
        intent.putExtra("coaching_selected_event_is_new", "false");
        // The edit permission comes from the event's getEditable, whereas addEvent always passes
        // "true".
        intent.putExtra("coaching_selected_event_can_edit", String.valueOf(planningEvents.getEditable()));
        // The request code is 0. onActivityResult looks only at resultCode, so the code here does
        // not affect the outcome.
        startActivityForResult(intent, 0);

    }

    /**
     * Prepares a new event whose start and end default to the event's deadline window. It then
     * fetches the discipline and event lists from the server before opening the editor with them.
     */
    private void addEvent(PlanningItems planningItems, PlanningTypes planningTypes, PlanningEvents planningEvents){

        final EGEvent selectedEvent = new EGEvent();
        selectedEvent.setStartDate(planningEvents.getDeadLineMin());
        selectedEvent.setEndDate(planningEvents.getDeadLineMax());
        selectedEvent.setDisciplineCode(planningItems.getDisciplineCode());
        selectedEvent.setDisciplineName(planningItems.getDisciplineName());
        selectedEvent.setEventTypeCode(planningEvents.getId());
        selectedEvent.setEventTypeName(planningEvents.getTitle());
        selectedEvent.setMinDate(planningEvents.getDeadLineMin());
        selectedEvent.setMaxDate(planningEvents.getDeadLineMax());
        // Has the same precondition as editEvent: getStudentData must be non-null.
        selectedEvent.setNotes(planningEvents.getStudentData().getNotes());

        final AsyncTask<?, ?, ?> service = new GetCoachingNewEventInfoTask(new TaskResult() {
            @Override
            public void onTaskResult(final AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    ((ActivityBase) getActivity()).hideProgressDialog();
                    // A null TO only hides the progress dialog. A failed response shows its error,
                    // and only a successful one opens the editor.
                    if (taskResponse.getTo() != null) {
                        final CoachPlaningNewEventInfoResponse tmpResponse = (CoachPlaningNewEventInfoResponse) taskResponse.getTo();
                        if (tmpResponse.getSuccess()) {

                            final Intent intent = new Intent(getActivity(), CoachingEventActivity.class);
                            intent.putExtra("user_credential", credentials.toString());
                            intent.putExtra("edicational_context", educationalContext.toString());
                            // The server's response, not a locally built one, is sent as combo
                            // data, so the editor can offer every discipline and event the server
                            // returned.
                            intent.putExtra("coaching_edit_event_combo_data", tmpResponse.toString());
                            intent.putExtra("coaching_selected_event", selectedEvent.toString());
                            intent.putExtra("coaching_selected_event_is_new", "true");
                            intent.putExtra("coaching_selected_event_can_edit", "true");

                            startActivityForResult(intent, 0);

                        } else {
                            ((ActivityBase) getActivity()).showInformation(getString(R.string.app_name),
                                    tmpResponse.getError(), getString(R.string.ok), null);
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }).execute(credentials.toString(), educationalContext.toString());
        ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        service.cancel(true);
                    }
                });
    }

    /**
     * Handles results of both editor launches, since editEvent and addEvent use the same request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent dataIntent) {

        switch (resultCode) {
            // Only a saved event triggers a reload. Any other code, including RESULT_OK and
            // RESULT_CANCELED, leaves the list unchanged.
            case CoachingEventActivity.INTENT_RESULT_EVENT_SAVE:
                refreshRemoteData();
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the current year without showing the spinner and updates the existing adapter in
     * place, which keeps the list bound to the same adapter object.
     */
    private void refreshRemoteData(){
        // Builds the same January 1 to December 31 range as onStart, from Date.getYear plus 1900.
        String startDate = String.valueOf(new Date().getYear() + 1900) + "-01-01";
        String endDate = String.valueOf(new Date().getYear() + 1900) + "-12-31";

        getPlanningData(credentials, educationalContext, startDate, endDate, new Runnable() {
            @Override
            public void run() {
                // A null response or one without a TO changes nothing on screen.
                if (coachPlaningByDiscResponse != null) {
                    if (coachPlaningByDiscResponse.getSuccess()) {
                        mainContainnerView.setVisibility(View.VISIBLE);
                        // An empty or missing item list leaves the adapter showing its previous
                        // groups.
                        if (coachPlaningByDiscResponse.getPlanningItems() != null && coachPlaningByDiscResponse.getPlanningItems().size() > 0) {

                            // If the first load created no adapter, only the static field is
                            // updated here. The list appears on the next onStart, which sees
                            // listAdapter null and builds it then.
                            if (isAdded() && listAdapter != null) {
                                // The adapter is given the new response's list; the long-click
                                // handler reads its groups from the adapter.
                                listAdapter.setGroups(coachPlaningByDiscResponse.getPlanningItems());
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Unsuccessful reloads show the server's error, even though the container
                        // may already be visible with older data.
                        showDialogError(coachPlaningByDiscResponse.getError(),null);
                    }
                }
            }
        });
    }

    /**
     * An instance field, unlike the static response, so each new fragment instance fetches again
     * in onStart. It survives view re-creation within the same instance.
     */
    CoachingDisciplineItemAdapter listAdapter;
}
