/*
 * Holds one discipline entry of the new-event-info response, with its display colours, codes,
 * dates and a list of DiscEvents parsed from "Events". The response class creates one instance per
 * object under "Items". Every scalar field is read with optString, so a missing key becomes "" and
 * a number or boolean is kept as its text. Callers therefore must parse dates, codes and flags
 * themselves.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscEventItems {

    private String year;
    private String startDate;
    private String discipline;
    private String source;
    private String discDetail;
    private String start;
    private String disciplineName;
    private String backColor;
    private String disciplineCode;
    /**
     * Kept as text, not a boolean: a JSON true is stored as "true" and a missing key as "", so
     * comparisons must use strings.
     */
    private String isGo;
    /**
     * Never null after the JSON constructor, and null after the no-arg one until a setter runs.
     */
    private ArrayList<DiscEvents> discEvents;
    private String textColor;
    private String semester;

    public DiscEventItems() {
    }

    /**
     * Expects a non-null object, because the first optString call would fail on null; the response
     * class only passes entries it has already checked.
     */
    public DiscEventItems(JSONObject json) {
        year = json.optString("Year");
        startDate = json.optString("StartDate");
        discipline = json.optString("Discipline");
        source = json.optString("Source");
        discDetail = json.optString("DiscDetail");
        start = json.optString("Start");
        disciplineName = json.optString("DisciplineName");
        backColor = json.optString("BackColor");
        disciplineCode = json.optString("DisciplineCode");
        isGo = json.optString("IsGo");
        discEvents = new ArrayList<DiscEvents>();
        // "Events" may be an array or one object. Array entries that are not objects are skipped,
        // and a lone object becomes a one-element list.
        JSONArray arrayEventsDeadLine = json.optJSONArray("Events");
        if(arrayEventsDeadLine != null){
            for (int i = 0, l = arrayEventsDeadLine.length(); i < l; i++) {
                JSONObject item = arrayEventsDeadLine.optJSONObject(i);
                if(item != null){
                    discEvents.add(new DiscEvents(item));
                }
            }
        }else{
            JSONObject item = json.optJSONObject("Events");
            if(item != null){
                discEvents.add(new DiscEvents(item));
            }
        }
        // These reads do not depend on the event list, so their place after the loop has no effect
        // on the result.
        textColor = json.optString("TextColor");
        semester = json.optString("Semester");
    }

    public String getYear() {
        return this.year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDiscipline() {
        return this.discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDiscDetail() {
        return this.discDetail;
    }

    public void setDiscDetail(String discDetail) {
        this.discDetail = discDetail;
    }

    public String getStart() {
        return this.start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getDisciplineName() {
        return this.disciplineName;
    }

    public void setDisciplineName(String disciplineName) {
        this.disciplineName = disciplineName;
    }

    public String getBackColor() {
        return this.backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getDisciplineCode() {
        return this.disciplineCode;
    }

    public void setDisciplineCode(String disciplineCode) {
        this.disciplineCode = disciplineCode;
    }

    public String getIsGo() {
        return this.isGo;
    }

    public void setIsGo(String isGo) {
        this.isGo = isGo;
    }

    public ArrayList<DiscEvents> getDiscEvents() {
        return this.discEvents;
    }

    public void setDiscEvents(ArrayList<DiscEvents> discEvents) {
        this.discEvents = discEvents;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getSemester() {
        return this.semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

}
