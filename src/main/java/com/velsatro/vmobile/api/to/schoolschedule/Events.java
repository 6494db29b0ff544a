package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One event of the school calendar: a test, a deadline or a holiday. Start and end come as
 * yyyy-MM-dd'T'HH:mm:ss; Day and Date are display text. Synced is not from the service: it marks
 * events present in the device calendar.
 */
public class Events
		extends To
{
	private String day;
	private String date;
	private String startDate;
	private String endDate;
	private String description;
	private String disciplineName;
	private boolean holiday;
	private double value;
	private boolean synced;


	public Events()
	{

	}


	/**
	 * Missing text keys become "", a missing Holiday false and a missing Value NaN.
	 */
	public Events(JSONObject json)
	{
		day = json.optString("Day");
		date = json.optString("Date");
		startDate = json.optString("StartDate");
		endDate = json.optString("EndDate");
		description = json.optString("Description");
		disciplineName = json.optString("DisciplineName");
		holiday = json.optBoolean("Holiday");
		value = json.optDouble("Value");
	}


	public String getDay()
	{
		return this.day;
	}


	public String getDate()
	{
		return this.date;
	}


	public String getStartDate()
	{
		return this.startDate;
	}


	public String getEndDate()
	{
		return this.endDate;
	}


	public String getDescription()
	{
		return this.description;
	}


	public String getDisciplineName()
	{
		return this.disciplineName;
	}


	public boolean getHoliday()
	{
		return this.holiday;
	}


	public double getValue()
	{
		return this.value;
	}


	public boolean isSynced()
	{
		return this.synced;
	}


	public void setSynced(boolean synced)
	{
		this.synced = synced;
	}
}
