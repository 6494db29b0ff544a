package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * The share record the server logged: which feed entry was shared through which app. Built from
 * null (no "Shared" in the reply), every field stays unset.
 */
public class Shared extends To {
	private String id;
	private String feedId;
	private String shareAppName;

	public Shared(JSONObject json) {
		if (json == null) {
			return;
		}
		this.id = json.optString("Id");
		this.feedId = json.optString("FeedId");
		this.shareAppName = json.optString("ShareAppName");
	}
}
