package com.velsatro.vmobile.api.to;

import com.google.gson.Gson;

/**
 * Base of the transfer objects: read from the backend's JSON with Gson, and written back as JSON
 * by toString, so a TO can travel as a string (task params, fragment arguments, preferences).
 */
public class To {

	/** A value the app attaches to a TO on the device; not part of its JSON. */
	private transient Object tag;

	public static <T> T createByJson(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
