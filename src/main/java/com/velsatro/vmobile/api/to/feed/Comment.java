/*
 * Reads one feed comment from an org.json object, copying Id, UserPhoto, UserName, UserInfo,
 * Comment and DateReadable into fields that have getters only.
 */
package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One comment on a feed entry. Built from null (no "Comment" in the reply), every field stays
 * unset.
 */
public class Comment extends To {
	private int id;
	private String userPhoto;
	private String userName;
	private String userInfo;
	private String comment;
	private String dateReadable;

	public Comment(JSONObject json) {
		// Returning early leaves the strings null and id zero, unlike a present object, where a
		// missing key yields an empty string or zero.
		if (json == null) {
			return;
		}
		// An Id that is not a number gives zero.
		this.id = json.optInt("Id");
		this.userPhoto = json.optString("UserPhoto");
		this.userName = json.optString("UserName");
		this.userInfo = json.optString("UserInfo");
		this.comment = json.optString("Comment");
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

	public String getComment() {
		return comment;
	}

	public String getDateReadable() {
		return dateReadable;
	}
}
