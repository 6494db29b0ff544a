/*
 * Groups the planning events of one event type under a PlanningItems: the type id and description,
 * plus a list of PlanningEvents from "Events". PlanningItems builds one instance per object in its
 * "Types" list.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanningTypes {

    private ArrayList<PlanningEvents> planningEvents;
    private String typeEventId;
    private String typeEventDesc;
    /**
     * Not read from JSON; it starts false and changes only through setExpanded.
     */
    private boolean expanded;

    public PlanningTypes() {
    }

    public PlanningTypes(JSONObject json) {
        planningEvents = new ArrayList<PlanningEvents>();
        // Accepts an array or one object; non-object array entries are dropped, and a missing key
        // gives an empty list.
        JSONArray arrayPlanningEvents = json.optJSONArray("Events");
        if(arrayPlanningEvents != null){
            for (int i = 0, l = arrayPlanningEvents.length(); i < l; i++) {
                JSONObject item = arrayPlanningEvents.optJSONObject(i);
                if(item != null){
                    planningEvents.add(new PlanningEvents(item));
                }
            }
        }else{
            JSONObject item = json.optJSONObject("Events");
            if(item != null){
                planningEvents.add(new PlanningEvents(item));
            }
        }
        // Both values default to "" when the key is absent.
        typeEventId = json.optString("TypeEventId");
        typeEventDesc = json.optString("TypeEventDesc");
    }

    public ArrayList<PlanningEvents> getPlanningEvents() {
        return this.planningEvents;
    }

    public void setPlanningEvents(ArrayList<PlanningEvents> planningEvents) {
        this.planningEvents = planningEvents;
    }

    public String getTypeEventId() {
        return this.typeEventId;
    }

    public void setTypeEventId(String typeEventId) {
        this.typeEventId = typeEventId;
    }

    public String getTypeEventDesc() {
        return this.typeEventDesc;
    }

    public void setTypeEventDesc(String typeEventDesc) {
        this.typeEventDesc = typeEventDesc;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
