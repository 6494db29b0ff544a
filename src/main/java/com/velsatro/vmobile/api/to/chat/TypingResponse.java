/*
 * Parses a typing-status reply from org.json: Success becomes the flag, and a "User" entry that is
 * present and is an object becomes a User holding its Name.
 */
package com.velsatro.vmobile.api.to.chat;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Who is typing in a room. user is null when nobody is.
 */
public class TypingResponse extends To {
	private boolean success;
	private User user;

	public TypingResponse(JSONObject json) {
		super();

		this.success = json.optBoolean("Success");
		JSONObject item = json.optJSONObject("User");
		if (item != null) {
			this.user = new User(item);
		}
	}

	public boolean getSuccess() {
		return this.success;
	}

	public User getUser() {
		return this.user;
	}

	public static class User {
		private String name;

		public User(JSONObject json) {
			// A missing Name gives an empty string, not null.
			this.name = json.optString("Name");
		}

		public String getName() {
			return this.name;
		}
	}
}
