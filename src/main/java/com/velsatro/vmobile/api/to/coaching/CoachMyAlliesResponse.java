/*
 * Converts a JSON reply into a list of Videos, a list of AlliesItems, three text fields and the
 * success and error values. Both lists are filled the same way: an array contributes its object
 * elements in order, a single object becomes a one-element list, and anything else leaves the list
 * empty. The getters return the instance's own lists, so changing them changes the response.
 */
package com.velsatro.vmobile.api.to.coaching;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachMyAlliesResponse {
	private ArrayList<Videos> videos;
	private String error;
	private String id;
	private String text;
	private ArrayList<AlliesItems> alliesItems;
	private String secondaryText;
	private String errorDetailed;
	private boolean success;

	public CoachMyAlliesResponse() {
		super();
	}

	public CoachMyAlliesResponse(JSONObject json) {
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
			// Reached when Videos is absent or not an array; a non-object value there is dropped
			// too, e.g. "Videos": "x" gives an empty list.
			JSONObject item = json.optJSONObject("Videos");
			if (item != null) {
				this.videos.add(new Videos(item));
			}
		}
		this.error = json.optString("Error");
		this.id = json.optString("Id");
		this.text = json.optString("Text");

		this.alliesItems = new ArrayList<>();
		// The allies come from the Items key, not from a key named after the field, so renaming
		// either side breaks the mapping.
		JSONArray arrayAlliesItems = json.optJSONArray("Items");
		if (arrayAlliesItems != null) {
			int alliesItemsLength = arrayAlliesItems.length();
			for (int i = 0; i < alliesItemsLength; i++) {
				JSONObject item = arrayAlliesItems.optJSONObject(i);
				if (item != null) {
					this.alliesItems.add(new AlliesItems(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("Items");
			if (item != null) {
				this.alliesItems.add(new AlliesItems(item));
			}
		}
		this.secondaryText = json.optString("SecondaryText");
		this.errorDetailed = json.optString("ErrorDetailed");
		// optBoolean gives false when Success is missing, so a reply that leaves the key out reads
		// as a failure.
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

	public ArrayList<AlliesItems> getAlliesItems() {
		return this.alliesItems;
	}

	public void setAlliesItems(ArrayList<AlliesItems> alliesItems) {
		this.alliesItems = alliesItems;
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
