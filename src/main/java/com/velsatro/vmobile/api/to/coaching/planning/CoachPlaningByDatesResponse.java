/*
 * Parses a coaching-planning JSON response into an error text, a detailed error text, a success
 * flag and a list of DiscItems. Each DiscItems is built from one entry under "Items". All parsing
 * happens in the JSON constructor. The getters and setters only read or replace the stored values,
 * and getDiscItems returns the live list, so changes made through it show up in this response.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachPlaningByDatesResponse {

    private String error;
    private String errorDetailed;
    private boolean success;
    /**
     * Null after the no-arg constructor until setDiscItems is called; the JSON constructor always
     * assigns a list, which may be empty.
     */
    private ArrayList<DiscItems> discItems;

    public CoachPlaningByDatesResponse() {
    }

    public CoachPlaningByDatesResponse(JSONObject json) {
        error = json.optString("Error");
        errorDetailed = json.optString("ErrorDetailed");
        success = json.optBoolean("Success");
        discItems = new ArrayList<DiscItems>();
        // "Items" may be an array or a single object; a lone object becomes a one-element list,
        // and a missing or other-typed value leaves the list empty.
        JSONArray arrayDiscItems = json.optJSONArray("Items");
        if(arrayDiscItems != null){
            for (int i = 0, l = arrayDiscItems.length(); i < l; i++) {
                JSONObject item = arrayDiscItems.optJSONObject(i);
                if(item != null){
                    discItems.add(new DiscItems(item));
                }
            }
        }else{
            JSONObject item = json.optJSONObject("Items");
            if(item != null){
                discItems.add(new DiscItems(item));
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

    public ArrayList<DiscItems> getDiscItems() {
        return this.discItems;
    }

    public void setDiscItems(ArrayList<DiscItems> discItems) {
        this.discItems = discItems;
    }

}
