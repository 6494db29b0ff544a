package com.velsatro.vmobile.api.to.coaching.planning;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Discipline of a planned item: its code and name.
 */
public class Discipline extends To {

    private String disciplineCode;
    private String disciplineName;

    public Discipline(JSONObject json) {
        // The "Discipline" object may be missing from the reply; the fields then stay null.
        if(json == null){
            return;
        }
        disciplineCode = json.optString("DisciplineCode");
        disciplineName = json.optString("DisciplineName");
    }

    public String getDisciplineCode() {
        return this.disciplineCode;
    }

    public String getDisciplineName() {
        return this.disciplineName;
    }

}
