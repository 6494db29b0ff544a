/*
 * Wraps a response carrying an error text, a success flag and a list of Fields parsed from JSON.
 * The constructor turns a Fields array, or a lone Fields object, into the same list; non-object
 * elements are skipped, and an absent Success key reads as false.
 */
package com.velsatro.vmobile.api.to.ia.request.params;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAParamResponse {

	private String error;
	private boolean success;
	/**
	 * getFields hands back this same instance, so callers editing the list change this response.
	 */
	private ArrayList<Fields> fields;

	public IAParamResponse() {}
	public IAParamResponse(JSONObject json) {
		error = json.optString("Error");
		success = json.optBoolean("Success");
		fields = new ArrayList<Fields>();
		JSONArray arrayFields = json.optJSONArray("Fields");
		if(arrayFields != null) {
			int fieldsLength = arrayFields.length();
			for(int i = 0; i < fieldsLength; i++) {
				JSONObject item = arrayFields.optJSONObject(i);
				if(item != null) {
					fields.add(new Fields(item));
				}
			}
		}else {
			JSONObject item = json.optJSONObject("Fields");
			if(item != null) {
				fields.add(new Fields(item));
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
	public ArrayList<Fields> getFields() {
		return fields;
	}
	public void setFields(ArrayList<Fields> fields) {
		this.fields = fields;
	}
}
