package com.velsatro.vmobile.api.to.coaching.planning;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Kind of alert attached to a deadline event. No screen reads it yet; it is kept so the deadline
 * carries what the reply sent.
 */
public class AlertType extends To {

    private String id;
    private String description;

    public AlertType(JSONObject json) {
        // The "AlertType" object may be missing from the reply; the fields then stay null.
        if(json == null){
            return;
        }
        id = json.optString("Id");
        description = json.optString("Description");
    }

}
