package com.velsatro.vmobile.api.to.auth;

import com.velsatro.vmobile.api.to.To;

/**
 * Who is signed in: login, password, person type ("2" student, "3" teacher), the session token the
 * backend issued and the time of the last sign-in.
 */
public class UserCredentials extends To {

	private String login;
	private String password;
	private String personType;
	private String token;
	private long lastAccess;

	public UserCredentials() {
	}

	public UserCredentials(String login, String password, String personType) {
		this.login = login;
		this.password = password;
		this.personType = personType;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public String getPersonType() {
		return personType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setLastAccess(long lastAccess) {
		this.lastAccess = lastAccess;
	}
}
