package com.velsatro.vmobile.api.to.profile;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * The user's profile: photo URL, name and a line of information shown under it.
 */
public class ProfileInfo extends To {

    private String userPhoto;
    private String userName;
    private String userInfo;

    public ProfileInfo(){

    }

    /**
     * ProfileInfoResponse passes null when "Profile" is missing; the fields then stay null.
     * Otherwise missing keys give empty strings.
     */
    public ProfileInfo(JSONObject jsonObject){

        if (jsonObject != null) {
            userPhoto = jsonObject.optString("UserPhoto");
            userName = jsonObject.optString("UserName");
            userInfo = jsonObject.optString("UserInfo");
        }
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserInfo() {
        return userInfo;
    }
}
