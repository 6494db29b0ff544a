/*
 * Loads the coaching plan for a date range through the support-library loader framework: the
 * constructor parses the context and credentials once, onStartLoading triggers loadInBackground on
 * a worker thread, and deliverResult stores the result before passing it to the loader's
 * callbacks. The setters change the dates used by the next load.
 */
package com.velsatro.vmobile.api.task.coaching;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningByDatesResponse;

public class PlanningDatesAsyncTaskLoader extends AsyncTaskLoader<CoachPlaningByDatesResponse> {


    private CoachPlaningByDatesResponse mData;
    UserContext userContext;
    UserCredentials credentials;
    String startDate;
    String endDate;

    public PlanningDatesAsyncTaskLoader(Context context, String ... params) {
        super(context);
        // The order differs from the TaskBase tasks: here params[0] is the user context JSON and
        // params[1] the credentials JSON, followed by start and end date.
        userContext   = UserContext.createByJson(params[0], UserContext.class);
        credentials    = UserCredentials.createByJson(params[1], UserCredentials.class);
        startDate    = params[2];
        endDate      = params[3];
    }
    @Override
    protected void onStartLoading() {
        // Requests a new load on every start, so loadInBackground runs each time the loader is
        // started.
        forceLoad();
    }
    /**
     * Background
     */
    @Override
    public CoachPlaningByDatesResponse loadInBackground() {
        CoachPlaningByDatesResponse response = null;
        // Runs on a worker thread and returns whatever getCoachByDates gives, reading the current
        // startDate and endDate fields.
        response = CoachingApi.getCoachByDates(credentials,userContext,startDate,endDate);

        return response;
    }
    @Override
    public void deliverResult(CoachPlaningByDatesResponse data) {

        mData = data;


        super.deliverResult(data);
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
