/*
 * Parses a response that carries an error message and its detailed form, a success flag, and three
 * lists of SearchArgs, LibraryUnit and MediaType entries. Each list key may hold an array or a
 * single object. After the JSON constructor each list is non-null, and it is empty when its key is
 * missing. Unlike the other library responses, absent or JSON-null error fields become Java null
 * here rather than empty strings.
 */
package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryArgsResponse {

	private String error;
	private String errorDetailed;
	private boolean success;
	private ArrayList<SearchArgs> searchArgs;
	private ArrayList<LibraryUnit> libraryUnits;
	private ArrayList<MediaType> mediaTypes;
			
	public LibraryArgsResponse() {
		
	}
	
	public LibraryArgsResponse(JSONObject jsonObject) {
		JSONArray array;
		
		// isNull covers both a missing key and an explicit null. In both cases the field is null,
		// so a null test tells the caller that no error text was sent.
		this.error = jsonObject.isNull("Error") ? null : jsonObject.optString("Error");
		this.errorDetailed = jsonObject.isNull("ErrorDetailed") ? null : jsonObject.optString("ErrorDetailed");
		// A missing or null Success reads as false, which matches optBoolean's own default.
		this.success = jsonObject.isNull("Success") ? false : jsonObject.optBoolean("Success");

		this.searchArgs = new ArrayList<SearchArgs>();
		// The same array-or-single-object pattern repeats for all three lists. Array elements that
		// are not objects are dropped, and a lone object gives a one-entry list.
		array = jsonObject.optJSONArray("SearchArgs");
		if (array != null) {
			int len = array.length();

			for (int i = 0; i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					this.searchArgs.add(new SearchArgs(item));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("SearchArgs");
			if (item != null) {
				this.searchArgs.add(new SearchArgs(item));
			}
		}
			
		this.libraryUnits = new ArrayList<LibraryUnit>();
		array = jsonObject.optJSONArray("LibraryUnits");
		if (array != null) {
			int len = array.length();

			for (int i = 0; i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					this.libraryUnits.add(new LibraryUnit(item));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("LibraryUnits");
			if (item != null) {
				this.libraryUnits.add(new LibraryUnit(item));
			}
		}
		
		this.mediaTypes = new ArrayList<MediaType>();
		array = jsonObject.optJSONArray("MediaTypes");
		if (array != null) {
			int len = array.length();

			for (int i = 0; i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					this.mediaTypes.add(new MediaType(item));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("MediaTypes");
			if (item != null) {
				this.mediaTypes.add(new MediaType(item));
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
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<SearchArgs> getSearchArgs() {
		return searchArgs;
	}
	
	public void setSearchArgs(ArrayList<SearchArgs> searchArgs) {
		this.searchArgs = searchArgs;
	}
	
	public ArrayList<LibraryUnit> getLibraryUnits() {
		return libraryUnits;
	}
	
	public void setLibraryUnits(ArrayList<LibraryUnit> libraryUnits) {
		this.libraryUnits = libraryUnits;
	}
	
	public ArrayList<MediaType> getMediaTypes() {
		return mediaTypes;
	}
	
	public void setMediaTypes(ArrayList<MediaType> mediaTypes) {
		this.mediaTypes = mediaTypes;
	}
}
