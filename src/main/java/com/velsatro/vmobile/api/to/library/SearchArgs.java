package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * A field the keyword is searched in (title, author, ...), picked from a grid.
 */
public class SearchArgs extends To {

	private String id;
	private String name;

	public SearchArgs() {

	}

	/**
	 * Callers pass null when the key is absent or not an object; the fields then stay null.
	 * Otherwise missing keys become empty strings.
	 */
	public SearchArgs(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.id = jsonObject.optString("Id");
			this.name = jsonObject.optString("Name");
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
