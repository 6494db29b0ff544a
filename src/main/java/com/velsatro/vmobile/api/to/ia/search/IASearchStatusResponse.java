/*
 * Parses a status search response into an error text, a success flag and a list of Status entries.
 * Status may be sent as an array or as one object; both fill the same list, array elements that
 * are not objects are dropped, and a missing Success key leaves success false.
 */
package com.velsatro.vmobile.api.to.ia.search;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IASearchStatusResponse {

	private String error;
	private boolean success;
	private ArrayList<Status> status;

	public IASearchStatusResponse() {}
	public IASearchStatusResponse(JSONObject json) {
		error = json.optString("Error");
		success = json.optBoolean("Success");
		// The JSON constructor always creates this list, so it is never null afterwards.
		status = new ArrayList<Status>();
		JSONArray arrayStatus = json.optJSONArray("Status");
		if(arrayStatus != null) {
			int statusLength = arrayStatus.length();
			for(int i = 0; i < statusLength; i++) {
				JSONObject item = arrayStatus.optJSONObject(i);
				if(item != null) {
					status.add(new Status(item));
				}
			}
		}else {
			JSONObject item = json.optJSONObject("Status");
			if(item != null) {
				status.add(new Status(item));
			}
		}
	}
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public boolean getSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public ArrayList<Status> getStatus() {
		return status;
	}
	public void setStatus(ArrayList<Status> status) {
		this.status = status;
	}
}
