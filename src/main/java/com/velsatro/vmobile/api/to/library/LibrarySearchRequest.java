/*
 * Carries the inputs of a library search: a keyword, one SearchArgs value, and lists of MediaType
 * and LibraryUnit entries. It can also be rebuilt from a JSON object. The JSON constructor always
 * creates both lists, while the no-argument constructor leaves all four fields null for the
 * setters to fill.
 */
package com.velsatro.vmobile.api.to.library;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibrarySearchRequest extends To {

	private String keyword;
	private SearchArgs searchArg;
	private ArrayList<MediaType> mediaType;
	private ArrayList<LibraryUnit> libraryUnits;
	
	public LibrarySearchRequest() {
		
	}
	
	public LibrarySearchRequest(JSONObject jsonObject) {
		JSONArray array;
		
		this.keyword = jsonObject.optString("Keyword");
		// SearchArgs is constructed even when SearchArg is absent, in which case it receives null
		// from optJSONObject.
		this.searchArg = new SearchArgs(jsonObject.optJSONObject("SearchArg"));
		
		this.mediaType = new ArrayList<MediaType>();
		// The singular key MediaType holds a list here. An array gives one entry per object
		// element, and a single object gives one entry.
		array = jsonObject.optJSONArray("MediaType");
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jSONObjectArray = array.optJSONObject(i);
				if (jSONObjectArray != null) {
					this.mediaType.add(new MediaType(jSONObjectArray));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("MediaType");
			if (item != null) {
				this.mediaType.add(new MediaType(item));
			}
		}
			
		this.libraryUnits = new ArrayList<LibraryUnit>();
		// LibraryUnits follows the same rule, and non-object elements are skipped.
		array = jsonObject.optJSONArray("LibraryUnits");
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jSONObjectArray = array.optJSONObject(i);
				if (jSONObjectArray != null) {
					this.libraryUnits.add(new LibraryUnit(jSONObjectArray));
				}
			}
		} else {
			JSONObject item = jsonObject.optJSONObject("LibraryUnits");
			if (item != null) {
				this.libraryUnits.add(new LibraryUnit(item));
			}
		}
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public SearchArgs getSearchArg() {
		return searchArg;
	}
	
	public void setSearchArg(SearchArgs searchArg) {
		this.searchArg = searchArg;
	}
	
	public ArrayList<MediaType> getMediaType() {
		return mediaType;
	}
	
	public void setMediaType(ArrayList<MediaType> mediaType) {
		this.mediaType = mediaType;
	}
	
	public ArrayList<LibraryUnit> getLibraryUnits() {
		return libraryUnits;
	}
	
	public void setLibraryUnits(ArrayList<LibraryUnit> libraryUnits) {
		this.libraryUnits = libraryUnits;
	}
	
}
