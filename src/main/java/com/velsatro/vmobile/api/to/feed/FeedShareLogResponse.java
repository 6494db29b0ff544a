/*
 * Maps a JSON reply onto fields with getters and setters: Error, ErrorDetailed, Warning, Success
 * and a nested Shared object.
 */
package com.velsatro.vmobile.api.to.feed;

import org.json.JSONObject;

public class FeedShareLogResponse {
	private String error;
	private String errorDetailed;
	private Shared shared;
	private String warning;
	private boolean success;

	public FeedShareLogResponse() {
	}

	public FeedShareLogResponse(JSONObject json) {
		this.error = json.optString("Error");
		this.errorDetailed = json.optString("ErrorDetailed");
		// optJSONObject returns null when Shared is absent or not an object, and that null is
		// handed to the Shared constructor unchanged.
		this.shared = new Shared(json.optJSONObject("Shared"));
		this.warning = json.optString("Warning");
		// Reads as false when Success is missing, so a reply without the flag counts as a failure
		// and does not throw.
		this.success = json.optBoolean("Success");
	}
	
	public String getError() {
		return error;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	public String getErrorDetailed() {
		return errorDetailed;
	}
	
	public void setErrorDetailed(String errorDetailed) {
		this.errorDetailed = errorDetailed;
	}
	
	public Shared getShared() {
		return shared;
	}
	
	public void setShared(Shared shared) {
		this.shared = shared;
	}
	
	public String getWarning() {
		return warning;
	}
	
	public void setWarning(String warning) {
		this.warning = warning;
	}
	
	public boolean getSuccess() {
		return success;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
