package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * A kind of media (book, periodical, ...), used as a search filter and shown next to titles.
 */
public class MediaType extends To {

	private String id;
	private String name;

	public MediaType() {

	}

	/**
	 * Callers pass null when the key is absent or not an object; the fields then stay null.
	 * Otherwise missing keys become empty strings.
	 */
	public MediaType(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.id = jsonObject.optString("Id");
			this.name = jsonObject.optString("Name");
		}
	}

	public String getName() {
		return name;
	}
}
