package com.velsatro.vmobile.api.to.chat;

import com.velsatro.vmobile.api.to.To;

/**
 * Body of a message sent to a room; toString gives the JSON that is sent.
 */
public class NewMessage extends To {
	private int roomId;
	private String type;
	private String data;

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setData(String data) {
		this.data = data;
	}
}
