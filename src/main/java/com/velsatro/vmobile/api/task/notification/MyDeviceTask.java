/*
 * Queries the device record for a user. executeAsync decodes credentials and context from JSON and
 * takes the bundle id and token id as raw strings. It calls NotificationApi.myDevice and stores
 * the result on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.MyDeviceResponse;

public class MyDeviceTask extends TaskBase {
    public MyDeviceTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // Entries 2 and 3 are plain strings, not JSON, so they are passed on as given; four
        // entries are required.
        String bundleId = params[2];
        String tokenId= params[3];

        MyDeviceResponse response = NotificationApi.myDevice(credentials, userContext, bundleId, tokenId);
        taskResponse.setTo(response);
    }
}
