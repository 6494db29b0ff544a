/*
 * Holds one event in the by-discipline planning tree: id, deadline bounds, link, start and end
 * text, title, event code, notes via StudentData, and several flags. PlanningTypes creates one
 * instance per object in its "Events" list. Missing strings become "" and missing flags false, so
 * a bare {} gives an event with empty texts, all flags false and a StudentData with null notes.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import org.json.JSONObject;

public class PlanningEvents {

    private String id;
    private String deadLineMin;
    /**
     * Never null after JSON parsing; StudentData accepts a null object when "StudentData" is
     * absent.
     */
    private StudentData studentData;
    private String link;
    private String start;
    private boolean externalEvent;
    private String end;
    private String title;
    private boolean editable;
    private boolean done;
    private String deadLineMax;
    /**
     * Exposed through isScheduled and setScheduled rather than get/set pairs like the other flags.
     */
    private boolean isScheduled;
    private String eventCode;

    public PlanningEvents() {
    }

    /**
     * Expects a non-null object; PlanningTypes filters out non-object entries before calling this.
     */
    public PlanningEvents(JSONObject json) {
        id = json.optString("Id");
        // DeadLineMin, Start, End and DeadLineMax are kept as unparsed text.
        deadLineMin = json.optString("DeadLineMin");
        studentData = new StudentData(
                json.optJSONObject("StudentData")
        );
        link = json.optString("Link");
        start = json.optString("Start");
        externalEvent = json.optBoolean("ExternalEvent");
        end = json.optString("End");
        title = json.optString("Title");
        editable = json.optBoolean("Editable");
        done = json.optBoolean("Done");
        deadLineMax = json.optString("DeadLineMax");
        // A JSON value that is not a boolean, or a missing key, yields false.
        isScheduled = json.optBoolean("IsScheduled");
        eventCode = json.optString("EventCode");
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeadLineMin() {
        return this.deadLineMin;
    }

    public void setDeadLineMin(String deadLineMin) {
        this.deadLineMin = deadLineMin;
    }

    public StudentData getStudentData() {
        return this.studentData;
    }

    public void setStudentData(StudentData studentData) {
        this.studentData = studentData;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStart() {
        return this.start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public boolean getExternalEvent() {
        return this.externalEvent;
    }

    public void setExternalEvent(boolean externalEvent) {
        this.externalEvent = externalEvent;
    }

    public String getEnd() {
        return this.end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getDeadLineMax() {
        return this.deadLineMax;
    }

    public void setDeadLineMax(String deadLineMax) {
        this.deadLineMax = deadLineMax;
    }

    public boolean isScheduled() {
        return this.isScheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.isScheduled = scheduled;
    }

    public String getEventCode() {
        return this.eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

}
