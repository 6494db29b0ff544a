/*
 * Uploads a challenge photo: executeAsync rebuilds credentials and user context from JSON, then
 * hands a local file path and a position string to CoachingApi.uploadPhotoChallenge and stores the
 * returned Photos on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.Photos;

public class UploadChallengePhotoTask extends TaskBase{

    public UploadChallengePhotoTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * @param taskResponse taskResponse
     * @param params   Parametros
     */

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // Param 2 is a file path, not JSON; reading the file is left to uploadPhotoChallenge.
        String filePath = params[2];
        // Param 3, the photo position, stays a string and is forwarded without parsing or range
        // checks.
        String photoPos = params[3];
        Photos response = CoachingApi.uploadPhotoChallenge(credentials, userContext, filePath, photoPos);
        taskResponse.setTo(response);
    }
}
