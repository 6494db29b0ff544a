package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The events of one month of the school calendar.
 */
public class GroupsEvents
		extends To
{
	private ArrayList<Events> events;
	private String name;


	public GroupsEvents()
	{

	}


	public GroupsEvents(JSONObject json)
	{
		// Events may arrive as an array or as a single object. A missing key gives an empty list,
		// not null.
		events = new ArrayList<Events>();
		JSONArray arrayEvents = json.optJSONArray("Events");
		if (arrayEvents != null)
		{
			final int length = arrayEvents.length();
			for (int i = 0; i < length; i++)
			{
				JSONObject item = arrayEvents.optJSONObject(i);
				if (item != null)
					events.add(new Events(item));
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("Events");
			if (item != null)
				events.add(new Events(item));
		}

		name = json.optString("Name");
	}


	public ArrayList<Events> getEvents()
	{
		return this.events;
	}


	public String getName()
	{
		return this.name;
	}
}
