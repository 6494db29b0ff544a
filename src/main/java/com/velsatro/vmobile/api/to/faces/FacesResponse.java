/*
 * Builds a response from a JSON reply. Error, ErrorDetailed and Success are copied directly. Items
 * becomes a list of Face objects whether it arrives as an array, as a single object or not at all.
 */
package com.velsatro.vmobile.api.to.faces;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacesResponse {
  	  private String error;
	  private String errorDetailed;
	  private boolean success;
	  private ArrayList<Face> items;
	
	public FacesResponse(){
	}
	
	 public FacesResponse(JSONObject json) {
	    	
	    	error = json.optString("Error");
	    errorDetailed = json.optString("ErrorDetailed");
	    success = json.optBoolean("Success");
	    
	    // After this constructor the list is never null: with no usable Items it is simply empty.
	    items = new ArrayList<Face>();
	    JSONArray array = json.optJSONArray("Items");
	    
	    int length = 0;
	    if (array != null)
	    {
	    	length = array.length();
	    	for (int i = 0; i < length; i++) {
	    		JSONObject obj_face = array.optJSONObject(i); 
	    		
	    		// Array entries that are not JSON objects, such as numbers or nulls, are skipped
	    		// instead of failing the parse.
	    		if (obj_face != null)
	    			items.add(new Face(obj_face));
	    	}
	    }
	    else
	    {
	    	// A lone object under Items becomes a one-element list.
	    	JSONObject obj_profile = json.optJSONObject("Items");
	    	if (obj_profile != null) 
	    		items.add(new Face(obj_profile));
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
	
	public ArrayList<Face> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<Face> items) {
		this.items = items;
	}
  
}
