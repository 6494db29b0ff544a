/*
 * Lists finance entries for the current educational context and can build a report for a tapped
 * entry. onCreateView reads credentials and context from Home and the Report from the arguments.
 * It then loads entries with GetSchoolFinanceEntriesTask: the first time after a delay behind a
 * progress dialog, and on pull-to-refresh with no dialog. Tapping an entry with status 2 and
 * invoice doc 1 or -1 fetches the report's parameters. They are bound through the activity, one
 * more is appended for the entry id, and the set goes to buildReport. The service and
 * swipeContainer fields used here are inherited from FragmentBase.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.reports.GetReportParametersTask;
import com.velsatro.vmobile.api.task.school.GetSchoolFinanceEntriesTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParam;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.api.to.schoolfinance.Entries;
import com.velsatro.vmobile.api.to.schoolfinance.SchoolEntriesResponse;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.EntriesAdapter;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;
import java.util.Observable;

public class SchoolFinanceEntries extends FragmentBase implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Bundle key holding the Report as its toString() text, parsed back with Report.createByJson.
     */
    public final static String PARAM_REPORT = "PARAM_REPORT";
    private UserCredentials credentials;
    private ContextResponse.EducationalContext educationalContext;
    private Report report;

    public static Fragment newInstance(Context context, Report argument) {
        Bundle params = new Bundle();
        params.putString(PARAM_REPORT, argument.toString());
        SchoolFinanceEntries classEntries = (SchoolFinanceEntries) SchoolFinanceEntries.instantiate(context, SchoolFinanceEntries.class.getName(), params);
        return classEntries;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_entries, container, false);

        credentials = ((Home) getActivity()).getCredentials();
        educationalContext = ((Home) getActivity()).getCurrentContext();
        report = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);

        listView = (ListView) view.findViewById(R.id.school_entries_list);
        listView.setOnItemClickListener(this);

        CustomTextView entriesTitle = (CustomTextView) view.findViewById(R.id.school_entries_title);
        // getDescricao() must be non-null. The title is uppercased with the default locale.
        entriesTitle.setText(report.getDescricao().toUpperCase());

        // The first load shows a progress dialog and passes a no-op callback. The refresh below
        // passes null, which getSchoolEntriesTask accepts because it checks for null.
        getSchoolEntries(credentials, educationalContext, true, new Runnable() {
            @Override
            public void run() {
            }
        });

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSchoolEntries(credentials, educationalContext, false, null);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.default_navbar_color, R.color.background_color);

        return view;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Entries entrie = (Entries) adapter.getItemAtPosition(position);
        // Only status 2 with invoice doc 1 or -1 starts a report. For example, status 2 with doc
        // -1 proceeds, while status 2 with doc 0, or status 1 with doc 1, does nothing.
        if (entrie.getStatus() == 2 && (entrie.getInvoiceDoc() == 1 || entrie.getInvoiceDoc() == -1)) {
            this.getReportParameters(this.report, entrie);
        }
    }

    /**
     * With showProgress, the start waits DefaulOperationDelay(). The getActivity() check skips the
     * load if the fragment was detached during the wait. Cancelling the dialog cancels the stored
     * task and also leaves the screen through Home.onBackPressed.
     */
    private void getSchoolEntries(final UserCredentials credentials, final ContextResponse.EducationalContext context, boolean showProgress, final Runnable completeCallback) {
        if (showProgress) {
            ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null)
                        return;
                    service = getSchoolEntriesTask(credentials, context, completeCallback);
                    ((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            service.cancel(true);
                            ((Home) getActivity()).onBackPressed();
                        }
                    });
                }
            }, DefaulOperationDelay());
        } else {
            // On this path the returned task is not stored in service.
            getSchoolEntriesTask(credentials, context, completeCallback);
        }
    }

    /**
     * finishFragment runs first on every reply. The adapter is replaced only for a successful
     * reply with at least one entry. A failure, a null transfer object and an empty list all give
     * the same "no entries" toast. An exception is only printed, and completeCallback is then
     * skipped if it was thrown before it.
     */
    private AsyncTask<?, ?, ?> getSchoolEntriesTask(final UserCredentials credentials, final ContextResponse.EducationalContext context, final Runnable completeCallback) {
        return new GetSchoolFinanceEntriesTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    finishFragment();
                    if (response.getTo() != null) {
                        SchoolEntriesResponse entries = (SchoolEntriesResponse) response.getTo();
                        if (entries.getSuccess() && entries.getEntries() != null && entries.getEntries().size() > 0) {
                            EntriesAdapter adapter = new EntriesAdapter(getActivity(), entries.getEntries());
                            listView.setAdapter(adapter);
                        } else {
                            showEntriesTaskError();
                        }
                    } else {
                        showEntriesTaskError();
                    }
                    if (completeCallback != null) {
                        completeCallback.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{credentials.toString(), context.toString()});
    }

    private void showEntriesTaskError() {
        Toast.makeText(getActivity(), "Não foram encontrados lançamentos.", Toast.LENGTH_LONG).show();
    }

    /**
     * The task is stored in service so that cancelling the progress dialog can stop it. When
     * offline, nothing starts and only the toast is shown.
     */
    public void getReportParameters(Report report, final Entries entrie) {
        if (!NetworkHelper.isOnline(getActivity())) {
            Toast.makeText(getActivity(), this.getString(R.string.internet_error), Toast.LENGTH_LONG).show();
        } else {
            service = getReportParametersTask(report, entrie);
            ((ActivityBase) getActivity()).showProgressDialog(this.getString(R.string.app_name), this.getString(R.string.wait), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    service.cancel(true);
                }
            });
        }
    }

    private AsyncTask<?, ?, ?> getReportParametersTask(final Report report, final Entries entrie) {
        // The UserContext is built from the current educational context. It is sent as JSON along
        // with the credentials and the report's IdSql as a decimal string.
        final UserContext userContext = new UserContext(educationalContext);
        return new GetReportParametersTask(new TaskResult() {
            @Override
            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse response) {
                try {
                    // A null transfer object closes the dialog and shows the connection message.
                    if (response.getTo() != null) {
                        ReportParamResponse params = (ReportParamResponse) response.getTo();
                        if (TextUtils.isEmpty(params.getError())) {
                            if (params.getReportParams().size() == 0) {
                                finishFragment();
                                Toast.makeText(getActivity(), "Não foram encontrados parâmetros do relatório.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // bindParameters must return a mutable list, since the entry parameter
                            // is added to it below.
                            List<Param> lp = ((ActivityBase) getActivity()).bindParameters(credentials, educationalContext, params.getReportParams());
                            // The last parameter from the response is paired with the entry id and
                            // appended. An empty list is reported above and builds no report.
                            ReportParam rp = params.getReportParams().get(params.getReportParams().size() - 1);
                            lp.add(new Param(entrie.getId(), rp));
                            buildReport(credentials, userContext, report, getParamsJson(lp));
                        } else {
                            finishFragment();
                            Toast.makeText(getActivity(), params.getError(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        finishFragment();
                        Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishFragment();
                }
            }
        }).execute(new String[]{credentials.toString(), userContext.toString(), Integer.toString(report.getIdSql())});
    }
}
