/*
 * Parses a JSON reply into a success flag, error strings, an open-room flag and a list of
 * Messages; only the JSON constructor builds the list, and getMessages hands back that same list
 * rather than a copy.
 */
package com.velsatro.vmobile.api.to.chat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageResponse {
	private String error;
	private String errorDetailed;
	private boolean success;
	private boolean isOpenRoom;
	private ArrayList<Messages> messages;

	public MessageResponse() {
		super();
	}

	public MessageResponse(JSONObject json) {
		super();

		this.error = json.optString("Error");
		this.errorDetailed = json.optString("ErrorDetailed");
		this.success = json.optBoolean("Success");
		// optBoolean yields false when IsOpenRoom is absent, so a reply without it reads as a
		// closed room.
		this.isOpenRoom = json.optBoolean("IsOpenRoom");

		this.messages = new ArrayList<>();
		// An array keeps each object element in order and skips the rest, e.g. [{..}, 3, {..}]
		// gives two messages; a single object under the key becomes a one-element list.
		JSONArray arrayMessages = json.optJSONArray("Messages");
		if (arrayMessages != null) {
			int messagesLength = arrayMessages.length();
			for (int i = 0; i < messagesLength; i++) {
				JSONObject item = arrayMessages.optJSONObject(i);
				if (item != null) {
					this.messages.add(new Messages(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("Messages");
			if (item != null) {
				this.messages.add(new Messages(item));
			}
		}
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

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<Messages> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<Messages> messages) {
		this.messages = messages;
	}

	public boolean isOpenRoom() {
		return isOpenRoom;
	}

	public void setOpenRoom(boolean openRoom) {
		isOpenRoom = openRoom;
	}
}
