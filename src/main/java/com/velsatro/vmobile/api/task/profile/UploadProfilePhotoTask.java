/*
 * Uploads a profile photo. executeAsync decodes credentials and user context from JSON and takes
 * the third parameter as a file path. It passes all three to ProfileApi.uploadPhoto and stores the
 * ProfileUploadResponse on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.profile;

import com.velsatro.vmobile.api.ProfileApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.profile.ProfileUploadResponse;

public class UploadProfilePhotoTask extends TaskBase {
    public UploadProfilePhotoTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // The path is a plain string, not JSON, and is handed to uploadPhoto unchanged.
        String filePath = params[2];

        ProfileUploadResponse response = ProfileApi.uploadPhoto(credentials, userContext, filePath);
        taskResponse.setTo(response);
    }
}
