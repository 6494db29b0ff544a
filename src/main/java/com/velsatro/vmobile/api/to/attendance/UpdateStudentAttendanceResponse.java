package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

/**
 * Result of sending an UpdateStudentAttendanceRequest: Success, or the Error text to show.
 */
public class UpdateStudentAttendanceResponse extends To {

	private boolean Success;
	private String Error;

	public boolean isSuccess() {
		return Success;
	}

	public String getError() {
		return Error;
	}
}
