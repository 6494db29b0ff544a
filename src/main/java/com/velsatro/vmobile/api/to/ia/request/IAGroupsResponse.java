package com.velsatro.vmobile.api.to.ia.request;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of tk/groups: the request types, grouped. It also travels to the groups screen as JSON.
 */
public class IAGroupsResponse extends To {
	private ArrayList<Groups> groups;

	/**
	 * Leaves groups null; only the JSON constructor creates the list.
	 */
	public IAGroupsResponse() {
	}

	public IAGroupsResponse(JSONObject json) {
		groups = new ArrayList<Groups>();
		// Groups may be an array or a single object, and both become a list. Array entries that
		// are not objects are dropped.
		JSONArray arrayGroups = json.optJSONArray("Groups");
		if (arrayGroups != null) {
			int groupsLength = arrayGroups.length();
			for (int i = 0; i < groupsLength; i++) {
				JSONObject item = arrayGroups.optJSONObject(i);
				if (item != null) {
					groups.add(new Groups(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("Groups");
			if (item != null) {
				groups.add(new Groups(item));
			}
		}
	}

	public ArrayList<Groups> getGroups() {
		return groups;
	}
}
