package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

/**
 * One subclass of the selected class, listed with the attendance steps.
 */
public class SubClass extends To {

	private String Id;
	private String Name;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setName(String name) {
		Name = name;
	}

	@Override
	public String toString() {
		// Spinners render items through toString, so only the name is shown.
		return Name;
	}
}
