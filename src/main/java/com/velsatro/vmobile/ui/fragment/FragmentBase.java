/*
 * Base class for the app's fragments, each also an Observer whose update subclasses must supply
 * along with onBackPressed. It gives overridable defaults for back handling, app-close
 * cancellation and an operation delay, and keeps the fragment's tab section. The subclass-visible
 * swipeContainer and service fields are shared state: buildReport stores the running report task
 * in service, and finishFragment clears it, hides the activity's progress dialog and stops any
 * refresh. getParamsJson turns a Param list into JSON object text.
 */
package com.velsatro.vmobile.ui.fragment;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class FragmentBase extends Fragment implements Observer {

    public boolean canBack() {
        return true;
    }

    public boolean cancelCloseApp() {
        return false;
    }

    /**
     * Delay in milliseconds; IARequest uses it as the wait before starting its parameter request.
     */
    public int DefaulOperationDelay() {
        return 250;
    }

    private Home.Section tabSection;

    public abstract void onBackPressed();

    @Override
    public abstract void update(Observable observable, Object data);

    public void setTabSection(Home.Section section) {
        this.tabSection = section;
    }

    public Home.Section getTabSection() {
        return this.tabSection;
    }

    /**
     * Can run on a detached fragment: the activity is checked for null, and the swipe container is
     * only touched when present and refreshing.
     */
    public void finishFragment() {
        service = null;
        if (getActivity() != null)
            ((ActivityBase) getActivity()).hideProgressDialog();
        if (swipeContainer != null && swipeContainer.isRefreshing())
            swipeContainer.setRefreshing(false);
    }

    /**
     * Strings are quoted, their backslashes and quotes escaped; other values use toString
     * unquoted. For example, ("a","x") and ("b",3) give {"a":"x","b":3}. A null list gives "", an
     * empty list gives "{}".
     */
    protected String getParamsJson(List<Param> params) {
        String js = "";
        if (params != null) {
            for (Param parm : params) {
                if (parm.getValues() instanceof String)
                    js += "\"" + parm.getName() + "\":\"" + escapeJson(parm.getValues().toString()) + "\",";
                else
                    js += "\"" + parm.getName() + "\":" + parm.getValues().toString() + ",";
            }
            // drop the trailing comma, if any
            if (!js.isEmpty())
                js = js.substring(0, js.lastIndexOf(","));
            js = String.format("{%s}", js);
        }
        return js;
    }

    // Escapa barras e aspas para manter o JSON válido
    protected String escapeJson(String value) {
        // Backslashes are doubled before quotes are escaped, otherwise the backslash added for
        // each quote would be doubled too; for example a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    protected SwipeRefreshLayout swipeContainer;
    /**
     * The task started by buildReport; finishFragment sets it back to null.
     */
    protected AsyncTask<?, ?, ?> service;

    protected void buildReport(final UserCredentials credentials, final UserContext educationalContext, Report report, String params) {
        // Task creation is delegated to the host ActivityBase; only the returned task is kept
        // here.
        service = ((ActivityBase)getActivity()).buildReportTask(credentials, educationalContext, report, params);
    }
}
