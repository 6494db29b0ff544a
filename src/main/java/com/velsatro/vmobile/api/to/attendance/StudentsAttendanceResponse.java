package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

import java.util.ArrayList;
import java.util.List;

/**
 * Students of a class with their absences for one date, and the school times (class periods) of
 * that date.
 */
public class StudentsAttendanceResponse extends To {

	private boolean Success;
	private String Error;
	private List<Student> Students;
	private List<SchoolTime> SchoolTimes;

	public boolean isSuccess() {
		return Success;
	}

	public String getError() {
		return Error;
	}

	public List<Student> getStudents() {
		// A failed response may carry no list; an empty one is kept so the screen can still be
		// built.
		if (Students == null) {
			Students = new ArrayList<Student>();
		}
		return Students;
	}

	public List<SchoolTime> getSchoolTimes() {
		if (SchoolTimes == null) {
			SchoolTimes = new ArrayList<SchoolTime>();
		}
		return SchoolTimes;
	}

	/**
	 * One class period of the date: its id, its hour text and the date in yyyyMMdd form.
	 */
	public static class SchoolTime {

		private String SchoolTimeId;
		private String Hour;
		private String Date;

		public String getSchoolTimeId() {
			return SchoolTimeId;
		}

		public String getHour() {
			return Hour;
		}

		public String getDate() {
			return Date;
		}
	}
}
