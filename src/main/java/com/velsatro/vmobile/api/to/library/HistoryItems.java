package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One past search of the user. Its id reruns the search; the keyword describes it.
 */
public class HistoryItems extends To {

	private String id;
	private String keyword;

	public HistoryItems() {

	}

	/**
	 * Missing keys become empty strings.
	 */
	public HistoryItems(JSONObject jsonObject) {
		this.id = jsonObject.optString("Id");
		this.keyword = jsonObject.optString("Keyword");
	}

	public String getId() {
		return id;
	}

	public String getKeyword() {
		return keyword;
	}
}
