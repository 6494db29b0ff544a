/*
 * Parses a ticket listing response into an error text, a success flag and a list of Tickets. A
 * Tickets array and a single Tickets object are both accepted and land in one list; array items
 * that are not objects are ignored.
 */
package com.velsatro.vmobile.api.to.ia.ticket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IATicketResponse {

	private String error;
	private boolean success;
	private ArrayList<Tickets> tickets;

	/**
	 * Leaves tickets null, so setTickets must be called before the list is read.
	 */
	public IATicketResponse() {}
	public IATicketResponse(JSONObject json) {
		error = json.optString("Error");
		success = json.optBoolean("Success");
		tickets = new ArrayList<Tickets>();
		JSONArray arrayTickets = json.optJSONArray("Tickets");
		if(arrayTickets != null) {
			int ticketsLength = arrayTickets.length();
			for(int i = 0; i < ticketsLength; i++) {
				JSONObject item = arrayTickets.optJSONObject(i);
				if(item != null) {
					tickets.add(new Tickets(item));
				}
			}
		}else {
			JSONObject item = json.optJSONObject("Tickets");
			if(item != null) {
				tickets.add(new Tickets(item));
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
	public ArrayList<Tickets> getTickets() {
		return tickets;
	}
	public void setTickets(ArrayList<Tickets> tickets) {
		this.tickets = tickets;
	}
}
