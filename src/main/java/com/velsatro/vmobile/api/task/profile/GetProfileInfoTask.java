/*
 * Loads the user's profile. executeAsync decodes credentials and user context from the first two
 * JSON parameters, calls ProfileApi.getMyProfile and stores the ProfileInfoResponse on the
 * TaskResponse.
 */
package com.velsatro.vmobile.api.task.profile;

import com.velsatro.vmobile.api.ProfileApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.profile.ProfileInfoResponse;

public class GetProfileInfoTask extends TaskBase {
    public GetProfileInfoTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        // Only two entries are read, and any extra parameters are ignored. Fewer than two entries
        // throw ArrayIndexOutOfBoundsException.
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);

        ProfileInfoResponse response = ProfileApi.getMyProfile(credentials, userContext);
        taskResponse.setTo(response);
    }
}
