/*
 * Holds one discipline group of the by-discipline response: colours, ids, name, code and a list of
 * PlanningTypes. Each PlanningTypes holds PlanningEvents, so this constructor parses a two-level
 * subtree. The CoachPlaningByDiscResponse creates one instance per object under "Items".
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanningItems {

    /**
     * Null after the no-arg constructor. After JSON parsing it is a list that may be empty, so
     * callers can iterate it without a null check in that case.
     */
    private ArrayList<PlanningTypes> planningTypes;
    private String textColor;
    private String id;
    private String studyPlanId;
    private String backColor;
    private String disciplineName;
    private String disciplineCode;

    public PlanningItems() {
    }

    /**
     * Requires a non-null object, since optJSONArray is called on it directly.
     */
    public PlanningItems(JSONObject json) {
        planningTypes = new ArrayList<PlanningTypes>();
        // "Types" is accepted as an array or a single object. For example, [{...}, null, {...}]
        // yields two PlanningTypes because the null entry is skipped.
        JSONArray arrayPlanningTypes = json.optJSONArray("Types");
        if(arrayPlanningTypes != null){
            for (int i = 0, l = arrayPlanningTypes.length(); i < l; i++) {
                JSONObject item = arrayPlanningTypes.optJSONObject(i);
                if(item != null){
                    planningTypes.add(new PlanningTypes(item));
                }
            }
        }else{
            // Only reached when "Types" is not an array; a non-object value here also leaves the
            // list empty.
            JSONObject item = json.optJSONObject("Types");
            if(item != null){
                planningTypes.add(new PlanningTypes(item));
            }
        }
        // Colour and id values are stored as text and default to "" when missing.
        textColor = json.optString("TextColor");
        id = json.optString("Id");
        studyPlanId = json.optString("StudyPlanId");
        backColor = json.optString("BackColor");
        disciplineName = json.optString("DisciplineName");
        disciplineCode = json.optString("DisciplineCode");
    }

    public ArrayList<PlanningTypes> getPlanningTypes() {
        return this.planningTypes;
    }

    public void setPlanningTypes(ArrayList<PlanningTypes> planningTypes) {
        this.planningTypes = planningTypes;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudyPlanId() {
        return this.studyPlanId;
    }

    public void setStudyPlanId(String studyPlanId) {
        this.studyPlanId = studyPlanId;
    }

    public String getBackColor() {
        return this.backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getDisciplineName() {
        return this.disciplineName;
    }

    public void setDisciplineName(String disciplineName) {
        this.disciplineName = disciplineName;
    }

    public String getDisciplineCode() {
        return this.disciplineCode;
    }

    public void setDisciplineCode(String disciplineCode) {
        this.disciplineCode = disciplineCode;
    }

}
