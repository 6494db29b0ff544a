/*
 * Uploads a dream photo: executeAsync rebuilds credentials and user context from JSON, passes the
 * local file path to CoachingApi.uploadPhoto, and sets the returned Photos on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.Photos;

public class UploadDreamPhotoTask extends TaskBase{

    public UploadDreamPhotoTask(TaskResult callBack) {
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
        // Param 2 is a plain file path rather than JSON; unlike the challenge upload, no position
        // argument is read.
        String filePath = params[2];
        Photos response = CoachingApi.uploadPhoto(credentials, userContext, filePath);
        taskResponse.setTo(response);
    }
}
