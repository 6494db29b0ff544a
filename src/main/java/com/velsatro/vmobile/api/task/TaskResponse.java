package com.velsatro.vmobile.api.task;

import com.velsatro.vmobile.api.to.To;

/**
 * What a task hands to its callback: the transfer object that the API call returned (null when
 * the call failed).
 */
public class TaskResponse {
	private To to;

	public To getTo() {
		return to;
	}

	public void setTo(To to) {
		this.to = to;
	}
}
