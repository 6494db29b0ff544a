/*
 * Builds the same shape as the allies reply without the allies list: Videos from the Videos key
 * plus id, text, secondary text and the error and success values, all filled only by the JSON
 * constructor.
 */
package com.velsatro.vmobile.api.to.coaching;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachMyArrangesResponse {
	private ArrayList<Videos> videos;
	private String error;
	private String id;
	private String text;
	private String secondaryText;
	private String errorDetailed;
	private boolean success;

	/**
	 * Leaves videos null and every other field at its default, so code using this constructor must
	 * set the list before reading it.
	 */
	public CoachMyArrangesResponse() {
		super();
	}

	public CoachMyArrangesResponse(JSONObject json) {
		super();

		this.videos = new ArrayList<>();
		// An array of three objects yields three Videos in order; elements that are not objects
		// are skipped without error, and a lone object under the key is wrapped as one item.
		JSONArray arrayVideos = json.optJSONArray("Videos");
		if (arrayVideos != null) {
			int videosLength = arrayVideos.length();
			for (int i = 0; i < videosLength; i++) {
				JSONObject item = arrayVideos.optJSONObject(i);
				if (item != null) {
					this.videos.add(new Videos(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("Videos");
			if (item != null) {
				this.videos.add(new Videos(item));
			}
		}
		this.error = json.optString("Error");
		this.id = json.optString("Id");
		this.text = json.optString("Text");
		this.secondaryText = json.optString("SecondaryText");
		this.errorDetailed = json.optString("ErrorDetailed");
		this.success = json.optBoolean("Success");
	}

	public ArrayList<Videos> getVideos() {
		return this.videos;
	}

	public void setVideos(ArrayList<Videos> videos) {
		this.videos = videos;
	}

	public String getError() {
		return this.error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSecondaryText() {
		return this.secondaryText;
	}

	public void setSecondaryText(String secondaryText) {
		this.secondaryText = secondaryText;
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
}
