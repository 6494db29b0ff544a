package com.velsatro.vmobile.api.to.faces;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One student in the faces list: photo, name, description and academic code (RA). The user id is
 * the paging cursor for the next page.
 */
public class Face extends To {
	private int userId;
	private String userPhoto;
	private String userName;
	private String userInfo;
	private String academicCode;

	public Face(JSONObject json) {
		this.userId = json.optInt("UserId");
		this.userPhoto = json.optString("UserPhoto");
		this.userName = json.optString("UserName");
		this.userInfo = json.optString("UserInfo");
		this.academicCode = json.optString("AcademicCode");
	}

	public int getUserId() {
		return userId;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public String getAcademicCode() {
		return academicCode;
	}
}
