package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

/**
 * Answer of the sign-in: success flag, the session token, an optional new user id that replaces
 * the typed login, and the error text shown on failure.
 */
public class AuthenticateResponse extends To {

	private boolean Success;
	private String Error;
	private String Token;
	private String NewUserId;

	public boolean isSuccess() {
		return Success;
	}

	public void setSuccess(boolean success) {
		Success = success;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		Error = error;
	}

	public String getToken() {
		return Token;
	}

	public String getNewUserId() {
		return NewUserId;
	}
}
