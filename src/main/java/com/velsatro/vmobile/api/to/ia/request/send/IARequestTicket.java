/*
 * Holds a ticket request made of a type id and name, a list of Parameters, a delivery place and a
 * justification text, filled from JSON or through setters. The constructor gathers Parameters from
 * either an array or a single object and skips non-object array elements. Field names start with a
 * capital, so inside the class Parameters names both a field and the element type.
 */
package com.velsatro.vmobile.api.to.ia.request.send;

import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.ia.request.DeliveryPlaces;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IARequestTicket extends To{

	private String TicketTypeId;
	private String TicketTypeName;
	private ArrayList<Parameters> Parameters;
	private DeliveryPlaces DeliveryPlace;
	private String JustificationText;

	public IARequestTicket() {}
	public IARequestTicket(JSONObject json) {
		TicketTypeId = json.optString("TicketTypeId");
		TicketTypeName = json.optString("TicketTypeName");
		// Here new Parameters(...) resolves to the element type while Parameters.add resolves to
		// the field, which Java allows because types and variables live in separate namespaces.
		Parameters = new ArrayList<Parameters>();
		JSONArray arrayParameters = json.optJSONArray("Parameters");
		if(arrayParameters != null) {
			int parametersLength = arrayParameters.length();
			for(int i = 0; i < parametersLength; i++) {
				JSONObject item = arrayParameters.optJSONObject(i);
				if(item != null) {
					Parameters.add(new Parameters(item));
				}
			}
		}else {
			JSONObject item = json.optJSONObject("Parameters");
			if(item != null) {
				Parameters.add(new Parameters(item));
			}
		}
		// optJSONObject gives null when DeliveryPlace is missing or not an object, and that null
		// is passed on to DeliveryPlaces as is.
		DeliveryPlace = new DeliveryPlaces(json.optJSONObject("DeliveryPlace"));
		JustificationText = json.optString("JustificationText");
	}
	
	public String getTicketTypeId() {
		return TicketTypeId;
	}
	public void setTicketTypeId(String ticketTypeId) {
		TicketTypeId = ticketTypeId;
	}
	public ArrayList<Parameters> getParameters() {
		return Parameters;
	}
	public void setParameters(ArrayList<Parameters> parameters) {
		Parameters = parameters;
	}
	public DeliveryPlaces getDeliveryPlace() {
		return DeliveryPlace;
	}
	public void setDeliveryPlace(DeliveryPlaces deliveryPlace) {
		DeliveryPlace = deliveryPlace;
	}
	public String getJustificationText() {
		return JustificationText;
	}
	public void setJustificationText(String justificationText) {
		JustificationText = justificationText;
	}

	public String getTicketTypeName() {
		return TicketTypeName;
	}

	public void setTicketTypeName(String ticketTypeName) {
		TicketTypeName = ticketTypeName;
	}
}
