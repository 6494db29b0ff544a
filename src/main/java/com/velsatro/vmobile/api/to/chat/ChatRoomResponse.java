/*
 * Turns a JSON reply into a success flag, two error strings and a list of Rooms, all built once in
 * the JSON constructor; the no-argument constructor leaves every field unset, so getRooms returns
 * null until setRooms is called.
 */
package com.velsatro.vmobile.api.to.chat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomResponse {
	private String error;
	private String errorDetailed;
	private boolean success;
	private ArrayList<Rooms> rooms;

	public ChatRoomResponse() {
		super();
	}

	public ChatRoomResponse(JSONObject json) {
		super();

		this.error = json.optString("Error");
		this.errorDetailed = json.optString("ErrorDetailed");
		this.success = json.optBoolean("Success");

		this.rooms = new ArrayList<>();
		// optJSONArray gives null both when the key is missing and when it holds a single object,
		// so the else branch wraps a lone object into a one-element list; when there is neither,
		// the list stays empty.
		JSONArray arrayRooms = json.optJSONArray("Rooms");
		if (arrayRooms != null) {
			int roomsLength = arrayRooms.length();
			for (int i = 0; i < roomsLength; i++) {
				JSONObject item = arrayRooms.optJSONObject(i);
				if (item != null) {
					this.rooms.add(new Rooms(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("Rooms");
			if (item != null) {
				this.rooms.add(new Rooms(item));
			}
		}
	}

	public String getError() {
		return this.error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getErrorDetailed() {
		return this.errorDetailed;
	}

	public void setErrorDetailed(String errorDetailed) {
		this.errorDetailed = errorDetailed;
	}

	public boolean getSuccess() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<Rooms> getRooms() {
		return this.rooms;
	}

	public void setRooms(ArrayList<Rooms> rooms) {
		this.rooms = rooms;
	}
}
