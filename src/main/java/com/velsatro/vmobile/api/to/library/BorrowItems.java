/*
 * Maps one borrowed library item from a JSON object into plain fields, nested MediaType and
 * LibraryUnit objects, and a list of TitleDetails. Only the JSON constructor reads input. The
 * no-argument constructor leaves every field at its Java default, so the list is null until it is
 * set. A missing string key becomes an empty string and a missing boolean becomes false.
 */
package com.velsatro.vmobile.api.to.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BorrowItems {

	private boolean canBeRenewed;
	private String loanType;
	private String author;
	private String iSBN;
	private String id;
	private String location;
	private MediaType mediaType;
	private LibraryUnit libraryUnit;
	private String expectedDateReturn;
	private String title;
	private String volume;
	private String loandId;
	private String loanDate;
	/**
	 * Filled from the Details key, which may hold either an array or a single object.
	 */
	private ArrayList<TitleDetails> titleDetails;
	
	public BorrowItems() {
		
	}
	
	public BorrowItems(JSONObject jsonObject) {
		JSONArray array;
		
		this.canBeRenewed = jsonObject.optBoolean("CanBeRenewed");
		this.loanType = jsonObject.optString("LoanType");
		this.author = jsonObject.optString("Author");
		this.iSBN = jsonObject.optString("ISBN");
		this.id = jsonObject.optString("Id");
		this.location = jsonObject.optString("Location");
		// optJSONObject yields null when MediaType is missing or is not an object, and that null
		// goes straight to the constructor. LibraryUnit on the next line is built the same way.
		this.mediaType = new MediaType(jsonObject.optJSONObject("MediaType"));
		this.libraryUnit = new LibraryUnit(jsonObject.optJSONObject("LibraryUnit"));
		this.expectedDateReturn = jsonObject.optString("ExpectedDateReturn");
		this.title = jsonObject.optString("Title");
		this.volume = jsonObject.optString("Volume");
		this.loandId = jsonObject.optString("LoandId");
		this.loanDate = jsonObject.optString("LoanDate");

		// The list is created before Details is read, so it is never null after this constructor,
		// even when Details is absent.
		this.titleDetails = new ArrayList<TitleDetails>();
		array = jsonObject.optJSONArray("Details");
		if (array != null) {
			int len = array.length();

			for (int i = 0; i < len; i++) {
				// Array elements that are not objects give null here and are skipped, so [{...},
				// 5, {...}] yields two entries.
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					this.titleDetails.add(new TitleDetails(item));
				}
			}
		} else {
			// Reached when Details is absent or is not an array. A single object becomes a
			// one-element list; anything else leaves the list empty.
			JSONObject item = jsonObject.optJSONObject("Details");
			if (item != null) {
				this.titleDetails.add(new TitleDetails(item));
			}
		}
	}
	
	public boolean getCanBeRenewed() {
		return canBeRenewed;
	}
	
	public void setCanBeRenewed(boolean canBeRenewed) {
		this.canBeRenewed = canBeRenewed;
	}
	
	public String getLoanType() {
		return loanType;
	}
	
	public void setLoanType(String loanType) {
		this.loanType = loanType;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getISBN() {
		return iSBN;
	}
	
	public void setISBN(String iSBN) {
		this.iSBN = iSBN;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public MediaType getMediaType() {
		return mediaType;
	}
	
	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}
	
	public LibraryUnit getLibraryUnit() {
		return libraryUnit;
	}
	
	public void setLibraryUnit(LibraryUnit libraryUnit) {
		this.libraryUnit = libraryUnit;
	}
	
	public String getExpectedDateReturn() {
		return expectedDateReturn;
	}
	
	public void setExpectedDateReturn(String expectedDateReturn) {
		this.expectedDateReturn = expectedDateReturn;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getVolume() {
		return volume;
	}
	
	public void setVolume(String volume) {
		this.volume = volume;
	}
	
	public String getLoandId() {
		return loandId;
	}
	
	public void setLoandId(String loandId) {
		this.loandId = loandId;
	}
	
	public String getLoanDate() {
		return loanDate;
	}
	
	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}
	
	/**
	 * Returns the internal list itself, not a copy, so changes the caller makes to it are seen by
	 * this object.
	 */
	public ArrayList<TitleDetails> getTitleDetails() {
		return titleDetails;
	}
	
	public void setTitleDetails(ArrayList<TitleDetails> titleDetails) {
		this.titleDetails = titleDetails;
	}
	
}
