/*
 * Parses a profile reply into a ProfileInfo plus a success flag and error texts. Every key is read
 * with an opt method, so absent keys do not throw.
 */
package com.velsatro.vmobile.api.to.profile;

import org.json.JSONObject;

public class ProfileInfoResponse {

    private ProfileInfo profile;
    private String error;
    private boolean success;
    private String errorDetailed;

    public ProfileInfoResponse(){

    }

    public ProfileInfoResponse(JSONObject jsonObject){

        // optJSONObject gives null when "Profile" is missing or is not an object, and ProfileInfo
        // receives that null directly; the profile field itself is always assigned here.
        profile = new ProfileInfo(jsonObject.optJSONObject("Profile"));
        error = jsonObject.optString("Error");
        success = jsonObject.optBoolean("Success");
        errorDetailed = jsonObject.optString("ErrorDetailed");
    }

    public ProfileInfo getProfile() {
        return profile;
    }

    public void setProfile(ProfileInfo profile) {
        this.profile = profile;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorDetailed() {
        return errorDetailed;
    }

    public void setErrorDetailed(String errorDetailed) {
        this.errorDetailed = errorDetailed;
    }
}
