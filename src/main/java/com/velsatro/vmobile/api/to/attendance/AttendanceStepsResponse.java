/*
 * Data holder for an attendance steps reply: a list of AttendanceStep entries and a list of
 * SubClass entries, each with plain getters and setters; both lists stay null until set.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class AttendanceStepsResponse extends To {

	private List<AttendanceStep> AttendanceSteps;

	private List<SubClass> SubClasses;

	public List<AttendanceStep> getAttendanceSteps() {
		return AttendanceSteps;
	}

	public void setAttendanceSteps(List<AttendanceStep> attendanceSteps) {
		AttendanceSteps = attendanceSteps;
	}

	public List<SubClass> getSubClasses() {
		return SubClasses;
	}

	public void setSubClasses(List<SubClass> subClasses) {
		SubClasses = subClasses;
	}

	public static class AttendanceStep {

		/**
		 * Named invalid step id, held as a string to match the String type of AttendanceStepId.
		 */
		public static final String INVALID_STEP_ID = "-1";

		private String AttendanceStepId;
		private String AttendanceStepName;
		/**
		 * Start and end dates are kept as raw strings; nothing here parses them or checks their
		 * format or order.
		 */
		private String EndDate;
		private String StartDate;

		public String getAttendanceStepId() {
			return AttendanceStepId;
		}

		public void setAttendanceStepId(String attendanceStepId) {
			AttendanceStepId = attendanceStepId;
		}

		public String getAttendanceStepName() {
			return AttendanceStepName;
		}

		public void setAttendanceStepName(String attendanceStepName) {
			AttendanceStepName = attendanceStepName;
		}

		public String getEndDate() {
			return EndDate;
		}

		public void setEndDate(String endDate) {
			EndDate = endDate;
		}

		public String getStartDate() {
			return StartDate;
		}

		public void setStartDate(String startDate) {
			StartDate = startDate;
		}

		@Override
		public String toString() {
			return AttendanceStepName;
		}

	}
}
