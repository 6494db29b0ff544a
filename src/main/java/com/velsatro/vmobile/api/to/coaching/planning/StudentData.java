/*
 * Holds the notes text attached to a planning event or item, and tolerates a null JSON object.
 */
package com.velsatro.vmobile.api.to.coaching.planning;

import org.json.JSONObject;

public class StudentData {

    private String notes;

    public StudentData() {
    }

    public StudentData(JSONObject json) {
        if(json != null){
            // isNull is true for both a missing key and a JSON null, so in either case notes stays
            // null rather than becoming "".
            notes = json.isNull("Notes") ? null : json.optString("Notes");
        }
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

}
