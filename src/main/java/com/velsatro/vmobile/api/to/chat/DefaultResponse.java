/*
 * Reads a JSON reply into a success flag, two error strings and one Messages object taken from the
 * Message key.
 */
package com.velsatro.vmobile.api.to.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultResponse {
	private String error;
	private String errorDetailed;
	private boolean success;
	private Messages message;

	public DefaultResponse() {
		super();
	}

	public DefaultResponse(JSONObject json) {
		super();

		this.error = json.optString("Error");
		this.errorDetailed = json.optString("ErrorDetailed");
		this.success = json.optBoolean("Success");

		// getJSONObject throws when Message is missing or is not an object; the exception is
		// printed and caught, so message stays null while the fields already read keep their
		// values.
		try {
			this.message = new Messages(json.getJSONObject("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getError() {
		return this.error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getErrorDetailed() {
		return this.errorDetailed;
	}

	public void setErrorDetailed(String errorDetailed) {
		this.errorDetailed = errorDetailed;
	}

	public boolean getSuccess() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Messages getMessage() {
		return this.message;
	}

	public void setMessage(Messages message) {
		this.message = message;
	}
}
