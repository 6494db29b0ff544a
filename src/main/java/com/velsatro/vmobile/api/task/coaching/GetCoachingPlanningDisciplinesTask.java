/*
 * Fetches the coaching plan grouped by discipline for a date range: executeAsync rebuilds
 * credentials and user context from JSON, hands both date strings to
 * CoachingApi.getCoachByDisciplines, and places the response on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningByDiscResponse;

public class GetCoachingPlanningDisciplinesTask extends TaskBase{


    public GetCoachingPlanningDisciplinesTask(TaskResult callBack) {
        super(callBack);

    }
    /**
     * @param taskResponse taskResponse
     * @param params   Parametros
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        // Expects four params in this order: credentials JSON, user context JSON, start date, end
        // date; the dates are neither parsed nor checked here, so their format is whatever the API
        // call accepts.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        String startDate = params[2];
        String endDate = params[3];
        CoachPlaningByDiscResponse response = CoachingApi.getCoachByDisciplines(credentials, userContext, startDate,endDate);
        taskResponse.setTo(response);
    }

}
