package com.velsatro.vmobile.api.to.coaching;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * Plain outcome of a coaching change (save, delete, schedule): Success, or the Error to show.
 */
public class CoachingResponse extends To {
	private String error;
	private boolean success;

	public CoachingResponse(JSONObject json) {
		super();

		this.error = json.optString("Error");
		this.success = json.optBoolean("Success");
	}

	public String getError() {
		return this.error;
	}

	public boolean getSuccess() {
		return this.success;
	}
}
