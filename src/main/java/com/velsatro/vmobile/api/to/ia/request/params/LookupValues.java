package com.velsatro.vmobile.api.to.ia.request.params;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One choice of a lookup field: the key is stored as the field's value, the value is shown.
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
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
