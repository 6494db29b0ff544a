package com.velsatro.vmobile.api.to.notification;

import com.velsatro.vmobile.api.to.To;

/**
 * A push notification as received and as listed by mymessages. Payload is a JSON string read
 * with Payload.createByJson. The whole message is posted back to mark it read or delete it.
 */
public class PushMessage extends To {

    /**
     * Identifies the message to deletenotification and setnotificationread.
     */
    private String Id;
    private String Alert;
    private String Payload;
    private int PushCategoryId;
    private boolean Read;
    /**
     * Not from the service: the category's name, filled in when messages are grouped.
     */
    private String ExtraPushCategoryName;

    public String getAlert() {
        return Alert;
    }

    public String getPayload() {
        return Payload;
    }

    public int getPushCategoryId() {
        return PushCategoryId;
    }

    public boolean isRead() {
        return Read;
    }

    public void setRead(boolean read) {
        Read = read;
    }

    public String getExtraPushCategoryName() {
        return ExtraPushCategoryName;
    }

    public void setExtraPushCategoryName(String extraPushCategoryName) {
        ExtraPushCategoryName = extraPushCategoryName;
    }
}
