package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Generic reply of the library actions (renew a loan, book a title, cancel a booking).
 */
public class LibraryResponse extends To {

	private String error;
	private boolean success;

	public LibraryResponse() {

	}

	/**
	 * A missing Error becomes an empty string and a missing Success false.
	 */
	public LibraryResponse(JSONObject jsonObject) {
		this.error = jsonObject.optString("Error");
		this.success = jsonObject.optBoolean("Success");
	}

	public String getError() {
		return error;
	}

	public boolean getSuccess() {
		return success;
	}
}
