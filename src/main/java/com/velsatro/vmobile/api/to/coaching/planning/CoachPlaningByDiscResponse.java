/*
 * Parses a coaching-planning JSON response into error texts, a success flag and a list of
 * PlanningItems taken from "Items". Each PlanningItems in turn builds its PlanningTypes, and each
 * PlanningTypes builds its PlanningEvents, so constructing this object parses the whole tree at
 * once. Missing strings come back as "" and a missing Success as false.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachPlaningByDiscResponse {

    private String error;
    private String errorDetailed;
    private boolean success;
    /**
     * Stays null after the no-arg constructor; the JSON constructor always fills it, possibly with
     * no entries.
     */
    private ArrayList<PlanningItems> planningItems;

    public CoachPlaningByDiscResponse() {
    }

    public CoachPlaningByDiscResponse(JSONObject json) {
        error = json.optString("Error");
        errorDetailed = json.optString("ErrorDetailed");
        success = json.optBoolean("Success");
        planningItems = new ArrayList<PlanningItems>();
        JSONArray arrayPlanningItems = json.optJSONArray("Items");
        if(arrayPlanningItems != null){
            for (int i = 0, l = arrayPlanningItems.length(); i < l; i++) {
                // optJSONObject yields null for non-object entries, so for example [{...}, 5,
                // {...}] produces two PlanningItems and the number is skipped.
                JSONObject item = arrayPlanningItems.optJSONObject(i);
                if(item != null){
                    planningItems.add(new PlanningItems(item));
                }
            }
        }else{
            // Reached only when "Items" is not an array; a single object is wrapped as the only
            // element.
            JSONObject item = json.optJSONObject("Items");
            if(item != null){
                planningItems.add(new PlanningItems(item));
            }
        }
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDetailed() {
        return this.errorDetailed;
    }

    public void setErrorDetailed(String errorDetailed) {
        this.errorDetailed = errorDetailed;
    }

    public boolean getSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<PlanningItems> getPlanningItems() {
        return this.planningItems;
    }

    public void setPlanningItems(ArrayList<PlanningItems> planningItems) {
        this.planningItems = planningItems;
    }

}
