/*
 * Shows the school class timetable for one of three weeks (previous, current, next) in an
 * expandable list, with the page heading taken from a Report passed in the arguments. The first
 * load starts with a progress dialog and runs prepareWeeksView only when its result arrives, so
 * the week spinner gets its adapter and listener after the first response. After that, picking a
 * different week or pulling to refresh calls getSchoolTimes again with the stored credentials,
 * context and selectedWeekOption. Each result replaces the list adapter or shows a toast.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.school.GetSchoolScheduleTimesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.schoolschedule.ClassTimeResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ClassTimeAdapter;
import com.velsatro.vmobile.ui.widget.CustomTextView;
import com.velsatro.vmobile.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

/**
 * The group click listener only returns false, so the list keeps its default expand and collapse
 * behaviour.
 */
public class ClassTimes extends FragmentBase implements ExpandableListView.OnGroupClickListener {
    public final static String PARAM_REPORT = "PARAM_REPORT";

    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    /**
     * Read back from the arguments in onCreateView; its description becomes the upper-cased
     * heading.
     */
    private Report report;

    private Spinner sprWeekOptions;
    /**
     * Shared by the spinner listener, the swipe refresh and each fetch; starts as index 1, the
     * current week.
     */
    private WeekOption selectedWeekOption;
    private List<WeekOption> weekOptions;

    private ExpandableListView listView;

    public ClassTimes(){
        // The value strings "0", "1" and "2" are what getSchoolTimesTask sends as the time id; the
        // titles are only shown in the spinner.
        weekOptions = Arrays.asList(new WeekOption("Anterior", "0"), new WeekOption("Atual", "1"),
                new WeekOption("Próxima", "2"));
    }

    public static Fragment newInstance(Context context, Report report) {
        Bundle params = new Bundle();
        // The Report is stored as its toString text and parsed back with Report.createByJson, so
        // the two must round-trip.
        params.putString(PARAM_REPORT, report.toString());

        ClassTimes classTimes = (ClassTimes) Fragment.instantiate(context, ClassTimes.class.getName(), params);
        return classTimes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.class_time, container, false);

        // Assumes the host activity is Home; any other activity fails this cast.
        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();

        // Encapsulando parametro
        report = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);

        listView = (ExpandableListView) view.findViewById(R.id.class_time_list);
        listView.setOnGroupClickListener(this);

        // Get device size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Ajusta posição do indicador para acompanhar largura da coluna
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            listView.setIndicatorBounds(width - Util.GetPixelFromDips(120), width - Util.GetPixelFromDips(10));
        else
            listView.setIndicatorBoundsRelative(width - Util.GetPixelFromDips(120), width - Util.GetPixelFromDips(10));

        // Define semana
        this.selectedWeekOption = this.weekOptions.get(1);
        sprWeekOptions = (Spinner) view.findViewById(R.id.class_time_spr_week);
        // SRC_IN tints the spinner background drawable with the text colour while keeping its
        // shape.
        sprWeekOptions.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.score_sub_text_color), PorterDuff.Mode.SRC_IN);

        // Requisita Horários de Aula
        getSchoolTimes(credentials, educationalContext, true, this.selectedWeekOption, new Runnable(){
            public void run(){
                prepareWeeksView();
            }
        });

        final CustomTextView timesTitle = (CustomTextView)view.findViewById(R.id.class_time_title);
        timesTitle.setText(report.getDescricao().toUpperCase());

        // Swipe refresh
        swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Requisita Horários de Aula
                getSchoolTimes(credentials, educationalContext, false, selectedWeekOption, null);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

        return view;
    }

    private void prepareWeeksView(){
        ArrayAdapter<WeekOption> spinnerLessonsWeeks = new ArrayAdapter<WeekOption>(
                getActivity(), R.layout.spinner_item_classtime, weekOptions){
            // Both views inflate a new label on each call and ignore convertView; only the week
            // title is shown.
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView lbl = (TextView) View.inflate(getActivity(), R.layout.spinner_item_classtime, null);
                lbl.setText(getItem(position).getWeekTitle());
                return lbl;
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView lbl = (TextView) View.inflate(getActivity(), R.layout.spinner_item_drop_classtime, null);
                lbl.setText(getItem(position).getWeekTitle());
                return lbl;
            }
        };

        // Posted before the adapter is attached, so it runs later on the UI thread, after
        // setAdapter, and selects index 1 to match selectedWeekOption.
        sprWeekOptions.post(new Runnable() {
            @Override
            public void run() {
                sprWeekOptions.setSelection(1);
            }
        });

        sprWeekOptions.setAdapter(spinnerLessonsWeeks);
        sprWeekOptions.setOnItemSelectedListener(getSelectedContext());
    }

    private AdapterView.OnItemSelectedListener getSelectedContext() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloads only when the chosen week's value differs from the one already loaded.
                // Re-selecting the current week, including the posted setSelection(1), does not
                // start a second fetch.
                if(!((WeekOption)parent.getItemAtPosition(position)).getWeekVal().equalsIgnoreCase(selectedWeekOption.getWeekVal())){
                    selectedWeekOption = (WeekOption)parent.getItemAtPosition(position);
                    getSchoolTimes(credentials, educationalContext, true, selectedWeekOption, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                    long id) {
        // Returning false lets the list expand or collapse the group itself.
        return false;
    }

    private void getSchoolTimes(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean showProgress,
    final WeekOption selectedWeek, final Runnable completeCallback) {
        // With progress, the task starts after DefaulOperationDelay on the activity handler. It is
        // created first so the dialog's cancel listener can cancel it.
        if(showProgress) {
            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final AsyncTask<?, ?, ?> service = getSchoolTimesTask(credentials, context, selectedWeek.getWeekVal(), completeCallback);
                    ((ActivityBase) getActivity()).showProgressDialog(
                            ClassTimes.this.getString(R.string.app_name),
                            ClassTimes.this.getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling interrupts the running task and then sends Home a back
                            // press.
                            service.cancel(true);
                            ((Home) getActivity()).onBackPressed();
                        }
                    });
                }
            }, DefaulOperationDelay());
        }else{
            // The returned task is not kept, so refreshes and week changes cannot be cancelled
            // from here.
            getSchoolTimesTask(credentials, context, selectedWeek.getWeekVal(), completeCallback);
        }
    }

    private AsyncTask<?, ?, ?> getSchoolTimesTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final String timeId, final Runnable completeCallback){
        GetSchoolScheduleTimesTask service = new GetSchoolScheduleTimesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                try {
                    // Runs before the result is inspected, on success and failure alike.
                    finishFragment();
                    if (taskResponse.getTo() != null) {
                        ClassTimeResponse classTimeResponse = (ClassTimeResponse) taskResponse.getTo();
                        // A response counts as usable only if it reports success and has at least
                        // one group; a null, empty or failed response shows the same toast.
                        if (classTimeResponse.getSuccess() && classTimeResponse.getGroups() != null && classTimeResponse.getGroups().size() > 0) {
                            // The adapter's flag is true only when the user's person type is "3".
                            listView.setAdapter(new ClassTimeAdapter(getActivity(), classTimeResponse.getGroups(), credentials.getPersonType().equals("3")));
                        } else {
                            showClassTimesTaskError();
                        }
                    } else {
                        showClassTimesTaskError();
                    }

                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // The task gets three strings in this order: credentials text, context text and the week
        // value.
        return service.execute(credentials.toString(), context.toString(), timeId);
    }

    private void showClassTimesTaskError(){
        // One message covers both "no data" and a failed request.
        Toast.makeText(getActivity(), "Sem Horários no momento.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Pairs a display title with the week value sent to the server; instances are built once in
     * the constructor.
     */
    private class WeekOption{
        private String weekTitle;
        private String weekVal;

        public WeekOption(String title, String val){
            this.weekTitle = title;
            this.weekVal = val;
        }

        public String getWeekTitle() {
            return weekTitle;
        }

        public void setWeekTitle(String weekTitle) {
            this.weekTitle = weekTitle;
        }

        public String getWeekVal() {
            return weekVal;
        }

        public void setWeekVal(String weekVal) {
            this.weekVal = weekVal;
        }
    }
}
