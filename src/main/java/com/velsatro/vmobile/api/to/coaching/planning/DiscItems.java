/*
 * Models one planning entry from the by-dates response: its identity, time span, deadline bounds,
 * link, titles and flags. It also nests a Discipline, an Event, a StudentData and a list of
 * EventsDeadLine, all built from sub-objects in the constructor. Strings missing from the JSON
 * become "", and missing booleans become false. The nested Event and StudentData are created even
 * when their key is absent, and they then keep their default values.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscItems {

    /**
     * Always assigned by the JSON constructor, even when "Discipline" is absent, in which case the
     * Discipline constructor receives null.
     */
    private Discipline discipline;
    private String id;
    private boolean editable;
    private String start;
    private String end;
    private String deadLineMin;
    private String link;
    private String deadLineMax;
    /**
     * Always a non-null Event after JSON parsing. A missing "Event" key gives an Event whose
     * fields keep Java defaults: null strings, 0.0 workload and false active.
     */
    private Event event;
    private boolean done;
    private String title;
    private String titleUI;
    /**
     * Never null after JSON parsing; with no "StudentData" key its notes stay null.
     */
    private StudentData studentData;
    private boolean externalEvent;
    /**
     * Read from the JSON key "TypeEventId", not "EventTypeId".
     */
    private String eventTypeId;
    private ArrayList<EventsDeadLine> eventsDeadLine;

    public DiscItems() {
    }

    /**
     * Requires a non-null object; the by-dates response only passes entries it has already
     * checked.
     */
    public DiscItems(JSONObject json) {
        discipline = new Discipline(
                json.optJSONObject("Discipline")
        );
        id = json.optString("Id");
        editable = json.optBoolean("Editable");
        start = json.optString("Start");
        end = json.optString("End");
        deadLineMin = json.optString("DeadLineMin");
        link = json.optString("Link");
        deadLineMax = json.optString("DeadLineMax");
        // optJSONObject returns null for a missing or non-object value, and Event handles that
        // case by returning early.
        event = new Event(
                json.optJSONObject("Event")
        );
        done = json.optBoolean("Done");
        title = json.optString("Title");
        titleUI = json.optString("TitleUI");
        studentData = new StudentData(
                json.optJSONObject("StudentData")
        );
        externalEvent = json.optBoolean("ExternalEvent");
        eventTypeId = json.optString("TypeEventId");
        eventsDeadLine = new ArrayList<EventsDeadLine>();
        // Same one-or-many handling as the response lists. For example, "EventsDeadLine": {...}
        // gives one element, and a missing key gives an empty list.
        JSONArray arrayEventsDeadLine = json.optJSONArray("EventsDeadLine");
        if(arrayEventsDeadLine != null){
            for (int i = 0, l = arrayEventsDeadLine.length(); i < l; i++) {
                JSONObject item = arrayEventsDeadLine.optJSONObject(i);
                if(item != null){
                    eventsDeadLine.add(new EventsDeadLine(item));
                }
            }
        }else{
            JSONObject item = json.optJSONObject("EventsDeadLine");
            if(item != null){
                eventsDeadLine.add(new EventsDeadLine(item));
            }
        }
    }

    public Discipline getDiscipline() {
        return this.discipline;
    }

    public void setDiscipline(Discipline discipline) {
        this.discipline = discipline;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getStart() {
        return this.start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return this.end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getDeadLineMin() {
        return this.deadLineMin;
    }

    public void setDeadLineMin(String deadLineMin) {
        this.deadLineMin = deadLineMin;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDeadLineMax() {
        return this.deadLineMax;
    }

    public void setDeadLineMax(String deadLineMax) {
        this.deadLineMax = deadLineMax;
    }

    public Event getEvent() {
        return this.event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public boolean getDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public StudentData getStudentData() {
        return this.studentData;
    }

    public void setStudentData(StudentData studentData) {
        this.studentData = studentData;
    }

    public boolean getExternalEvent() {
        return this.externalEvent;
    }

    public void setExternalEvent(boolean externalEvent) {
        this.externalEvent = externalEvent;
    }

    public ArrayList<EventsDeadLine> getEventsDeadLine() {
        return this.eventsDeadLine;
    }

    public void setEventsDeadLine(ArrayList<EventsDeadLine> eventsDeadLine) {
        this.eventsDeadLine = eventsDeadLine;
    }

    public String getTitleUI() {
        return titleUI;
    }

    public void setTitleUI(String titleUI) {
        this.titleUI = titleUI;
    }

    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }
}
