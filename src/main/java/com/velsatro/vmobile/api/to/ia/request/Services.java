package com.velsatro.vmobile.api.to.ia.request;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * A service included in a request type, listed on the request screen.
 */
public class Services extends To {
	private String name;

	public Services() {
	}

	public Services(JSONObject json) {
		// A missing Name becomes an empty string.
		this.name = json.optString("Name");
	}

	public String getName() {
		return name;
	}
}
