/*
 * Holds one class post as a mutable bean: every field is filled through setters, while getters
 * exist only for CodTurmaDisc, Date, Text and Unsent, the parts read back from a post.
 */
package com.velsatro.vmobile.api.to.notification;

import com.velsatro.vmobile.api.to.To;

/**
 * A teacher's post to a class, sent to notifyclass and kept on the device by SchoolClassPostsDB.
 * Unsent marks a post whose sending failed.
 */
public class SchoolClassNotificationRequest extends To {

    private String CodColigada;
    private String CodTurmaDisc;
    /**
     * Milliseconds since the epoch.
     */
    private long Date;
    private String SenderName;
    private String Text;
    private String UserIdentifier;
    /**
     * Kept as a String, unlike the int field of the same name in SetDeviceTokenRequest.
     */
    private String UserIdentifierType;
    /**
     * Defaults to false, so a newly built post counts as sent until setUnsent(true) is called.
     */
    private boolean Unsent;

    public void setCodColigada(String codColigada) {
        CodColigada = codColigada;
    }

    public String getCodTurmaDisc() {
        return CodTurmaDisc;
    }

    public void setCodTurmaDisc(String codTurmaDisc) {
        CodTurmaDisc = codTurmaDisc;
    }

    public long getDate() {
        return Date;
    }

    public void setDate(long date) {
        Date = date;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public void setUserIdentifier(String userIdentifier) {
        UserIdentifier = userIdentifier;
    }

    public void setUserIdentifierType(String userIdentifierType) {
        UserIdentifierType = userIdentifierType;
    }

    public boolean isUnsent() {
        return Unsent;
    }

    public void setUnsent(boolean unsent) {
        Unsent = unsent;
    }
}
