/*
 * Reads one photo's id, position, file name, urls and its own success and error values from a JSON
 * object; the PhotoUrl key feeds two fields that differ in how an absent value is represented.
 */
package com.velsatro.vmobile.api.to.coaching;

import org.json.JSONObject;

public class Photos {
	private String photoFileName;
	private String error;
	private String photoId;
	private String photoPosition;
	private String photoUrl;
	private String originalPhotoUrl;
	private String errorDetailed;
	private boolean success;

	public Photos() {
		super();
	}

	public Photos(JSONObject json) {
		super();

		this.photoFileName = json.optString("PhotoFileName");
		this.error = json.optString("Error");
		this.photoId = json.optString("PhotoId");
		this.photoPosition = json.optString("PhotoPosition");
		// isNull is true for a missing key or a JSON null, giving null here so callers can test
		// for no url; any other value goes through optString.
		this.photoUrl = json.isNull("PhotoUrl") ? null : json.optString("PhotoUrl");
		// Reads the same key without the null check, so a missing PhotoUrl yields "" here while
		// photoUrl is null; setPhotoUrl does not touch this field.
		this.originalPhotoUrl = json.optString("PhotoUrl");
		this.errorDetailed = json.optString("ErrorDetailed");
		this.success = json.optBoolean("Success");
	}

	public String getPhotoFileName() {
		return this.photoFileName;
	}

	public void setPhotoFileName(String photoFileName) {
		this.photoFileName = photoFileName;
	}

	public String getError() {
		return this.error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getPhotoId() {
		return this.photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoPosition() {
		return this.photoPosition;
	}

	public void setPhotoPosition(String photoPosition) {
		this.photoPosition = photoPosition;
	}

	public String getPhotoUrl() {
		return this.photoUrl;
	}

	public void setPhotoUrl(String photoURL) {
		this.photoUrl = photoURL;
	}

	public String getErrorDetailed() {
		return this.errorDetailed;
	}

	public void setErrorDetailed(String errorDetailed) {
		this.errorDetailed = errorDetailed;
	}

	public boolean getSuccess() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getOriginalPhotoUrl() {
		return this.originalPhotoUrl;
	}

	public void setOriginalPhotoUrl(String originalPhotoUrl) {
		this.originalPhotoUrl = originalPhotoUrl;
	}
}
