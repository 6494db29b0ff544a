package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;
import com.velsatro.vmobile.api.to.attendance.StudentsAttendanceResponse.SchoolTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Students with the absences to approve (justify) for one date, the school times of that date and
 * whether the attendance is shown on the web portal.
 */
public class StudentsApprovalResponse extends To {

	private boolean FrequencyAvailableWeb;
	private List<Student> Students;
	private List<SchoolTime> SchoolTimes;

	public boolean isFrequencyAvailableWeb() {
		return FrequencyAvailableWeb;
	}

	public List<Student> getStudents() {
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
}
