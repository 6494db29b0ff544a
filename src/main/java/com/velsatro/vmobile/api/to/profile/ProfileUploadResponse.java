package com.velsatro.vmobile.api.to.profile;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Reply to a profile photo upload.
 */
public class ProfileUploadResponse extends To {

    private String error;
    private boolean success;

    public ProfileUploadResponse(){

    }

    public ProfileUploadResponse(JSONObject jsonObject){

        // A missing "Error" reads as an empty string and a missing "Success" as false.
        error = jsonObject.optString("Error");
        success = jsonObject.optBoolean("Success");
    }

    public String getError() {
        return error;
    }

    public boolean getSuccess() {
        return success;
    }
}
