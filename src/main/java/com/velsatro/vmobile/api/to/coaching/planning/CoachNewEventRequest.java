/*
 * Collects a planning event's fields through setters only and is read back solely as the JSON from
 * the inherited toString, whose keys are these field names.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import com.velsatro.vmobile.api.to.To;

/**
 * Body that creates or updates a planning event; toString gives the JSON that is sent. Dates are
 * "yyyy-MM-dd'T'HH:mm:ss" text.
 */
public class CoachNewEventRequest extends To {

    /**
     * No setter checks its value; Gson drops a field still null from the JSON, while an empty
     * string is sent as is.
     */
    private String id;
    private String eventId;
    private String eventCode;
    private String disciplineCode;
    private String startDate;
    private String endDate;
    private String info;

    public void setId(String id) {
        this.id = id;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setDisciplineCode(String disciplineCode) {
        this.disciplineCode = disciplineCode;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setInfo(String info) {
        this.info = info;
    }

}
