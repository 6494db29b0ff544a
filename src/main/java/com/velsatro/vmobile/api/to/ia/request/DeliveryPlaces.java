package com.velsatro.vmobile.api.to.ia.request;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * A place where the requested item can be delivered. It also travels inside the ticket posted to
 * tk/create, so the fields carry the backend's key names.
 */
public class DeliveryPlaces extends To {
	private String Id;
	private String Name;

	public DeliveryPlaces() {
	}

	/**
	 * IARequestTicket passes null when the ticket has no DeliveryPlace object; the place is then
	 * left empty.
	 */
	public DeliveryPlaces(JSONObject json) {
		if (json != null) {
			this.Id = json.optString("Id");
			this.Name = json.optString("Name");
		}
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
