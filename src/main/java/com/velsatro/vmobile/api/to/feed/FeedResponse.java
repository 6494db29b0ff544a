/*
 * Parses a JSON reply holding a Feeds list plus Error, ErrorDetailed and Success. The Feeds value
 * is read as an array of objects, or as one object giving a single entry, and each becomes a Feeds
 * item. The scalar fields do not depend on the list, so reading them after the loop changes
 * nothing.
 */
package com.velsatro.vmobile.api.to.feed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedResponse {
	private String error;
	private ArrayList<Feeds> feeds;
	private boolean success;
	private String errorDetailed;
	
	public FeedResponse() {
	}

	public FeedResponse(JSONObject json) {
		this.error = json.optString("Error");
		
		// The list starts empty, so a reply without Feeds yields an empty list rather than null.
		this.feeds = new ArrayList<Feeds>();
    JSONArray array = json.optJSONArray("Feeds");
    
    int length = 0;
    if (array != null)
    {
    	length = array.length();
    	for (int i = 0; i < length; i++) {
    		JSONObject obj_profile = array.optJSONObject(i); 
    		
    		if (obj_profile != null)
    			this.feeds.add(new Feeds(obj_profile));
    	}
    }
    else
    {
    	JSONObject obj_profile = json.optJSONObject("Feeds");
    	if (obj_profile != null) 
    		this.feeds.add(new Feeds(obj_profile));
    }
    
      
    // A missing Success key reads as false.
    this.success = json.optBoolean("Success");
    this.errorDetailed = json.optString("ErrorDetailed");

    
	}
	
	public String getError() {
		return error;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	public ArrayList<Feeds> getFeeds() {
		return feeds;
	}
	
	public void setFeeds(ArrayList<Feeds> feeds) {
		this.feeds = feeds;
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
	
	
	
	
	
}
