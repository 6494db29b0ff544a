/*
 * Deletes one push notification for a user. executeAsync turns the first three string parameters,
 * each JSON, into credentials, user context and the message. It passes them to
 * NotificationApi.deleteNotification and stores the reply on the supplied TaskResponse.
 */
package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.DeleteNotificationResponse;
import com.velsatro.vmobile.api.to.notification.PushMessage;

public class DeleteNotificationTask extends TaskBase {
    public DeleteNotificationTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        // params is positional: index 0 holds the credentials JSON, 1 the context JSON and 2 the
        // message JSON. With fewer than three entries, an ArrayIndexOutOfBoundsException leaves
        // this method.
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        PushMessage message = PushMessage.createByJson(params[2], PushMessage.class);

        DeleteNotificationResponse response = NotificationApi.deleteNotification(credentials, userContext, message);
        taskResponse.setTo(response);
    }
}
