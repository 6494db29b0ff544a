/*
 * Binds each student from an attendance response to a list row with up to four checkboxes, one per
 * school time in the response. A checked box means the student is absent for that time. getView
 * inflates a row, initViewHolder finds and tints its views, and configureViewHolder fills the
 * text, shows one container per school time, checks boxes from the student's non-attendance
 * entries, then attaches change listeners. A toggle goes through that listener into
 * updateStudentsAttendance, which edits the student's entry list in place inside the shared
 * response, and then notifies the StudentAdapterListener.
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
import com.velsatro.vmobile.api.to.attendance.StudentsAttendanceResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class StudentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private StudentAdapterListener listener;
	private Context context;
	/**
	 * Backs every row. Toggles edit its students' entry lists in place, so the changes show
	 * through the object passed to the constructor.
	 */
	private StudentsAttendanceResponse studentsAttendance;
	
	public StudentAdapter(Context context, StudentsAttendanceResponse studentsAttendance, StudentAdapterListener listener) {
		this.context = context;
		this.listener = listener;
		this.studentsAttendance = studentsAttendance;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return studentsAttendance.getStudents().size();
	}

	public Object getItem(int position) {
		return studentsAttendance.getStudents().get(position);
	}

	public long getItemId(int position) {
		// The row id is the student's hashCode, so ids are only as distinct and stable as
		// Student.hashCode makes them.
		return studentsAttendance.getStudents().get(position).hashCode();
	}
	
	private void initViewHolder(View convertView, ViewHolder holder) {
		holder.txtStudent = (TextView) convertView.findViewById(R.id.student_list_item_txt_student);
		holder.txtStatus = (TextView) convertView.findViewById(R.id.student_list_item_txt_status);
		
		holder.containerA = (ViewGroup) convertView.findViewById(R.id.student_list_item_container_a);
		holder.containerB = (ViewGroup) convertView.findViewById(R.id.student_list_item_container_b);
		holder.containerC = (ViewGroup) convertView.findViewById(R.id.student_list_item_container_c);
		holder.containerD = (ViewGroup) convertView.findViewById(R.id.student_list_item_container_d);
		
		holder.cbxA = (CheckBox) convertView.findViewById(R.id.student_list_item_cbx_a);
		// SRC_IN keeps the background drawable's shape and replaces its color with the navbar
		// color; the same tint is applied to all four boxes.
		holder.cbxA.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		
		holder.cbxB = (CheckBox) convertView.findViewById(R.id.student_list_item_cbx_b);
		holder.cbxB.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		
		holder.cbxC = (CheckBox) convertView.findViewById(R.id.student_list_item_cbx_c);
		holder.cbxC.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		
		holder.cbxD = (CheckBox) convertView.findViewById(R.id.student_list_item_cbx_d);
		holder.cbxD.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
	}
	
	/**
	 * School time index j maps to boxes A to D in that order, so only the first four school times
	 * can have a box.
	 */
	private void configureViewHolder(ViewHolder holder, int position) {
		final Student student = studentsAttendance.getStudents().get(position);
		holder.txtStudent.setText(student.getStudentName());
		holder.txtStatus.setText(String.format("RA - %s   %s", student.getStudentId(), student.getStudentStatus()));
		
		// Container k is visible only when there are more than k school times; with two times, A
		// and B are shown and C and D are gone.
		holder.containerA.setVisibility((studentsAttendance.getSchoolTimes().size() > 0 ? View.VISIBLE : View.GONE));
		holder.containerB.setVisibility((studentsAttendance.getSchoolTimes().size() > 1 ? View.VISIBLE : View.GONE));
		holder.containerC.setVisibility((studentsAttendance.getSchoolTimes().size() > 2 ? View.VISIBLE : View.GONE));
		holder.containerD.setVisibility((studentsAttendance.getSchoolTimes().size() > 3 ? View.VISIBLE : View.GONE));
		
		// Every box is reset first, so a slot with no matching entry stays unchecked. This happens
		// before any listener is attached, so these calls do not reach the model.
		holder.cbxA.setChecked(false);
		holder.cbxB.setChecked(false);
		holder.cbxC.setChecked(false);
		holder.cbxD.setChecked(false);
		
		// For each entry with a non-empty school time id, this finds the slot with the same id.
		// isPresent "0" means absent and shows as checked, while any other value leaves the box
		// unchecked. Matches at index 4 or above set no box.
		if (student.getNonAttendanceDates() != null) {
			for (int i = 0; i < student.getNonAttendanceDates().size(); i++) {
				String curId = student.getNonAttendanceDates().get(i).getSchoolTimeId();
				if (!TextUtils.isEmpty(curId)) {
					for (int j = 0; j < studentsAttendance.getSchoolTimes().size(); j++) {
						
						String id = studentsAttendance.getSchoolTimes().get(j).getSchoolTimeId();	
						if (id.equals(curId)) {
							
							boolean checked = student.getNonAttendanceDates().get(i).getIsPresent().equals("0");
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
		
		// Listeners are attached last so that the setChecked calls above do not run
		// updateStudentsAttendance. Each box gets its own listener instance built over the same
		// student and holder.
		holder.cbxA.setOnCheckedChangeListener(getOnCheckedChangeListener(student, holder));
		holder.cbxB.setOnCheckedChangeListener(getOnCheckedChangeListener(student, holder));
		holder.cbxC.setOnCheckedChangeListener(getOnCheckedChangeListener(student, holder));
		holder.cbxD.setOnCheckedChangeListener(getOnCheckedChangeListener(student, holder));
	}
	
	/**
	 * Finds which box fired by comparing it with the holder's four boxes and maps it to slot 0 to
	 * 3. It then updates the student's entries for that slot, and only after that calls the
	 * adapter listener, so the callback sees the updated list.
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
	 * Applies a toggle to the entry for school time checkId. With no entry, it appends one marked
	 * inserted, with isPresent "0" when checked or "1" when not, the school time's hour and id,
	 * and its date reformatted. If a later toggle finds an inserted entry, the entry is removed,
	 * which returns the list to its loaded state. An entry that came with the response only has
	 * isPresent changed. The entry list must be non-null, because getNonAttendanceDate reads its
	 * size.
	 */
	private void updateStudentsAttendance(Student student, int checkId, boolean isChecked) {
		Student.NonAttendanceDate attendanceDate = getNonAttendanceDate(student.getNonAttendanceDates(), studentsAttendance.getSchoolTimes().get(checkId).getSchoolTimeId());
		if (attendanceDate == null) {
			Student.NonAttendanceDate nonAttendanceDate = new Student.NonAttendanceDate();
			nonAttendanceDate.setInserted(true);
			nonAttendanceDate.setIsPresent((isChecked ? "0" : "1"));
			nonAttendanceDate.setDate(adjustDate(studentsAttendance.getSchoolTimes().get(checkId).getDate()));
			nonAttendanceDate.setHour(studentsAttendance.getSchoolTimes().get(checkId).getHour());
			nonAttendanceDate.setSchoolTimeId(studentsAttendance.getSchoolTimes().get(checkId).getSchoolTimeId());
			student.getNonAttendanceDates().add(nonAttendanceDate);
		} else {
			if (attendanceDate.isInserted()) {
				student.getNonAttendanceDates().remove(attendanceDate);
			} else {
				attendanceDate.setIsPresent((isChecked ? "0" : "1"));
			}
		}
	}
	
	/**
	 * Scans from the last entry backwards, so when ids repeat the most recently appended match
	 * wins. Entries with an empty id are skipped, and null is returned when nothing matches.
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
	 * Parses a yyyyMMdd string and writes it back as yyyy-MM-dd, adding the two hyphens. If
	 * parsing fails, the stack trace is printed and the input is returned unchanged.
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
	 * Holds one row's views. Suffixes A to D match school time indexes 0 to 3.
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
	 * Called after each box toggle with the student whose entry list has just been changed.
	 */
	public interface StudentAdapterListener {
		public void onCheckedChanged(Student student);
	}

}
