/*
 * Sends a device update for a user. executeAsync decodes credentials, user context and an
 * UpdateDeviceRequest from the first three JSON parameters. It calls NotificationApi.updatedevice
 * and stores the response on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceResponse;

public class UpdateDeviceTask extends TaskBase {
    public UpdateDeviceTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        UpdateDeviceRequest postData = UpdateDeviceRequest.createByJson(params[2], UpdateDeviceRequest.class);

        // setTo runs only after this call returns normally. An exception from updatedevice
        // propagates through the throws clause, and this method then leaves taskResponse
        // untouched.
        UpdateDeviceResponse response = NotificationApi.updatedevice(credentials, userContext, postData);
        taskResponse.setTo(response);
    }
}
