package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One line of a title's details: a label (author, publisher, ...) and its value.
 */
public class TitleDetails extends To {

	private String label;
	private String value;

	public TitleDetails() {

	}

	/**
	 * Missing keys become empty strings.
	 */
	public TitleDetails(JSONObject jsonObject) {
		this.label = jsonObject.optString("Label");
		this.value = jsonObject.optString("Value");
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
