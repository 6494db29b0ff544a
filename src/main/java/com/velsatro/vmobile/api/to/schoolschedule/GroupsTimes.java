/*
 * Builds a group record from a JSON object, holding a Times list, a numeric Id and a Name, all
 * read with the lenient opt getters so that missing keys give default values.
 */
package com.velsatro.vmobile.api.to.schoolschedule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsTimes
{
	private ArrayList<Times> times;
	private double id;
	private String name;


	public GroupsTimes()
	{

	}


	public GroupsTimes(JSONObject json)
	{
		times = new ArrayList<Times>();
		// "Times" may come as an array or as a single object, and either way it becomes a list;
		// array elements that are not objects are skipped.
		JSONArray arrayTimes = json.optJSONArray("Times");
		if (arrayTimes != null)
		{
			final int timesLength = arrayTimes.length();
			for (int i = 0; i < timesLength; i++)
			{
				JSONObject item = arrayTimes.optJSONObject(i);
				if (item != null)
					times.add(new Times(item));
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("Times");
			if (item != null)
				times.add(new Times(item));
		}

		// optDouble gives NaN when Id is missing or not numeric.
		id = json.optDouble("Id");
		name = json.optString("Name");
	}


	public ArrayList<Times> getTimes()
	{
		return this.times;
	}


	public void setTimes(ArrayList<Times> times)
	{
		this.times = times;
	}


	public double getId()
	{
		return this.id;
	}


	public void setId(double id)
	{
		this.id = id;
	}


	public String getName()
	{
		return this.name;
	}


	public void setName(String name)
	{
		this.name = name;
	}
}
