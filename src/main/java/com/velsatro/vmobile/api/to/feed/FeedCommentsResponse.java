package com.velsatro.vmobile.api.to.feed;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of comments on a feed entry. Missing keys give false and an empty list.
 */
public class FeedCommentsResponse extends To {
	private boolean success;
	private ArrayList<Comment> items;

	public FeedCommentsResponse(JSONObject json) {
		this.success = json.optBoolean("Success");

		this.items = new ArrayList<Comment>();
		// Items may arrive as an array or as one object; array entries that are not objects are
		// skipped.
		JSONArray array = json.optJSONArray("Items");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null)
					this.items.add(new Comment(item));
			}
		} else {
			JSONObject item = json.optJSONObject("Items");
			if (item != null)
				this.items.add(new Comment(item));
		}
	}

	public boolean getSuccess() {
		return success;
	}

	public ArrayList<Comment> getItems() {
		return items;
	}
}
