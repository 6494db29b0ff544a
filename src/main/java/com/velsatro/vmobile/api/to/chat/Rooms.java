/*
 * Holds one room's fields as read from a JSON object, each copied from its own key by the JSON
 * constructor and exposed through plain getters and setters; no field is validated or parsed.
 */
package com.velsatro.vmobile.api.to.chat;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

public class Rooms extends To {
	private String closeUpTime;
	/**
	 * Numeric, unlike adminId and idExt, which stay strings; optInt gives 0 when Id is missing or
	 * not a number, so a value of 0 cannot tell a real room apart from an absent id.
	 */
	private int id;
	private String openAfterTime;
	private String startDate;
	private String endDate;
	private String name;
	private String idExt;
	private String adminName;
	private String adminId;
	private String workingTimes;
	private String startDateReadable;

	public Rooms() {
		super();
	}

	public Rooms(JSONObject json) {
		super();

		// optString returns an empty string for an absent key, so a missing value shows up as ""
		// rather than null in each string field.
		this.closeUpTime = json.optString("CloseUpTime");
		this.id = json.optInt("Id");
		this.openAfterTime = json.optString("OpenAfterTime");
		// Dates and times stay as the server's text and nothing here parses them, so startDate and
		// startDateReadable are separate values and neither is derived from the other.
		this.startDate = json.optString("StartDate");
		this.endDate = json.optString("EndDate");
		this.name = json.optString("Name");
		this.idExt = json.optString("IdExt");
		this.adminName = json.optString("AdminName");
		this.adminId = json.optString("AdminId");
		this.workingTimes = json.optString("WorkingTimes");
		this.startDateReadable = json.optString("StartDateReadable");
	}

	public String getCloseUpTime() {
		return this.closeUpTime;
	}

	public void setCloseUpTime(String closeUpTime) {
		this.closeUpTime = closeUpTime;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOpenAfterTime() {
		return this.openAfterTime;
	}

	public void setOpenAfterTime(String openAfterTime) {
		this.openAfterTime = openAfterTime;
	}

	public String getStartDate() {
		return this.startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return this.endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdExt() {
		return this.idExt;
	}

	public void setIdExt(String idExt) {
		this.idExt = idExt;
	}

	public String getAdminName() {
		return this.adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getAdminId() {
		return this.adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getWorkingTimes() {
		return this.workingTimes;
	}

	public void setWorkingTimes(String workingTimes) {
		this.workingTimes = workingTimes;
	}

	public String getStartDateReadable() {
		return this.startDateReadable;
	}

	public void setStartDateReadable(String startDateReadable) {
		this.startDateReadable = startDateReadable;
	}
}
