/*
 * Parses a new-event-info JSON response into error texts, a success flag and a list of
 * DiscEventItems read from "Items". It follows the same shape as the other planning responses but
 * also extends To. Each DiscEventItems parses its own nested event list, so the full tree is built
 * by this constructor.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachPlaningNewEventInfoResponse extends To {

    private String error;
    private String errorDetailed;
    private boolean success;
    /**
     * Holds DiscEventItems, not DiscItems, despite sharing its name with the field in the by-dates
     * response.
     */
    private ArrayList<DiscEventItems> discItems;

    public CoachPlaningNewEventInfoResponse() {
    }

    public CoachPlaningNewEventInfoResponse(JSONObject json) {
        error = json.optString("Error");
        errorDetailed = json.optString("ErrorDetailed");
        success = json.optBoolean("Success");
        discItems = new ArrayList<>();
        // Either an array of objects or one bare object is accepted; non-object array entries are
        // dropped rather than failing the parse.
        JSONArray arrayDiscItems = json.optJSONArray("Items");
        if(arrayDiscItems != null){
            for (int i = 0, l = arrayDiscItems.length(); i < l; i++) {
                JSONObject item = arrayDiscItems.optJSONObject(i);
                if(item != null){
                    discItems.add(new DiscEventItems(item));
                }
            }
        }else{
            JSONObject item = json.optJSONObject("Items");
            if(item != null){
                discItems.add(new DiscEventItems(item));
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

    public ArrayList<DiscEventItems> getDiscItems() {
        return this.discItems;
    }

    public void setDiscItems(ArrayList<DiscEventItems> discItems) {
        this.discItems = discItems;
    }

}
