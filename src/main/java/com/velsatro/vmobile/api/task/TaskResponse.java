package com.velsatro.vmobile.api.task;

/**
 * What a task hands to its callback: the response object that the API call returned (null when
 * the call failed).
 */
public class TaskResponse {
	private Object to;

	public Object getTo() {
		return to;
	}

	public void setTo(Object to) {
		this.to = to;
	}
}
