package com.velsatro.vmobile.api.to.schoolschedule;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply with the school calendar's events, grouped by month. Success reads false when the key is missing.
 */
public class ClassEventResponse
		extends To
{
	private boolean success;
	private ArrayList<GroupsEvents> groups;


	public ClassEventResponse()
	{

	}


	public ClassEventResponse(JSONObject json)
	{
		success = json.optBoolean("Success");

		// Groups may arrive as an array or as a single object. A missing key gives an empty list,
		// not null.
		groups = new ArrayList<GroupsEvents>();
		JSONArray arrayGroups = json.optJSONArray("Groups");
		if (arrayGroups != null)
		{
			final int length = arrayGroups.length();
			for (int i = 0; i < length; i++)
			{
				JSONObject item = arrayGroups.optJSONObject(i);
				if (item != null)
					groups.add(new GroupsEvents(item));
			}
		}
		else
		{
			JSONObject item = json.optJSONObject("Groups");
			if (item != null)
				groups.add(new GroupsEvents(item));
		}
	}


	public boolean getSuccess()
	{
		return this.success;
	}


	public ArrayList<GroupsEvents> getGroups()
	{
		return this.groups;
	}
}
