/*
 * Parses a response describing the copies of a title: an error message and its detailed form, a
 * success flag, a header text for the total copies available, a list of TitleDetails and a list of
 * CopyItems. Both lists are read with the same array-or-single-object rule and are non-null after
 * the JSON constructor. The no-argument constructor leaves both lists null.
 */
package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryCopiesResponse {
	
	private String totalCopiesAvailableHeaderDescription;
	private String error;
	private ArrayList<TitleDetails> titleDetails;
	private boolean success;
	private String errorDetailed;
	private ArrayList<CopyItems> copyItems;
	
	public LibraryCopiesResponse() {
		
	}
	
	public LibraryCopiesResponse(JSONObject jsonObject) {
		JSONArray array;
		
		this.error = jsonObject.optString("Error");
		// An array gives one entry per object element and a lone object gives one entry. A missing
		// key or any other kind of value leaves the list empty.
		this.titleDetails = new ArrayList<TitleDetails>();
		array = jsonObject.optJSONArray("TitleDetails");
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jSONObjectArray = array.optJSONObject(i);
				if (jSONObjectArray != null) {
					this.titleDetails.add(new TitleDetails(jSONObjectArray));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("TitleDetails");
			if (item != null) {
				this.titleDetails.add(new TitleDetails(item));
			}
		}
		this.success = jsonObject.optBoolean("Success");
		this.errorDetailed = jsonObject.optString("ErrorDetailed");
		// Stored through its setter, which only assigns the field. A missing key gives an empty
		// string.
		this.setTotalCopiesAvailableHeaderDescription(jsonObject.optString("TotalCopiesAvailableHeaderDescription"));
		
		this.copyItems = new ArrayList<CopyItems>();
		// Each Items element becomes a CopyItems, whose own constructor reads the per-copy
		// MediaType, LibraryUnit and counts.
		array = jsonObject.optJSONArray("Items");
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jSONObjectArray = array.optJSONObject(i);
				if (jSONObjectArray != null) {
					this.copyItems.add(new CopyItems(jSONObjectArray));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("Items");
			if (item != null) {
				this.copyItems.add(new CopyItems(item));
			}
		}
	}
	
	public String getError() {
		return error;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	public ArrayList<TitleDetails> getTitleDetails() {
		return titleDetails;
	}
	
	public void setTitleDetails(ArrayList<TitleDetails> titleDetails) {
		this.titleDetails = titleDetails;
	}
	
	public boolean getSuccess() {
		return success;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public String getErrorDetailed() {
		return errorDetailed;
	}
	
	public void setErrorDetailed(String errorDetailed) {
		this.errorDetailed = errorDetailed;
	}
	
	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<CopyItems> getCopyItems() {
		return copyItems;
	}
	
	public void setCopyItems(ArrayList<CopyItems> copyItems) {
		this.copyItems = copyItems;
	}

	public String getTotalCopiesAvailableHeaderDescription() {
		return totalCopiesAvailableHeaderDescription;
	}

	public void setTotalCopiesAvailableHeaderDescription(String totalCopiesAvailableHeaderDescription) {
		this.totalCopiesAvailableHeaderDescription = totalCopiesAvailableHeaderDescription;
	}
}
