package com.velsatro.vmobile.api.to.ia.ticket;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One choice of a lookup parameter of a ticket, with the same keys as the request params'
 * LookupValues: the key is the stored value, the value is shown.
 */
public class LookupValues extends To {

	private String key;
	private String value;

	public LookupValues() {}
	public LookupValues(JSONObject json) {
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
