/*
 * Reads a JSON reply holding a Videos list, a Photos list, id, text, secondary text and the error
 * and success values. Both lists go through the same steps: take the array's object elements in
 * order, or wrap a single object, or leave the list empty. Each Photos entry then reads its own
 * keys, so a photo's own Success and Error are separate from this reply's.
 */
package com.velsatro.vmobile.api.to.coaching;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachMyChallengesResponse {
	private ArrayList<Videos> videos;
	private String error;
	private ArrayList<Photos> photos;
	private String id;
	private String text;
	private String secondaryText;
	private String errorDetailed;
	private boolean success;

	/**
	 * Leaves both lists null, unlike the JSON constructor, which always creates them, even when
	 * empty.
	 */
	public CoachMyChallengesResponse() {
		super();
	}

	public CoachMyChallengesResponse(JSONObject json) {
		super();

		this.videos = new ArrayList<>();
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

		this.photos = new ArrayList<>();
		// Parsed after error and before id; the order has no effect, since each key is read
		// independently from the same object.
		JSONArray arrayPhotos = json.optJSONArray("Photos");
		if (arrayPhotos != null) {
			int photosLength = arrayPhotos.length();
			for (int i = 0; i < photosLength; i++) {
				JSONObject item = arrayPhotos.optJSONObject(i);
				if (item != null) {
					this.photos.add(new Photos(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("Photos");
			if (item != null) {
				this.photos.add(new Photos(item));
			}
		}
		this.id = json.optString("Id");
		this.text = json.optString("Text");
		this.secondaryText = json.optString("SecondaryText");
		this.errorDetailed = json.optString("ErrorDetailed");
		// False when Success is missing or cannot be read as a boolean, because optBoolean falls
		// back to false.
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

	public ArrayList<Photos> getPhotos() {
		return this.photos;
	}

	public void setPhotos(ArrayList<Photos> photos) {
		this.photos = photos;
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
