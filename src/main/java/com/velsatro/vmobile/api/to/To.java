package com.velsatro.vmobile.api.to;

import com.google.gson.Gson;

/**
 * Base of the transfer objects: read from the backend's JSON with Gson, and written back as JSON
 * by toString, so a TO can travel as a string (task params, fragment arguments, preferences).
 */
public class To {

	public static <T> T createByJson(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
