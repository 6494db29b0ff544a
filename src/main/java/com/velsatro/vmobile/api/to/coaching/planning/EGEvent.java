/*
 * Holds an event for the event screen as plain text fields with getters and setters; getStart and
 * getEnd turn the stored start and end text into Dates through one shared parse, which falls back
 * to the current time.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import com.velsatro.vmobile.api.to.To;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The event being shown or edited on the event screen, passed to it as JSON. Dates are
 * "yyyy-MM-dd'T'HH:mm:ss" text.
 */
public class EGEvent extends To {

    private String internalId;
    private String eventCode;
    private String startDate;
    private String endDate;
    /**
     * minDate and maxDate are kept as text only; nothing here parses them or checks that start and
     * end fall between them.
     */
    private String minDate;
    private String maxDate;
    private String disciplineCode;
    private String disciplineName;
    private String eventTypeCode;
    private String eventTypeName;
    private String notes;

    public String getInternalId() {
        return this.internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public String getEventCode() {
        return this.eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getMinDate() {
        return this.minDate;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public String getMaxDate() {
        return this.maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public String getDisciplineCode() {
        return this.disciplineCode;
    }

    public void setDisciplineCode(String disciplineCode) {
        this.disciplineCode = disciplineCode;
    }

    public String getDisciplineName() {
        return this.disciplineName;
    }

    public void setDisciplineName(String disciplineName) {
        this.disciplineName = disciplineName;
    }

    public String getEventTypeCode() {
        return this.eventTypeCode;
    }

    public void setEventTypeCode(String eventTypeCode) {
        this.eventTypeCode = eventTypeCode;
    }

    public String getEventTypeName() {
        return this.eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Start date as a Date, for the pickers. Now when the start is unset or unreadable.
     */
    public Date getStart() {
        return parse(startDate);
    }

    /**
     * End date as a Date, for the pickers. Now when the end is unset or unreadable.
     */
    public Date getEnd() {
        return parse(endDate);
    }

    /**
     * A new SimpleDateFormat is built on each call, so parse keeps no formatter state between
     * calls.
     */
    private static Date parse(String date) {
        if (date != null) {
            try {
                // Text lacking the time part, such as a bare date, throws ParseException and ends
                // in now; trailing text after the seconds is ignored, and lenient parsing lets an
                // out-of-range month roll over instead of failing.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(date);
            } catch (ParseException e) {
                // The failure is only printed; the caller still gets a Date, never null.
                e.printStackTrace();
            }
        }
        // A new Date on each call, so getStart and getEnd on unset fields may differ by a few
        // milliseconds.
        return new Date();
    }

}
