/*
 * Creates a coaching event: executeAsync rebuilds the credentials, user context and a
 * CoachNewEventRequest from JSON, submits them with CoachingApi.setEvent, and stores the returned
 * CoachingResponse on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;
import com.velsatro.vmobile.api.to.coaching.planning.CoachNewEventRequest;

public class SetCoachingEventTask extends TaskBase{


    public SetCoachingEventTask(TaskResult callBack) {
        super(callBack);

    }
    /**
     * @param taskResponse taskResponse
     * @param params   Parametros
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        // Params are positional: 0 credentials JSON, 1 user context JSON, 2 the new event
        // serialized as CoachNewEventRequest.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // The whole event arrives as one JSON string, so callers must serialize it with the field
        // names CoachNewEventRequest expects.
        CoachNewEventRequest event  = CoachNewEventRequest.createByJson(params[2], CoachNewEventRequest.class);
        CoachingResponse response = CoachingApi.setEvent(credentials, userContext, event);
        taskResponse.setTo(response);
    }

}
