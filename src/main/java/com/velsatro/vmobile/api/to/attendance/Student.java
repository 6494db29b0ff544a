/*
 * Holds one student and that student's non-attendance dates; each NonAttendanceDate carries string
 * fields plus two transient flags, inserted and edited, which change only through this class's
 * methods.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.List;

public class Student extends To {

	private String StudentId;
	private String StudentName;
	private String StudentStatus;
	private String StudentClassCode;
	private List<NonAttendanceDate> NonAttendanceDates;

	public String getStudentId() {
		return StudentId;
	}

	public void setStudentId(String studentId) {
		StudentId = studentId;
	}

	public String getStudentName() {
		return StudentName;
	}

	public void setStudentName(String studentName) {
		StudentName = studentName;
	}

	public String getStudentStatus() {
		return StudentStatus;
	}

	public void setStudentStatus(String studentStatus) {
		StudentStatus = studentStatus;
	}

	public String getStudentClassCode() {
		return StudentClassCode;
	}

	public void setStudentClassCode(String studentClassCode) {
		StudentClassCode = studentClassCode;
	}

	public List<NonAttendanceDate> getNonAttendanceDates() {
		// Lazily creates and stores an empty list, so callers never get null and items they add
		// stay on this student; a null passed to the setter is replaced on the next call.
		if (NonAttendanceDates == null) {
			NonAttendanceDates = new ArrayList<>();
		}
		return NonAttendanceDates;
	}

	public void setNonAttendanceDates(List<NonAttendanceDate> nonAttendanceDates) {
		NonAttendanceDates = nonAttendanceDates;
	}

	public static class NonAttendanceDate {

		/**
		 * Set only through setIsJustifiedNewValue, which also flips edited; it has no getter here
		 * and is kept apart from IsJustified.
		 */
		private String IsJustifiedNewValue;

		private String Date;
		private String Hour;
		private String SchoolTimeId;
		private String IsPresent;
		private String IsJustified;
		/**
		 * transient keeps these flags out of Java serialization; both start false.
		 */
		private transient boolean inserted;
		private transient boolean edited;

		public String getDate() {
			return Date;
		}

		public void setDate(String date) {
			Date = date;
		}

		public String getHour() {
			return Hour;
		}

		public void setHour(String hour) {
			Hour = hour;
		}

		public String getSchoolTimeId() {
			return SchoolTimeId;
		}

		public void setSchoolTimeId(String schoolTimeId) {
			SchoolTimeId = schoolTimeId;
		}

		public String getIsPresent() {
			return IsPresent;
		}

		public void setIsPresent(String isPresent) {
			// Each call flips edited rather than setting it, so one call makes it true and a
			// second call makes it false again, whatever values are passed.
			edited = !edited;
			IsPresent = isPresent;
		}

		public String getIsJustified() {
			return IsJustified;
		}

		public void setIsJustified(String isJustified) {
			IsJustified = isJustified;
		}

		public boolean isInserted() {
			return inserted;
		}

		public void setInserted(boolean inserted) {
			this.inserted = inserted;
		}

		public boolean isEdited() {
			return edited;
		}


		public void setIsJustifiedNewValue(String isJustifiedNewValue) {
			// Flips the same edited flag as setIsPresent, so one call here plus one call to
			// setIsPresent leaves edited false.
			edited = !edited;
			IsJustifiedNewValue = isJustifiedNewValue;
		}
	}

}
