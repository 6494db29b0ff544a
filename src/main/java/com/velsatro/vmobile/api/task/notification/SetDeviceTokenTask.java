/*
 * Submits a device token request for a user. executeAsync decodes credentials, user context and a
 * SetDeviceTokenRequest from the first three JSON parameters. It passes them to
 * NotificationApi.setDeviceToken and stores the response on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenRequest;
import com.velsatro.vmobile.api.to.notification.SetDeviceTokenResponse;

public class SetDeviceTokenTask extends TaskBase {
    public SetDeviceTokenTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // The third entry is the request body as a JSON string, so the caller must serialise the
        // request before starting the task.
        SetDeviceTokenRequest postData = SetDeviceTokenRequest.createByJson(params[2], SetDeviceTokenRequest.class);

        SetDeviceTokenResponse response = NotificationApi.setDeviceToken(credentials, userContext, postData);
        taskResponse.setTo(response);
    }
}
