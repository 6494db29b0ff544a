/*
 * Fetches the coaching plan for a date range: executeAsync rebuilds the credentials and user
 * context from JSON strings, passes both date strings unchanged to CoachingApi.getCoachByDates,
 * and stores the CoachPlaningByDatesResponse on the TaskResponse that TaskBase supplies.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningByDatesResponse;

public class GetCoachingPlanningDatesTask extends TaskBase{


    @Deprecated
    public GetCoachingPlanningDatesTask(TaskResult callBack) {
        super(callBack);

    }
    /**
     * @param taskResponse taskResponse
     * @param params   Parametros
     */
    @Deprecated
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        // Params are positional: 0 credentials JSON, 1 user context JSON, 2 start date, 3 end
        // date; fewer than four entries throws ArrayIndexOutOfBoundsException out of executeAsync.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        String startDate = params[2];
        String endDate = params[3];
        CoachPlaningByDatesResponse response = CoachingApi.getCoachByDates(credentials, userContext, startDate,endDate);
        taskResponse.setTo(response);
    }

}
