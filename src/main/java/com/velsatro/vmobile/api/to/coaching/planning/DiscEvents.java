/*
 * Holds one discipline event type, built either empty for the setters or from an org.json object
 * whose EventId and EventTitle keys fill the fields.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One event type a discipline offers for a new event: its id and title.
 */
public class DiscEvents extends To {

    private String eventId;
    private String eventTitle;

    public DiscEvents() {
    }

    public DiscEvents(JSONObject json) {
        // A missing key gives an empty string rather than null.
        eventId = json.optString("EventId");
        eventTitle = json.optString("EventTitle");
    }

    public String getEventId() {
        return this.eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventTitle() {
        return this.eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

}
