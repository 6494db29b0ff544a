/*
 * Maps one JSON object into five strings, one per key, through the JSON constructor, with getters
 * and setters that read and replace them as given.
 */
package com.velsatro.vmobile.api.to.coaching;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class AlliesItems extends To {
	private String familyLink;
	private String email;
	private String phone;
	private String allieId;
	private String nameAllie;

	public AlliesItems() {
		super();
	}

	public AlliesItems(JSONObject json) {
		super();

		// Each optString call gives an empty string when its key is absent, so a partial object
		// still builds and its missing fields are left as "".
		this.familyLink = json.optString("FamilyLink");
		this.email = json.optString("Email");
		this.phone = json.optString("Phone");
		this.allieId = json.optString("AllieId");
		this.nameAllie = json.optString("NameAllie");
	}

	public String getFamilyLink() {
		return this.familyLink;
	}

	public void setFamilyLink(String familyLink) {
		this.familyLink = familyLink;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAllieId() {
		return this.allieId;
	}

	public void setAllieId(String allieId) {
		this.allieId = allieId;
	}

	public String getNameAllie() {
		return this.nameAllie;
	}

	public void setNameAllie(String nameAllie) {
		this.nameAllie = nameAllie;
	}
}
