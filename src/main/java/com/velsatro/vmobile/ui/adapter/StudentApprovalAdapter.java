/*
 * Binds each student from an approval response to a list row where up to four checkboxes, one per
 * school time, show and edit whether an absence is justified. Rows are built the same way as in
 * the attendance list: getView inflates, initViewHolder finds and tints the views, and
 * configureViewHolder fills text, visibility and check states and attaches listeners.
 * configureViewHolder then hides each box whose school time has no entry for the student. A toggle
 * calls updateStudentsAttendance, which records the wanted value in the entry's new-value field
 * instead of overwriting isJustified, then notifies the StudentApprovalAdapterListener.
 */
package com.velsatro.vmobile.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.attendance.Student;
import com.velsatro.vmobile.api.to.attendance.StudentsApprovalResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class StudentApprovalAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private StudentApprovalAdapterListener listener;
	private Context context;
	/**
	 * Backs every row. Toggles change its students' entries in place, so the caller reads the
	 * edits from the same object.
	 */
	private StudentsApprovalResponse studentsApproval;
	
	public StudentApprovalAdapter(Context context, StudentsApprovalResponse studentsApproval, StudentApprovalAdapterListener listener) {
		this.context = context;
		this.listener = listener;
		this.studentsApproval = studentsApproval;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return studentsApproval.getStudents().size();
	}

	public Object getItem(int position) {
		return studentsApproval.getStudents().get(position);
	}

	public long getItemId(int position) {
		// The row id is the student's hashCode, so ids are only as distinct as Student.hashCode
		// makes them.
		return studentsApproval.getStudents().get(position).hashCode();
	}
	
	private void initViewHolder(View convertView, ViewHolder holder) {
		holder.txtStudent = (TextView) convertView.findViewById(R.id.student_list_item_txt_student);
		holder.txtStatus = (TextView) convertView.findViewById(R.id.student_list_item_txt_status);
		
		holder.containerA = (ViewGroup) convertView.findViewById(R.id.student_list_item_container_a);
		holder.containerB = (ViewGroup) convertView.findViewById(R.id.student_list_item_container_b);
		holder.containerC = (ViewGroup) convertView.findViewById(R.id.student_list_item_container_c);
		holder.containerD = (ViewGroup) convertView.findViewById(R.id.student_list_item_container_d);
		
		holder.cbxA = (CheckBox) convertView.findViewById(R.id.student_list_item_cbx_a);
		// SRC_IN replaces the background's color with the navbar color while keeping its shape;
		// all four boxes get the same tint.
		holder.cbxA.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		
		holder.cbxB = (CheckBox) convertView.findViewById(R.id.student_list_item_cbx_b);
		holder.cbxB.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		
		holder.cbxC = (CheckBox) convertView.findViewById(R.id.student_list_item_cbx_c);
		holder.cbxC.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		
		holder.cbxD = (CheckBox) convertView.findViewById(R.id.student_list_item_cbx_d);
		holder.cbxD.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
	}
	
	/**
	 * School time index j maps to boxes A to D, so only the first four school times can have a
	 * box.
	 */
	private void configureViewHolder(ViewHolder holder, int position) {
		final Student student = studentsApproval.getStudents().get(position);
		holder.txtStudent.setText(student.getStudentName());
		holder.txtStatus.setText(String.format("RA - %s   %s", student.getStudentId(), student.getStudentStatus()));
		
		// Container k shows only when there are more than k school times; with three times, A to C
		// are visible and D is gone.
		holder.containerA.setVisibility((studentsApproval.getSchoolTimes().size() > 0 ? View.VISIBLE : View.GONE));
		holder.containerB.setVisibility((studentsApproval.getSchoolTimes().size() > 1 ? View.VISIBLE : View.GONE));
		holder.containerC.setVisibility((studentsApproval.getSchoolTimes().size() > 2 ? View.VISIBLE : View.GONE));
		holder.containerD.setVisibility((studentsApproval.getSchoolTimes().size() > 3 ? View.VISIBLE : View.GONE));
		
		// Reset runs before any listener is attached, so these calls and the setChecked calls
		// below do not change the model.
		holder.cbxA.setChecked(false);
		holder.cbxB.setChecked(false);
		holder.cbxC.setChecked(false);
		holder.cbxD.setChecked(false);
		
		// A box is checked only when the matching entry's isJustified is exactly "1". A null
		// isJustified counts as not justified, and matches at index 4 or above set no box.
		if (student.getNonAttendanceDates() != null) {
			for (int i = 0; i < student.getNonAttendanceDates().size(); i++) {
				String curId = student.getNonAttendanceDates().get(i).getSchoolTimeId();
				if (!TextUtils.isEmpty(curId)) {
					for (int j = 0; j < studentsApproval.getSchoolTimes().size(); j++) {
						
						String id = studentsApproval.getSchoolTimes().get(j).getSchoolTimeId();	
						if (id.equals(curId)) {
							
							boolean checked = student.getNonAttendanceDates().get(i).getIsJustified() != null && student.getNonAttendanceDates().get(i).getIsJustified().equals("1");
							if (j == 0) {
								holder.cbxA.setChecked(checked);
							} else if (j == 1) {
								holder.cbxB.setChecked(checked);
							} else if (j == 2) {
								holder.cbxC.setChecked(checked);
							} else if (j == 3) {
								holder.cbxD.setChecked(checked);
							}
							
						}
						
					}
				}
			}
		}
		
		// Listeners are attached after all check states are set, so loading a row never runs
		// updateStudentsAttendance.
		holder.cbxA.setOnCheckedChangeListener(getOnCheckedChangeListener(student, holder));
		holder.cbxB.setOnCheckedChangeListener(getOnCheckedChangeListener(student, holder));
		holder.cbxC.setOnCheckedChangeListener(getOnCheckedChangeListener(student, holder));
		holder.cbxD.setOnCheckedChangeListener(getOnCheckedChangeListener(student, holder));

		// Hides each box whose school time has no entry for this student, so only absences already
		// recorded can be marked justified. The surrounding container stays visible. The student's
		// entry list must be non-null here, because getNonAttendanceDate reads its size.
		for (int j = 0; j < studentsApproval.getSchoolTimes().size(); j++) {
			
			String id = studentsApproval.getSchoolTimes().get(j).getSchoolTimeId();	
			Student.NonAttendanceDate attendanceDate = getNonAttendanceDate(student.getNonAttendanceDates(), id);
			
			if (attendanceDate == null) {
				if (j == 0) {
					holder.cbxA.setVisibility(View.GONE);
				} else if (j == 1) {
					holder.cbxB.setVisibility(View.GONE);
				} else if (j == 2) {
					holder.cbxC.setVisibility(View.GONE);
				} else if (j == 3) {
					holder.cbxD.setVisibility(View.GONE);
				}
			}
			
			
		}
		
	}
	
	/**
	 * Identifies the fired box by comparing it with the holder's boxes and maps it to slot 0 to 3.
	 * It updates that slot's entry first and notifies the adapter listener after.
	 */
	private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener(final Student student, final ViewHolder holder) {
		return new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.equals(holder.cbxA)) {
					updateStudentsAttendance(student, 0, isChecked);
				} else if (buttonView.equals(holder.cbxB)) {
					updateStudentsAttendance(student, 1, isChecked);
				} else if (buttonView.equals(holder.cbxC)) {
					updateStudentsAttendance(student, 2, isChecked);
				} else if (buttonView.equals(holder.cbxD)) {
					updateStudentsAttendance(student, 3, isChecked);
				}
				listener.onCheckedChanged(student);
			}
		};
	}
	
	/**
	 * With no entry for the slot, this appends an inserted entry whose isJustified is the opposite
	 * of the box and whose new value matches it; checking stores isJustified "0" and new value
	 * "1". With an existing entry, only the new value is set, to "1" or "0", so the loaded
	 * isJustified stays as it was. Entries are never removed here.
	 */
	private void updateStudentsAttendance(Student student, int checkId, boolean isChecked) {
		Student.NonAttendanceDate attendanceDate = getNonAttendanceDate(student.getNonAttendanceDates(), studentsApproval.getSchoolTimes().get(checkId).getSchoolTimeId());
		if (attendanceDate == null) {
			Student.NonAttendanceDate nonAttendanceDate = new Student.NonAttendanceDate();
			nonAttendanceDate.setInserted(true);
			nonAttendanceDate.setIsJustified((isChecked ? "0" : "1"));
			nonAttendanceDate.setIsJustifiedNewValue((isChecked ? "1" : "0"));
			nonAttendanceDate.setDate(adjustDate(studentsApproval.getSchoolTimes().get(checkId).getDate()));
			nonAttendanceDate.setHour(studentsApproval.getSchoolTimes().get(checkId).getHour());
			nonAttendanceDate.setSchoolTimeId(studentsApproval.getSchoolTimes().get(checkId).getSchoolTimeId());
			student.getNonAttendanceDates().add(nonAttendanceDate);
		} else {
			attendanceDate.setIsJustifiedNewValue((isChecked ? "1" : "0"));
		}
	}
	
	/**
	 * Scans backwards, so the last appended match wins when ids repeat. Entries with an empty id
	 * are skipped, and null means no match.
	 */
	private Student.NonAttendanceDate getNonAttendanceDate(List<Student.NonAttendanceDate> attendanceDates, String schoolTimeId) {
		Student.NonAttendanceDate date = null;
		for (int i = attendanceDates.size()-1; i >= 0 ; i--) {
			String currentSchoolTimeId = attendanceDates.get(i).getSchoolTimeId();
			if (!TextUtils.isEmpty(currentSchoolTimeId) && currentSchoolTimeId.equals(schoolTimeId)) {
				date = attendanceDates.get(i);
				break;
			}
		}
		return date;
	}
	
	/**
	 * Turns a yyyyMMdd string into yyyy-MM-dd. If parsing fails, the stack trace is printed and
	 * the original string is returned.
	 */
	@SuppressLint("SimpleDateFormat")
	private String adjustDate(String date) {
		String result = date;
		try {
			SimpleDateFormat from = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat to = new SimpleDateFormat("yyyy-MM-dd");
			result = to.format(from.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.student_list_item, parent, false);
		view.setTag(holder);
		
		initViewHolder(view, holder);
		
		configureViewHolder(holder, position);
		
		return view;
	}
	
	/**
	 * One row's views. Suffixes A to D match school time indexes 0 to 3.
	 */
	private class ViewHolder {
		private TextView txtStudent;
		private TextView txtStatus;
		private ViewGroup containerA;
		private ViewGroup containerB;
		private ViewGroup containerC;
		private ViewGroup containerD;
		private CheckBox cbxA;
		private CheckBox cbxB;
		private CheckBox cbxC;
		private CheckBox cbxD;
	}
	
	/**
	 * Called after each toggle with the student whose entry was changed or appended.
	 */
	public interface StudentApprovalAdapterListener {
		public void onCheckedChanged(Student student);
	}

}
