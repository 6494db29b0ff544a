package com.velsatro.vmobile.api.to.ia.request.send;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Reply of tk/create. Message is shown on success, Error on failure. Missing text keys give "",
 * a missing Success gives false.
 */
public class IARequestResponse extends To {

	private String error;
	private boolean success;
	private String message;

	public IARequestResponse() {}
	public IARequestResponse(JSONObject json) {
		error = json.optString("Error");
		success = json.optBoolean("Success");
		message = json.optString("Message");
	}

	public String getError() {
		return error;
	}
	public boolean getSuccess() {
		return success;
	}
	public String getMessage() {
		return message;
	}
}
