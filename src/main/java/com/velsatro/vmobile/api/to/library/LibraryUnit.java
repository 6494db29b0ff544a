package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * A library (unit) of the institution, used as a search filter and shown for each copy.
 */
public class LibraryUnit extends To {

	private String id;
	private String name;

	public LibraryUnit() {

	}

	/**
	 * Callers pass null when the key is absent or not an object; the fields then stay null.
	 * Otherwise missing keys become empty strings.
	 */
	public LibraryUnit(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.id = jsonObject.optString("Id");
			this.name = jsonObject.optString("Name");
		}
	}

	public String getName() {
		return name;
	}
}
