/*
 * Saves dream texts: executeAsync rebuilds the credentials, user context and a
 * CoanchingDreamTextRequest from three JSON strings, sends them with CoachingApi.setDreamTexts,
 * and stores the CoachingResponse on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;
import com.velsatro.vmobile.api.to.coaching.CoanchingDreamTextRequest;

public class SetDreamTextTask extends TaskBase{


    public SetDreamTextTask(TaskResult callBack) {
        super(callBack);

    }
    /**
     * @param taskResponse taskResponse
     * @param params   Parametros
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        // Params are positional: 0 credentials JSON, 1 user context JSON, 2 the dream text request
        // JSON; a missing entry throws ArrayIndexOutOfBoundsException out of executeAsync.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // The request is passed to setDreamTexts as deserialized, with no checks on its text
        // fields here.
        CoanchingDreamTextRequest dreamTextRequest = CoanchingDreamTextRequest.createByJson(params[2], CoanchingDreamTextRequest.class);
        CoachingResponse response = CoachingApi.setDreamTexts(credentials, userContext, dreamTextRequest);
        taskResponse.setTo(response);
    }

}
