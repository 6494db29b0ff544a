package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One booking of the user, read from JSON.
 */
public class BookingItems extends To {

	private boolean canBeCancel;
	private String bookingId;
	private String author;
	private String location;
	private MediaType mediaType;
	private String title;
	private ArrayList<TitleDetails> titleDetails;

	public BookingItems() {

	}

	/**
	 * A missing string key is stored as an empty string and a missing CanBeCancel as false.
	 */
	public BookingItems(JSONObject jsonObject) {
		JSONArray array;

		this.canBeCancel = jsonObject.optBoolean("CanBeCancel");
		this.bookingId = jsonObject.optString("BookingId");
		this.author = jsonObject.optString("Author");
		this.location = jsonObject.optString("Location");
		// Always built; the constructor receives null when the key is absent or not an object.
		this.mediaType = new MediaType(jsonObject.optJSONObject("MediaType"));
		this.title = jsonObject.optString("Title");

		// Details may arrive as an array or as a single object, and both fill the same list.
		this.titleDetails = new ArrayList<TitleDetails>();
		array = jsonObject.optJSONArray("Details");
		if (array != null) {
			int len = array.length();

			for (int i = 0; i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					this.titleDetails.add(new TitleDetails(item));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("Details");
			if (item != null) {
				this.titleDetails.add(new TitleDetails(item));
			}
		}
	}

	public boolean getCanBeCancel() {
		return canBeCancel;
	}

	public String getBookingId() {
		return bookingId;
	}

	public String getAuthor() {
		return author;
	}

	public String getLocation() {
		return location;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<TitleDetails> getTitleDetails() {
		return titleDetails;
	}
}
