package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import org.json.JSONObject;

/**
 * One class of the timetable: hours, discipline name, teacher, room and date (the date as
 * yyyy-MM-dd'T'HH:mm:ss).
 */
public class Times
		extends To
{
	private String startHour;
	private String endHour;
	private String name;
	private String teacher;
	private String local;
	private String date;


	public Times()
	{

	}


	/**
	 * Missing keys become empty strings.
	 */
	public Times(JSONObject json)
	{
		startHour = json.optString("StartHour");
		endHour = json.optString("EndHour");
		name = json.optString("Name");
		teacher = json.optString("Teacher");
		local = json.optString("Local");
		date = json.optString("Date");
	}


	public String getStartHour()
	{
		return this.startHour;
	}


	public String getEndHour()
	{
		return this.endHour;
	}


	public String getName()
	{
		return this.name;
	}


	public String getTeacher()
	{
		return this.teacher;
	}


	public String getLocal()
	{
		return this.local;
	}


	public String getDate()
	{
		return this.date;
	}
}
