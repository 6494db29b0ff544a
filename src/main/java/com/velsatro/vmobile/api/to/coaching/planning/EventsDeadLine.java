/*
 * Holds one deadline entry of a DiscItems: id, alert type object and id, start and end date-time
 * text, and a principal-event flag. DiscItems builds one instance per object in its
 * "EventsDeadLine" list.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import org.json.JSONObject;

public class EventsDeadLine {

    private String id;
    /**
     * Always constructed by the JSON constructor; when "AlertType" is missing, null is passed to
     * the AlertType constructor.
     */
    private AlertType alertType;
    private String alertTypeId;
    private String endDateTime;
    private boolean principalEvent;
    private String startDateTime;

    public EventsDeadLine() {
    }

    /**
     * Needs a non-null object, since optString is called on it directly; DiscItems only passes
     * checked entries.
     */
    public EventsDeadLine(JSONObject json) {
        id = json.optString("Id");
        alertType = new AlertType(
                json.optJSONObject("AlertType")
        );
        alertTypeId = json.optString("AlertTypeId");
        // Date-times stay as raw text, "" when missing, and are not parsed or checked here.
        endDateTime = json.optString("EndDateTime");
        principalEvent = json.optBoolean("PrincipalEvent");
        startDateTime = json.optString("StartDateTime");
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AlertType getAlertType() {
        return this.alertType;
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public String getAlertTypeId() {
        return this.alertTypeId;
    }

    public void setAlertTypeId(String alertTypeId) {
        this.alertTypeId = alertTypeId;
    }

    public String getEndDateTime() {
        return this.endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public boolean getPrincipalEvent() {
        return this.principalEvent;
    }

    public void setPrincipalEvent(boolean principalEvent) {
        this.principalEvent = principalEvent;
    }

    public String getStartDateTime() {
        return this.startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

}
