package com.velsatro.vmobile.api.to.ia.request.send;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One filled-in field of a ticket sent to tk/create. The fields carry the backend's key names
 * because the ticket is posted as its Gson JSON.
 */
public class Parameters extends To {

	private String Id;
	private String Name;
	private String Value;
	private double Type;

	public Parameters() {}
	public Parameters(JSONObject json) {
		// Missing text keys give "", a missing Type gives NaN.
		Id = json.optString("Id");
		Name = json.optString("Name");
		Value = json.optString("Value");
		Type = json.optDouble("Type");
	}
	public void setId(String id) {
		Id = id;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setValue(String value) {
		Value = value;
	}
	public void setType(double type) {
		Type = type;
	}
}
