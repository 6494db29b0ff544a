package com.velsatro.vmobile.api.to.notification;

import java.util.List;

/**
 * Messages of this device. A 200 body is a bare array that NotificationApi puts into Messages;
 * other statuses are read whole as this object.
 */
public class MyMessagesResponse extends SetDeviceTokenResponse {

    private List<PushMessage> Messages;

    public List<PushMessage> getMessages() {
        return Messages;
    }

    public void setMessages(List<PushMessage> messages) {
        Messages = messages;
    }
}
