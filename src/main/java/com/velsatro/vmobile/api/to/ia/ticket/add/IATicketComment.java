/*
 * Holds a comment's text and the id of the ticket it belongs to, and can be filled from a JSON
 * object.
 */
package com.velsatro.vmobile.api.to.ia.ticket.add;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class IATicketComment extends To {

	private String Text;
	private String TicketId;

	public IATicketComment() {
		super();
	}

	/**
	 * optString returns an empty string for a missing key, so neither field is null after this
	 * constructor.
	 */
	public IATicketComment(JSONObject jsonObject) {
		Text = jsonObject.optString("Text");
		TicketId = jsonObject.optString("TicketId");
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public String getTicketId() {
		return TicketId;
	}

	public void setTicketId(String ticketId) {
		TicketId = ticketId;
	}

}
