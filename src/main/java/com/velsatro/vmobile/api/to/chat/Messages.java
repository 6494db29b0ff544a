package com.velsatro.vmobile.api.to.chat;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One chat message, read from the server or from the local ChatMessage table. Local messages not
 * yet accepted by the server have negative ids. A null sentOn marks a message whose send failed.
 */
public class Messages extends To {
	private int id;
	private int roomId;
	private String message;
	private String type;
	private String name;
	private String createdOn;
	private String createdBy;
	private String sentOn;

	public Messages() {
		super();
	}

	public Messages(JSONObject json) {
		super();

		this.id = json.optInt("Id");
		this.roomId = json.optInt("RoomId");
		this.message = json.optString("Message");
		this.type = json.optString("Type");
		this.name = json.optString("Name");
		this.createdOn = json.optString("CreatedOn");
		this.createdBy = json.optString("CreatedBy");
		// Kept null when the server sends none, since null means "not sent".
		this.sentOn = json.isNull("SentOn") ? null : json.optString("SentOn");
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRoomId() {
		return this.roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getSentOn() {
		return this.sentOn;
	}

	public void setSentOn(String sentOn) {
		this.sentOn = sentOn;
	}
}
