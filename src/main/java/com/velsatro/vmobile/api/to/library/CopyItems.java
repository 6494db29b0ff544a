/*
 * Maps one copy of a library title from a JSON object: text fields, a booking flag, a count of
 * available copies with its display text, and nested MediaType and LibraryUnit objects. Only the
 * JSON constructor reads input. The empty constructor leaves strings and objects null, the flag
 * false and the count zero. Missing string keys become empty strings and a missing boolean becomes
 * false.
 */
package com.velsatro.vmobile.api.to.library;

import org.json.JSONObject;

public class CopyItems {

	private String totalCopiesAvailableDescription;
	private String author;
	private String loanType;
	private boolean canBooking;
	private String iSBN;
	private String id;
	private String titleId;
	private String location;
	private MediaType mediaType;
	private String returnDate;
	private LibraryUnit libraryUnit;
	/**
	 * Held as a double. optDouble gives NaN when TotalCopiesAvailable is missing or not numeric,
	 * and NaN never equals itself, so it can only be detected with Double.isNaN.
	 */
	private double totalCopiesAvailable;
	private String title;
	private String volume;
	private String loanDate;
	
	public CopyItems() {
		
	}
	
	public CopyItems(JSONObject jsonObject) {
		this.author = jsonObject.optString("Author");
		this.loanType = jsonObject.optString("LoanType");
		this.canBooking = jsonObject.optBoolean("CanBooking");
		this.iSBN = jsonObject.optString("ISBN");
		this.id = jsonObject.optString("Id");
		this.titleId = jsonObject.optString("TitleId");
		this.location = jsonObject.optString("Location");
		// isNull is true both for an absent key and for an explicit JSON null. In either case
		// mediaType stays null and no MediaType is constructed.
		if (!jsonObject.isNull("MediaType")) {
			this.mediaType = new MediaType(jsonObject.optJSONObject("MediaType"));
		} 
		this.returnDate = jsonObject.optString("ReturnDate");
		// Unlike MediaType, LibraryUnit is built without a null check. It receives whatever
		// optJSONObject returns, which is null for an absent key.
		this.libraryUnit = new LibraryUnit(jsonObject.optJSONObject("LibraryUnit"));
		this.totalCopiesAvailable = jsonObject.optDouble("TotalCopiesAvailable");
		this.title = jsonObject.optString("Title");
		this.volume = jsonObject.optString("Volume");
		this.loanDate = jsonObject.optString("LoanDate");
		// Stored through the setter rather than by direct assignment. The setter only assigns the
		// field, so the result is the same.
		this.setTotalCopiesAvailableDescription(jsonObject.optString("TotalCopiesAvailableDescription"));
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getLoanType() {
		return loanType;
	}

	public void setLoanType(String loanType) {
		this.loanType = loanType;
	}

	public boolean getCanBooking() {
		return canBooking;
	}

	public void setCanBooking(boolean canBooking) {
		this.canBooking = canBooking;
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

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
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

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public LibraryUnit getLibraryUnit() {
		return libraryUnit;
	}

	public void setLibraryUnit(LibraryUnit libraryUnit) {
		this.libraryUnit = libraryUnit;
	}

	public double getTotalCopiesAvailable() {
		return totalCopiesAvailable;
	}

	public void setTotalCopiesAvailable(double totalCopiesAvailable) {
		this.totalCopiesAvailable = totalCopiesAvailable;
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

	public String getLoanDate() {
		return loanDate;
	}

	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}

	public String getTotalCopiesAvailableDescription() {
		return totalCopiesAvailableDescription;
	}

	public void setTotalCopiesAvailableDescription(String totalCopiesAvailableDescription) {
		this.totalCopiesAvailableDescription = totalCopiesAvailableDescription;
	}
	
}
