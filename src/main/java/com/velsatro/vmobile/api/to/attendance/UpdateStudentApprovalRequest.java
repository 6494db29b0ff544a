/*
 * Carries an attendance step id, GivenClasses, start and end attendance dates and
 * FrequencyAvailableWeb as strings, plus a list of Student objects; it has the same fields as
 * UpdateStudentAttendanceRequest plus FrequencyAvailableWeb.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.List;

public class UpdateStudentApprovalRequest extends To {

	private String AttendanceStepId;
	private String GivenClasses;
	private String StartAttendanceDate;
	private String EndAttendanceDate;
	private String FrequencyAvailableWeb;
	private List<Student> Students;

	public List<Student> getStudents() {
		// Lazily creates and keeps an empty list, so getStudents never returns null and callers
		// can add students to it directly; setStudents(null) is undone on the next get.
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

	public String getFrequencyAvailableWeb() {
		return FrequencyAvailableWeb;
	}

	/**
	 * Stored as a string; nothing here converts or checks its value.
	 */
	public void setFrequencyAvailableWeb(String frequencyAvailableWeb) {
		FrequencyAvailableWeb = frequencyAvailableWeb;
	}

}
