/*
 * Fetches a user's messages. executeAsync decodes credentials and context from the first two JSON
 * parameters and passes the third as a raw token id to NotificationApi.myMessages. It stores the
 * reply on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.notification;

import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.MyMessagesResponse;

public class MyMessagesTask extends TaskBase {
    public MyMessagesTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // Only the token id is taken verbatim. A missing third entry throws
        // ArrayIndexOutOfBoundsException before any request is made.
        String tokenId = params[2];

        MyMessagesResponse response = NotificationApi.myMessages(credentials, userContext, tokenId);
        taskResponse.setTo(response);
    }
}
