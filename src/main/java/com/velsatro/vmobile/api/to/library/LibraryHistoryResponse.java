/*
 * Parses a loan history response into an error message, its detailed form, a success flag and a
 * list of HistoryItems built from the Items key. Missing error keys become empty strings, not
 * null, and a missing Success reads as false.
 */
package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryHistoryResponse {

	private String error;
	private String errorDetailed;
	private boolean success;
	private ArrayList<HistoryItems> historyItems;
	
	public LibraryHistoryResponse() {
		
	}
	
	public LibraryHistoryResponse(JSONObject jsonObject) {
		JSONArray array;
		
		this.error = jsonObject.optString("Error");
		this.errorDetailed = jsonObject.optString("ErrorDetailed");
		this.success = jsonObject.optBoolean("Success");
		
		// Items may arrive as an array or as one object. The list always exists after this point,
		// and non-object array elements are left out.
		this.historyItems = new ArrayList<HistoryItems>();
		array = jsonObject.optJSONArray("Items");
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jSONObjectArray = array.optJSONObject(i);
				if (jSONObjectArray != null) {
					this.historyItems.add(new HistoryItems(jSONObjectArray));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("Items");
			if (item != null) {
				this.historyItems.add(new HistoryItems(item));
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
	public ArrayList<HistoryItems> getHistoryItems() {
		return historyItems;
	}
	
	public void setHistoryItems(ArrayList<HistoryItems> historyItems) {
		this.historyItems = historyItems;
	}
	
}
