/*
 * Shows a form for creating, editing or viewing one coaching event, built from Intent extras that
 * arrive as JSON or as strings: credentials, educational context, disciplines with their events,
 * the selected event and two flags. The discipline spinner feeds the event spinner, and the
 * spinner listeners and fillData share the fields selectedDisc and selectedDiscEvent, while the
 * date and time dialogs write formatted start and end strings back into egEvent. Save builds a
 * CoachNewEventRequest from those fields and egEvent and runs SetCoachingEventTask; delete runs
 * DeleteCoachingEventTask with egEvent's internal id. A successful task returns
 * INTENT_RESULT_EVENT_SAVE and finishes, while cancel and back return INTENT_RESULT_EVENT_CANCEL.
 */
package com.velsatro.vmobile.ui.coaching;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.coaching.DeleteCoachingEventTask;
import com.velsatro.vmobile.api.task.coaching.SetCoachingEventTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;
import com.velsatro.vmobile.api.to.coaching.planning.CoachNewEventRequest;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningNewEventInfoResponse;
import com.velsatro.vmobile.api.to.coaching.planning.DiscEventItems;
import com.velsatro.vmobile.api.to.coaching.planning.DiscEvents;
import com.velsatro.vmobile.api.to.coaching.planning.EGEvent;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.widget.CustomEditText;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class CoachingEventActivity extends ActivityBase{

    /**
     * Result codes handed back through setResult with the same Intent this activity was started
     * with. SAVE follows a successful save or delete and also the OK button in read-only mode;
     * CANCEL follows the cancel button and the back key.
     */
    public static final int INTENT_RESULT_EVENT_SAVE = 3000;
    public static final int INTENT_RESULT_EVENT_CANCEL = 3001;

    private Spinner disciplinesSpinner, eventsSpinner;
    private CustomTextView eventStartDateTitle, eventEndDateTitle, eventStartDate, eventEndDate, titleTextView;
    private CustomEditText notesEditText;
    private Button saveButton, cancelButton, deleteButton;

    /**
     * Parsed in onCreate; each task receives their toString output as its first two arguments.
     */
    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    /**
     * Event being shown, parsed only when the coaching_selected_event extra exists. The date
     * listeners overwrite its start and end strings, and save reads its id and dates from it.
     */
    private EGEvent egEvent;

    /**
     * Disciplines with their event lists. The discipline adapter is built over
     * comboData.getDiscItems(), so a spinner position is also an index into that list.
     */
    private CoachPlaningNewEventInfoResponse comboData;
    /**
     * Current discipline and event. fillData sets them first, the spinner listeners update them
     * later, and save reads them to fill the request.
     */
    private DiscEventItems selectedDisc;
    private DiscEvents selectedDiscEvent;
    /**
     * Both come from string extras through Boolean.parseBoolean, so a missing extra or any text
     * other than "true" in any case gives false. isNew false together with isEditable false is the
     * read-only mode.
     */
    private boolean isNew;
    private boolean isEditable;


    /**
     * Returns a new ArrayList of the elements for which predicate.apply is true, in col's
     * iteration order, and leaves col untouched. An empty col, or no match, gives an empty list.
     */
    private static <T> Collection<T> filter(Collection<T> col, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element: col) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Single-method test that fillData passes to filter, once to match disciplines by code and
     * once to match events by title.
     */
    private interface Predicate<T> { boolean apply(T type); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();

        // Each JSON extra becomes an object through its type's createByJson. The extra names are
        // used exactly as the caller must send them, including edicational_context.
        credentials = UserCredentials.createByJson(getIntent().getStringExtra("user_credential"), UserCredentials.class);
        educationalContext = ContextResponse.EducationalContext.createByJson(getIntent().getStringExtra("edicational_context"), ContextResponse.EducationalContext.class);
        comboData = CoachPlaningNewEventInfoResponse.createByJson(getIntent().getStringExtra("coaching_edit_event_combo_data"), CoachPlaningNewEventInfoResponse.class);
        isNew = Boolean.parseBoolean(getIntent().getStringExtra("coaching_selected_event_is_new"));
        isEditable = Boolean.parseBoolean(getIntent().getStringExtra("coaching_selected_event_can_edit"));

        setContentView(R.layout.coaching_planning_edit_event);

        disciplinesSpinner = (Spinner)findViewById(R.id.coaching_event_edit_discipline);
        eventsSpinner = (Spinner)findViewById(R.id.coaching_event_edit_event);
        eventStartDateTitle = (CustomTextView)findViewById(R.id.coaching_event_edit_start_date_title);
        eventStartDate = (CustomTextView)findViewById(R.id.coaching_event_edit_start_date);
        eventEndDateTitle = (CustomTextView)findViewById(R.id.coaching_event_edit_end_date_title);
        eventEndDate = (CustomTextView)findViewById(R.id.coaching_event_edit_end_date);
        notesEditText = (CustomEditText)findViewById(R.id.coaching_event_edit_notes);

        titleTextView = (CustomTextView)findViewById(R.id.coaching_edit_event_title);

        saveButton = (Button)findViewById(R.id.coaching_event_btn_save);
        deleteButton = (Button)findViewById(R.id.coaching_event_button_delete);
        cancelButton = (Button)findViewById(R.id.coaching_event_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                setResult(INTENT_RESULT_EVENT_CANCEL, intent);
                finish();
            }
        });

        // Read-only mode relabels Save as OK, and the button only returns SAVE without contacting
        // the server. New or editable events get the saving listener in the else branch instead.
        if(!isNew && !isEditable){
            saveButton.setText("OK");
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getIntent();
                    setResult(INTENT_RESULT_EVENT_SAVE, intent);
                    finish();
                }
            });
        } else {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The request is assembled at click time from the spinner selections, the
                    // notes text and egEvent. Dates picked in the dialogs are included because the
                    // dialogs wrote them into egEvent.
                    CoachNewEventRequest newCoachEvent = new CoachNewEventRequest();
                    newCoachEvent.setInfo(notesEditText.getText().toString());
                    newCoachEvent.setDisciplineCode(selectedDisc.getDisciplineCode());
                    // A new event takes its event id from the event chosen in the spinner. An
                    // existing event takes egEvent.getEventCode() as event id and
                    // egEvent.getInternalId() as event code.
                    if (isNew)
                        newCoachEvent.setEventId(selectedDiscEvent.getEventId());
                    else {
                        newCoachEvent.setEventId(egEvent.getEventCode());
                        newCoachEvent.setEventCode(egEvent.getInternalId());
                    }
                    // Id and both dates come from egEvent in every mode. The dates are
                    // yyyy-MM-dd'T'HH:mm:ss strings, either as received in the extra or as
                    // rewritten by the date dialogs.
                    newCoachEvent.setId(egEvent.getInternalId());
                    newCoachEvent.setStartDate(egEvent.getStartDate());
                    newCoachEvent.setEndDate(egEvent.getEndDate());

                    // The task gets three strings: credentials, context and the request, each
                    // through toString. The callback hides the progress dialog first. A null
                    // transfer object leaves the form open with no message, a failed response
                    // shows the server's error text, and a success returns SAVE and closes. Any
                    // exception thrown in the callback, including a failed cast to
                    // CoachingResponse, is caught and printed.
                    final AsyncTask<?, ?, ?> service = new SetCoachingEventTask(new TaskResult() {
                        @Override
                        public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                            try {
                                hideProgressDialog();
                                if (taskResponse.getTo() != null) {
                                    CoachingResponse serverResponse = (CoachingResponse) taskResponse.getTo();
                                    if (serverResponse.getSuccess()) {
                                        Intent intent = getIntent();
                                        setResult(INTENT_RESULT_EVENT_SAVE, intent);
                                        finish();
                                    } else {
                                        showInformation(getString(R.string.app_name), serverResponse.getError(), getString(R.string.ok), null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute(credentials.toString(), educationalContext.toString(), newCoachEvent.toString());


                    // The progress dialog opens after execute. Cancelling it calls cancel(true) on
                    // that same task, which also lets a running task be interrupted.
                    showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            service.cancel(true);
                        }
                    });

                }
            });

        }

        // egEvent stays null when the extra is absent. Later code in this class reads it without a
        // null check.
        if(getIntent().getStringExtra("coaching_selected_event") != null)
            egEvent = EGEvent.createByJson(getIntent().getStringExtra("coaching_selected_event"), EGEvent.class);

        // Delete is hidden for new events. Its click listener below is attached in every mode,
        // including new events.
        if(isNew)
            deleteButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion starts only from the confirmation's positive action, and the message
                // names egEvent's event type. The negative button has no action.
                showConfirmation(getString(R.string.app_name),
                        String.format("Confirma a exclusão do evento \"%s\" ? ", egEvent.getEventTypeName()),
                        getString(R.string.ok), new Runnable() {
                            @Override
                            public void run() {
                                // Follows the same callback flow as save, with the internal id as
                                // the third argument. A successful delete also returns
                                // INTENT_RESULT_EVENT_SAVE, so the caller gets the same code after
                                // a delete as after a save.
                                final AsyncTask<?, ?, ?> service = new DeleteCoachingEventTask(new TaskResult() {
                                    @Override
                                    public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                                        try {
                                            hideProgressDialog();
                                            if (taskResponse.getTo() != null) {
                                                CoachingResponse serverResponse = (CoachingResponse) taskResponse.getTo();
                                                if (serverResponse.getSuccess()) {
                                                    Intent intent = getIntent();
                                                    setResult(INTENT_RESULT_EVENT_SAVE, intent);
                                                    finish();
                                                } else {
                                                    showInformation(getString(R.string.app_name), serverResponse.getError(), getString(R.string.ok), null);
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).execute(credentials.toString(), educationalContext.toString(), egEvent.getInternalId());

                                showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        service.cancel(true);
                                    }
                                });
                            }
                        }, getString(R.string.cancel), null);
            }
        });


        // Inflates a new TextView on every call and ignores convertView, showing only the
        // discipline name. The closed spinner and its drop-down list use different layouts.
        ArrayAdapter<DiscEventItems> adapter = new ArrayAdapter<DiscEventItems>(this, R.layout.spinner_item_coaching, comboData.getDiscItems()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView lbl = (TextView) View.inflate(getContext(), R.layout.spinner_item_coaching, null);
                lbl.setText(getItem(position).getDisciplineName());
                return lbl;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView lbl = (TextView) View.inflate(getContext(), R.layout.spinner_item_drop_coaching, null);
                lbl.setText(getItem(position).getDisciplineName());
                return lbl;
            }
        };

        disciplinesSpinner.setAdapter(adapter);
        disciplinesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // The position indexes comboData.getDiscItems() directly, which is valid because
                // the adapter wraps that same list.
                DiscEventItems discEventItems = comboData.getDiscItems().get(position);
                selectedDisc = discEventItems;
                if (discEventItems.getDiscEvents() != null && discEventItems.getDiscEvents().size() > 0) {
                    // Picking a discipline resets selectedDiscEvent to that discipline's first
                    // event; the event spinner's listener then follows the event chosen there.
                    selectedDiscEvent = discEventItems.getDiscEvents().get(0);
                    ArrayAdapter<DiscEvents> adapter = new ArrayAdapter<DiscEvents>(CoachingEventActivity.this, R.layout.spinner_item_coaching, discEventItems.getDiscEvents()) {


                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView lbl = (TextView) View.inflate(getContext(), R.layout.spinner_item_coaching, null);
                            // A position equal to getCount() is shown as the last item, and any
                            // other position is shown as is.
                            lbl.setText(getItem((position == getCount() ? position - 1 : position)).getEventTitle());
                            return lbl;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            TextView lbl = (TextView) View.inflate(getContext(), R.layout.spinner_item_drop_coaching, null);
                            lbl.setText(getItem(position).getEventTitle());
                            return lbl;
                        }
                    };

                    eventsSpinner.setAdapter(adapter);
                } else {
                    // A discipline with no events, or a null event list, empties the event
                    // spinner. selectedDiscEvent keeps whatever value it held before.
                    eventsSpinner.setAdapter(null);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        eventsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the adapter item at the chosen position. This is how the user's event
                // choice reaches selectedDiscEvent for save.
                selectedDiscEvent = (DiscEvents) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        View.OnClickListener dateStartClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both dialogs open at egEvent.getStart(). The time dialog appears only after a
                // date is set, so closing the date dialog leaves the start unchanged.
                final Calendar calendar = Calendar.getInstance();
                Date date = egEvent.getStart();
                calendar.setTime(date);

                DatePickerDialog dateStartPickerDialog = new DatePickerDialog(CoachingEventActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                        final Calendar newDate = Calendar.getInstance();
                        // newDate starts from the current moment, so only year, month and day are
                        // replaced here. The seconds of the moment the date was picked stay in the
                        // value. For example, 14:30 chosen while the clock shows 27 seconds is
                        // stored as T14:30:27.
                        newDate.set(selectedyear, selectedmonth, selectedday);
                        final Calendar date = newDate;
                        // The time dialog starts at the old start hour and minute. The false
                        // argument selects the 12-hour view.
                        new TimePickerDialog(CoachingEventActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                // The text view gets dd/MM/yyyy HH:mm for display, and egEvent
                                // gets the yyyy-MM-dd'T'HH:mm:ss form that fillData parses and
                                // save sends.
                                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                                date.set(Calendar.HOUR_OF_DAY, selectedHour);
                                date.set(Calendar.MINUTE, selectedMinute);
                                eventStartDate.setText(dateFormatter.format(date.getTime()));
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",  Locale.getDefault());
                                sdf.setCalendar(date);
                                egEvent.setStartDate(sdf.format(date.getTime()));

                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // For existing events the date picker is limited to egEvent's min and max date
                // strings. A parse failure is printed and leaves that picker unbounded. Only the
                // date is limited; the time chosen afterwards is not compared with these bounds.
                if (!isNew) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        dateStartPickerDialog.getDatePicker().setMinDate(sdf.parse(egEvent.getMinDate()).getTime());
                        dateStartPickerDialog.getDatePicker().setMaxDate(sdf.parse(egEvent.getMaxDate()).getTime());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                dateStartPickerDialog.show();
            }
        };

        // The start date is clickable only for new or editable events, the same condition that
        // attaches the end date listener below.
        if(isNew || isEditable){
            eventStartDateTitle.setOnClickListener(dateStartClickListener);
            eventStartDate.setOnClickListener(dateStartClickListener);
        }
            

        View.OnClickListener dateEndClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                // Mirrors the start listener, reading egEvent.getEnd() and writing eventEndDate
                // and egEvent's end string with the same two formats and the same min and max
                // bounds.
                Date date = egEvent.getEnd();
                calendar.setTime(date);
                DatePickerDialog dateEndPickerDialog = new DatePickerDialog(CoachingEventActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                                final Calendar newDate = Calendar.getInstance();
                                newDate.set(selectedyear, selectedmonth, selectedday);
                                final Calendar date = newDate;
                                new TimePickerDialog(CoachingEventActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm",  Locale.getDefault());
                                        date.set(Calendar.HOUR_OF_DAY, selectedHour);
                                        date.set(Calendar.MINUTE, selectedMinute);
                                        eventEndDate.setText(dateFormatter.format(date.getTime()));
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",  Locale.getDefault());
                                        sdf.setCalendar(date);
                                        egEvent.setEndDate(sdf.format(date.getTime()));

                                    }
                                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();

                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                if (!isNew) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",  Locale.getDefault());
                        dateEndPickerDialog.getDatePicker().setMinDate(sdf.parse(egEvent.getMinDate()).getTime());
                        dateEndPickerDialog.getDatePicker().setMaxDate(sdf.parse(egEvent.getMaxDate()).getTime());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                dateEndPickerDialog.show();
            }
        };

        // Read-only mode disables both spinners and the notes field. It also never attaches the
        // end date listener, just as the start date listener was withheld above.
        if(!isNew && !isEditable){
            disciplinesSpinner.setEnabled(false);
            eventsSpinner.setEnabled(false);
            notesEditText.setEnabled(false);
        } else {
            eventEndDateTitle.setOnClickListener(dateEndClickListener);
            eventEndDate.setOnClickListener(dateEndClickListener);
        }

        // fillData runs last because it selects items in the spinners and relies on the adapters
        // and listeners set above.
        fillData();
    }

    /**
     * Sets CANCEL before the default back handling finishes the activity, the same result the
     * cancel button returns.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        setResult(INTENT_RESULT_EVENT_CANCEL, intent);
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Shows egEvent's stored dates in display form, chooses the initial discipline and event, and
     * then selects them in the spinners once the view has been laid out.
     */
    private void fillData(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",  Locale.getDefault());
        Format formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm",  Locale.getDefault());

        // A null date leaves its text view unchanged, and an unparsable one is printed and skipped
        // in the same way.
        if (egEvent.getStartDate() != null) {
            try {
                eventStartDate.setText(formatter.format(sdf.parse(egEvent.getStartDate())));
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }

        if (egEvent.getEndDate() != null) {
            try {
                eventEndDate.setText(formatter.format(sdf.parse(egEvent.getEndDate())));
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }

        // New events are matched against comboData: first the discipline whose code equals
        // egEvent's code ignoring case, then within it the event whose title equals egEvent's type
        // name. Existing events, and an empty discipline list, get a discipline and event built
        // from egEvent's own fields.
        if (isNew && comboData.getDiscItems().size() > 0) {
            Predicate<DiscEventItems> validFieldsPredicate = new Predicate<DiscEventItems>() {

                @Override
                public boolean apply(DiscEventItems fields) {
                    return fields.getDisciplineCode().equalsIgnoreCase(egEvent.getDisciplineCode());
                }
            };
            // filter returns a fresh collection, which is copied into an ArrayList so the first
            // match can be taken with get(0).
            ArrayList<DiscEventItems> filteredItens = new ArrayList<DiscEventItems>(filter(comboData.getDiscItems(), validFieldsPredicate));

            if (filteredItens.size() > 0) {
                selectedDisc = filteredItens.get(0);
                Predicate<DiscEvents> eventsPredicate = new Predicate<DiscEvents>() {
                    @Override
                    public boolean apply(DiscEvents fields) {
                        return fields.getEventTitle().equalsIgnoreCase(egEvent.getEventTypeName());
                    }
                };

                ArrayList<DiscEvents> filteredIEvents = new ArrayList<DiscEvents>(filter(selectedDisc.getDiscEvents(), eventsPredicate));

                // With no title match, selectedDiscEvent keeps any value it already holds, which
                // is null before any spinner callback has run.
                if (filteredIEvents.size() > 0) {
                    selectedDiscEvent = filteredIEvents.get(0);
                }
            } else if (comboData.getDiscItems().size() > 0) { //Caso não tenha a disciplina no seu vinculo apenas mostra a primeira
                selectedDisc = comboData.getDiscItems().get(0);
                if (selectedDisc.getDiscEvents().size() > 0) {
                    selectedDiscEvent = selectedDisc.getDiscEvents().get(0);
                }
            } else if (egEvent != null) {
                selectedDisc = new DiscEventItems();
                selectedDisc.setDisciplineName(egEvent.getDisciplineName());
                selectedDisc.setDisciplineCode(egEvent.getDisciplineCode());

                selectedDiscEvent = new DiscEvents();
                selectedDiscEvent.setEventId(egEvent.getEventTypeCode());
                selectedDiscEvent.setEventTitle(egEvent.getEventTypeName());
            }
        } else if (egEvent != null) {
            // These objects carry only the name, code, id and title taken from egEvent; fillData
            // sets no event list on them.
            selectedDisc = new DiscEventItems();
            selectedDisc.setDisciplineName(egEvent.getDisciplineName());
            selectedDisc.setDisciplineCode(egEvent.getDisciplineCode());

            selectedDiscEvent = new DiscEvents();
            selectedDiscEvent.setEventId(egEvent.getEventTypeCode());
            selectedDiscEvent.setEventTitle(egEvent.getEventTypeName());
        }

        // Posted so that it runs after the spinner is attached. The index is the first discipline
        // whose code matches selectedDisc ignoring case. For example, codes A, B, C with selected
        // code b give index 1.
        disciplinesSpinner.post(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (DiscEventItems item : comboData.getDiscItems()) {
                    if (item.getDisciplineCode().equalsIgnoreCase(selectedDisc.getDisciplineCode()))
                        break;
                    i++;
                }
                disciplinesSpinner.setSelection(i);

                // Delayed by 200 ms so that the discipline spinner's listener can first install
                // that discipline's event adapter. The index is the first event whose title
                // matches egEvent's type name ignoring case.
                eventsSpinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int d = 0;
                        for (DiscEvents item : selectedDisc.getDiscEvents()) {
                            if (item.getEventTitle().equalsIgnoreCase(egEvent.getEventTypeName()))
                                break;
                            d++;
                        }
                        eventsSpinner.setSelection(d);
                    }
                }, 200);
            }
        });

        // The title reads "Novo" only for new events and is empty otherwise, and the notes field
        // shows egEvent's stored notes.
        notesEditText.setText(egEvent.getNotes());
        titleTextView.setText(isNew?"Novo":"");
    }
}
