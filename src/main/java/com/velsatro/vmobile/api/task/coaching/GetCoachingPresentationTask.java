/*
 * Fetches the coaching presentation: executeAsync rebuilds the credentials and user context from
 * their JSON strings, calls CoachingApi.getCoachPresenttion with them and sets the result on the
 * TaskResponse.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachPresentationResponse;

public class GetCoachingPresentationTask extends TaskBase{


    public GetCoachingPresentationTask(TaskResult callBack) {
        super(callBack);

    }
    /**
     * @param taskResponse taskResponse
     * @param params   Parametros
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        // Only params 0 (credentials JSON) and 1 (user context JSON) are read; any further entries
        // are ignored.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        CoachPresentationResponse response = CoachingApi.getCoachPresenttion(credentials, userContext);
        taskResponse.setTo(response);
    }

}
