/*
 * Parses a booking response into an error message, its detailed form, a success flag and a list of
 * BookingItems read from the Items key. Missing error keys become empty strings, not null, and a
 * missing Success becomes false.
 */
package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryBookingResponse extends BaseResponse {

	private String error;
	private String errorDetailed;
	private boolean success;
	private ArrayList<BookingItems> bookingItems;
	
	public LibraryBookingResponse() {
		
	}
	
	public LibraryBookingResponse(JSONObject jsonObject) {
		JSONArray array;
		
		this.error = jsonObject.optString("Error");
		this.errorDetailed = jsonObject.optString("ErrorDetailed");
		this.success = jsonObject.optBoolean("Success");
		
		// Items may be an array or a single object. Either way the list is non-null afterwards,
		// and array elements that are not objects are skipped.
		this.bookingItems = new ArrayList<BookingItems>();
		array = jsonObject.optJSONArray("Items");
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jSONObjectArray = array.optJSONObject(i);
				if (jSONObjectArray != null) {
					this.bookingItems.add(new BookingItems(jSONObjectArray));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("Items");
			if (item != null) {
				this.bookingItems.add(new BookingItems(item));
			}
		}
	}
	
	public String getError() {
		return error;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	public String getErrorDetailed() {
		return errorDetailed;
	}
	
	public void setErrorDetailed(String errorDetailed) {
		this.errorDetailed = errorDetailed;
	}
	
	public boolean getSuccess() {
		return success;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	/**
	 * Returns the internal list, so edits the caller makes to it change this response.
	 */
	public ArrayList<BookingItems> getBookingItems() {
		return bookingItems;
	}
	
	public void setBookingItems(ArrayList<BookingItems> bookingItems) {
		this.bookingItems = bookingItems;
	}
		
}
