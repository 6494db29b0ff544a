/*
 * Reports a pushed message as read. executeAsync decodes credentials, user context and the
 * PushMessage from three JSON parameters and sends them through
 * NotificationApi.setNotificationRead. It stores the reply on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.SetNotificationReadResponse;

public class SetNotificationReadTask extends TaskBase {
    public SetNotificationReadTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // The message is decoded into the same PushMessage type that DeleteNotificationTask uses,
        // so the same JSON form of a message feeds both tasks.
        PushMessage message = PushMessage.createByJson(params[2], PushMessage.class);

        SetNotificationReadResponse response = NotificationApi.setNotificationRead(credentials, userContext, message);
        taskResponse.setTo(response);
    }
}
