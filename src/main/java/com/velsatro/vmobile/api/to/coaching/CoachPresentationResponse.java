package com.velsatro.vmobile.api.to.coaching;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The coaching start page: its text and presentation videos. The API sets success on a 200
 * reply.
 */
public class CoachPresentationResponse extends To {
	private ArrayList<Videos> videos;
	private String text;
	private String error;
	private boolean success;

	public CoachPresentationResponse(JSONObject json) {
		super();

		this.videos = new ArrayList<>();
		// Videos may be an array or one bare object; entries that are not objects are skipped.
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
		this.text = json.optString("Text");
		this.error = json.optString("Error");
		this.success = json.optBoolean("Success");
	}

	public ArrayList<Videos> getVideos() {
		return this.videos;
	}

	public String getText() {
		return this.text;
	}

	public String getError() {
		return this.error;
	}

	public boolean getSuccess() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
