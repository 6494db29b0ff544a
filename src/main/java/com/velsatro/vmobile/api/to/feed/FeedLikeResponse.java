package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Outcome of a like or unlike. The feed list updates its count before the reply arrives, so no
 * caller reads it yet; it travels as its JSON (toString).
 */
public class FeedLikeResponse extends To {
	private String error;
	private boolean success;

	public FeedLikeResponse(JSONObject json) {
		this.error = json.optString("Error");
		this.success = json.optBoolean("Success");
	}
}
