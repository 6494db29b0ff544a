package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One like on a feed entry: who liked it and when. The id is the paging cursor for the next page.
 */
public class Like extends To {
	private int id;
	private String userPhoto;
	private String userName;
	private String userInfo;
	private String dateReadable;

	public Like(JSONObject json) {
		this.id = json.optInt("Id");
		this.userPhoto = json.optString("UserPhoto");
		this.userName = json.optString("UserName");
		this.userInfo = json.optString("UserInfo");
		this.dateReadable = json.optString("DateReadable");
	}

	public int getId() {
		return id;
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

	public String getDateReadable() {
		return dateReadable;
	}
}
