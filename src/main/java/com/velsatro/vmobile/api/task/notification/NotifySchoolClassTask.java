/*
 * Sends a notification to a school class. executeAsync decodes three JSON parameters: credentials,
 * user context and the notification request. It hands them to NotificationApi.notifySchoolClass
 * and stores the returned response on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationResponse;

public class NotifySchoolClassTask extends TaskBase {
    public NotifySchoolClassTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        // All three entries are decoded before the API call. Any exception from decoding or from
        // the call leaves the method through its throws clause, so setTo is never reached.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        SchoolClassNotificationRequest request = SchoolClassNotificationRequest.createByJson(params[2], SchoolClassNotificationRequest.class);

        SchoolClassNotificationResponse response = NotificationApi.notifySchoolClass(credentials, userContext, request);
        taskResponse.setTo(response);
    }
}
