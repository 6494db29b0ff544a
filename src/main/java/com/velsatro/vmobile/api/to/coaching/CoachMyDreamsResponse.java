/*
 * Maps a JSON reply into Videos and Photos lists, a board name and description, id, text and the
 * error and success values. The JSON constructor is the only place that creates the lists, so
 * objects made with the no-argument constructor return null from getVideos and getPhotos until a
 * setter runs. The getters return the stored lists themselves, so edits through them change this
 * response.
 */
package com.velsatro.vmobile.api.to.coaching;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachMyDreamsResponse {
	private ArrayList<Videos> videos;
	private String error;
	private ArrayList<Photos> photos;
	private String id;
	private String boardName;
	private String boardDescription;
	private String text;
	private String errorDetailed;
	private boolean success;

	public CoachMyDreamsResponse() {
		super();
	}

	public CoachMyDreamsResponse(JSONObject json) {
		super();

		this.videos = new ArrayList<>();
		// There are three cases: an array gives one Videos per object element, e.g. [{...}, null,
		// {...}] gives two; a single object gives one; anything else, including a missing key,
		// gives an empty list.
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
		// The same three cases apply to Photos; each kept element builds a Photos whose url is
		// null when its PhotoUrl is absent.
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
		// Board fields are plain strings, "" when their keys are absent, with no check that a name
		// exists.
		this.boardName = json.optString("BoardName");
		this.boardDescription = json.optString("BoardDescription");
		this.text = json.optString("Text");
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

	public String getBoardName() {
		return this.boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getBoardDescription() {
		return this.boardDescription;
	}

	public void setBoardDescription(String boardDescription) {
		this.boardDescription = boardDescription;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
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
