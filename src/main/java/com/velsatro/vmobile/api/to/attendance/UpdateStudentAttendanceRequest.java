/*
 * Carries an attendance update: an attendance step id, GivenClasses and start and end attendance
 * dates as strings, plus the Student list whose NonAttendanceDate entries hold the per-date
 * values.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.List;

public class UpdateStudentAttendanceRequest extends To {

	private String AttendanceStepId;
	private String GivenClasses;
	private String StartAttendanceDate;
	private String EndAttendanceDate;
	private List<Student> Students;

	public List<Student> getStudents() {
		// Creates an empty list on first access instead of returning null, so students can be
		// appended right away; the same list is returned on later calls until setStudents replaces
		// it.
		if (Students == null) {
			Students = new ArrayList<>();
		}
		return Students;
	}

	public void setStudents(List<Student> students) {
		Students = students;
	}

	public String getAttendanceStepId() {
		return AttendanceStepId;
	}

	public void setAttendanceStepId(String attendanceStepId) {
		AttendanceStepId = attendanceStepId;
	}

	public String getGivenClasses() {
		return GivenClasses;
	}

	public void setGivenClasses(String givenClasses) {
		GivenClasses = givenClasses;
	}

	public String getStartAttendanceDate() {
		return StartAttendanceDate;
	}

	public void setStartAttendanceDate(String startAttendanceDate) {
		StartAttendanceDate = startAttendanceDate;
	}

	public String getEndAttendanceDate() {
		return EndAttendanceDate;
	}

	public void setEndAttendanceDate(String endAttendanceDate) {
		EndAttendanceDate = endAttendanceDate;
	}

}
