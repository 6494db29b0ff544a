/*
 * Saves an ally: executeAsync rebuilds the credentials, user context and an AlliesItems from three
 * JSON strings, sends them through CoachingApi.setAlly, and puts the resulting CoachingResponse on
 * the TaskResponse.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.AlliesItems;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;

public class SetAllyTask extends TaskBase {


    public SetAllyTask(TaskResult callBack) {
        super(callBack);

    }
    /**
     * @param taskResponse taskResponse
     * @param params   Parametros
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        // Params are positional: 0 credentials JSON, 1 user context JSON, 2 the ally as
        // AlliesItems JSON.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // The ally is deserialized before any network call, so malformed ally JSON fails here
        // without contacting the API.
        AlliesItems ally = AlliesItems.createByJson(params[2], AlliesItems.class);
        CoachingResponse response = CoachingApi.setAlly(credentials, userContext, ally);
        taskResponse.setTo(response);
    }

}
