package com.velsatro.vmobile.api.to.ia.search;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One ticket status to filter by: the key goes into the tickets URL, the value is shown.
 */
public class Status extends To {

	private String key;
	private String value;

	public Status() {}
	public Status(JSONObject json) {
		// Missing keys give an empty string, not null.
		key = json.optString("Key");
		value = json.optString("Value");
	}

	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
}
