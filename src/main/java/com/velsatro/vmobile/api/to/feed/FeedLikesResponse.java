/*
 * Parses a JSON reply into error text, a Success flag and a list of Like objects read from Items.
 * Items may be an array, where each object entry is converted, or a single object, which yields a
 * one-element list.
 */
package com.velsatro.vmobile.api.to.feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedLikesResponse {
	private String error;
	private String errorDetailed;
	private boolean success;
	private ArrayList<Like> items;
	
	public FeedLikesResponse() {
	}

	public FeedLikesResponse(JSONObject json) {
		this.error = json.optString("Error");
		this.errorDetailed = json.optString("ErrorDetailed");
		this.success = json.optBoolean("Success");
		
		// The list is created before parsing, so it is empty rather than null when Items is
		// missing or holds no objects.
		items = new ArrayList<Like>();
    JSONArray array = json.optJSONArray("Items");
    
    int length = 0;
    if (array != null)
    {
    	length = array.length();
    	for (int i = 0; i < length; i++) {
    		JSONObject obj_profile = array.optJSONObject(i); 
    		
    		if (obj_profile != null)
    			items.add(new Like(obj_profile));
    	}
    }
    else
    {
    	// This branch runs only when Items is not an array. A missing key or a non-object value
    	// adds nothing.
    	JSONObject obj_profile = json.optJSONObject("Items");
    	if (obj_profile != null) 
    		items.add(new Like(obj_profile));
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
	
	public ArrayList<Like> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<Like> items) {
		this.items = items;
	}
}
