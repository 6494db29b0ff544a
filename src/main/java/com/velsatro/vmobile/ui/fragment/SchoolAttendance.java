/*
 * Lets a teacher record school attendance for the current educational context in four steps.
 * onStart fetches the attendance steps. prepareForm then fills the step spinner and either shows a
 * sub-class spinner, whose selection loads the class days, or loads the class days at once.
 * Choosing a step or a date calls loadStudents, which fetches the student list once both have real
 * values. StudentAdapter check changes collect the edited students into updateStudent, and the
 * save button sends them. The selected step, sub-class, day and updateStudent are fields shared by
 * these callbacks, so each callback depends on the earlier ones having run.
 */
package com.velsatro.vmobile.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.attendance.GetAttendanceStepsTask;
import com.velsatro.vmobile.api.task.attendance.GetStudentsAttendanceTask;
import com.velsatro.vmobile.api.task.attendance.UpdateStudentAttendanceTask;
import com.velsatro.vmobile.api.task.school.GetClassDaysTask;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse.AttendanceStep;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse.ClassDay;
import com.velsatro.vmobile.api.to.attendance.Student;
import com.velsatro.vmobile.api.to.attendance.StudentsAttendanceResponse;
import com.velsatro.vmobile.api.to.attendance.SubClass;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceResponse;
import com.velsatro.vmobile.api.to.auth.ContextResponse.EducationalContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.StudentAdapter;
import com.velsatro.vmobile.ui.adapter.StudentAdapter.StudentAdapterListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Each request runs as an AsyncTask whose callback reads and writes the selection fields below on
 * the main thread, so those fields always reflect the latest spinner choices.
 */
public class SchoolAttendance extends FragmentBase implements OnClickListener {
	private UserCredentials credentials;
	private EducationalContext educationalContext;
	private TextView txtSelectedContext, txtCheckA, txtCheckB, txtCheckC, txtCheckD, txtInfo;
	private Spinner sprSteps, sprClass, sprLaunchDate;
	private ViewGroup containerClass;
	/**
	 * Set by the steps task and read by prepareStepView and prepareClassView to build the
	 * spinners.
	 */
	private AttendanceStepsResponse attendanceStepsResponse;
	private ListView list;	
	private StudentsAttendanceResponse studentsAttendanceResponse;
	/**
	 * Stays null until the sub-class spinner fires. Its placeholder has id "-1", which
	 * getSelectedSubClass turns into an empty string.
	 */
	private SubClass selectedSubClasse;
	private AttendanceStep selectedStep;
	/**
	 * Stays null until the date spinner fires. The step listener checks it so that students are
	 * not requested before a day exists.
	 */
	private ClassDay selectedClassDay;
	/**
	 * Rebuilt by prepareListView on every list load. It holds only the students that have edited
	 * non-attendance dates.
	 */
	private UpdateStudentAttendanceRequest updateStudent;
	private Button btnSave;
	
	public static Fragment newInstance(Context context) {		
		// The Bundle is empty, so the fragment receives no arguments and reads all of its context
		// from the host activity.
		Bundle params = new Bundle();
		SchoolAttendance sf = (SchoolAttendance) Fragment.instantiate(context, SchoolAttendance.class.getName(), params);		
		return sf;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_attendance, container, false);		
		// The host must be Home; any other activity makes this cast throw ClassCastException.
		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home) getActivity()).getCurrentContext();
		sprSteps = (Spinner) view.findViewById(R.id.school_attendance_spr_steps);
		sprSteps.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		sprClass = (Spinner) view.findViewById(R.id.school_attendance_spr_class);
		sprClass.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);		
		sprLaunchDate = (Spinner) view.findViewById(R.id.school_attendance_spr_launch_date);
		sprLaunchDate.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);						
        txtSelectedContext = (TextView) view.findViewById(R.id.school_attendance_context);
        txtSelectedContext.setText(educationalContext.getContexto());
        txtCheckA = (TextView) view.findViewById(R.id.school_attendance_txt_check_a);
        txtCheckB = (TextView) view.findViewById(R.id.school_attendance_txt_check_b);
        txtCheckC = (TextView) view.findViewById(R.id.school_attendance_txt_check_c);
        txtCheckD = (TextView) view.findViewById(R.id.school_attendance_txt_check_d);
        txtInfo = (TextView) view.findViewById(R.id.school_attendance_txt_info);
        containerClass = (ViewGroup) view.findViewById(R.id.school_attendance_container_class);
        // The sub-class row, the save button and the info text stay hidden until the data that
        // fills them has arrived.
        containerClass.setVisibility(View.GONE);
        list = (ListView) view.findViewById(R.id.school_attendance_list_students);
        btnSave = (Button) view.findViewById(R.id.school_attendance_btn_save);
        btnSave.setOnClickListener(this);
        btnSave.setVisibility(View.GONE);
        txtInfo.setVisibility(View.INVISIBLE);
        return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs every time the fragment starts, so the steps are fetched again and the
		// whole form is rebuilt on each return.
		if(isAdded()) {
			getAttendanceStepsTask();
		}
	}
	
	/**
	 * Back presses are swallowed, and canBack reports false so the base class does not leave this
	 * screen.
	 */
	@Override
	public void onBackPressed() {}
	
	@Override
	public boolean canBack() {
		return false;
	}
	
	private AsyncTask<?, ?, ?> getAttendanceStepsTask() {
		((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
		return new GetAttendanceStepsTask(new TaskResult() {
			public void onTaskResult(android.os.AsyncTask<?,?,?> task, TaskResponse taskResponse) {
				// A null activity means the fragment was detached before the reply arrived, so no
				// UI work is done and the progress dialog is not touched.
				if (getActivity() == null)
					return;
				((ActivityBase) getActivity()).hideProgressDialog();
				if(taskResponse.getTo() != null) {
					attendanceStepsResponse = (AttendanceStepsResponse) taskResponse.getTo();					
					// A null or empty step list ends the flow with a message. Otherwise the form
					// is built.
					if(attendanceStepsResponse.getAttendanceSteps() == null || attendanceStepsResponse.getAttendanceSteps().size() == 0) {
						goToHome(String.format("Não foram encontradas etapas de faltas para a turma %s para o lançamento de frequência.", educationalContext.getContexto()));
					} else {
						prepareForm();
					}					
				} else {
					goToHome(String.format("Não foram encontradas etapas de faltas para a turma %s para o lançamento de frequência.", educationalContext.getContexto()));
				}
			};
		}).execute(new String[] { credentials.toString(), educationalContext.toString() });
	}	
	
	/**
	 * The dialog's Ok action is an empty Runnable, so dismissing it only closes the dialog and the
	 * fragment stays where it is.
	 */
	private void goToHome(String message) {
		((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), message, "Ok", new Runnable() {
			public void run() {				
			}
		});
	}
	
	private void prepareForm() {
		// The step spinner is set up first because prepareClassView may start the class-days
		// request right away.
		prepareStepView();
		prepareClassView();		
	}
	
	private void prepareStepView() {
		AttendanceStep step = new AttendanceStep();
		// The placeholder id "-1" sits at position 0. checkForm rejects it, so the spinner's
		// initial selection never loads students.
		step.setAttendanceStepId("-1");
		step.setAttendanceStepName("selecione uma etapa");
		List<AttendanceStep> steps = new ArrayList<AttendanceStep>();
		steps.add(step);
		steps.addAll(attendanceStepsResponse.getAttendanceSteps());	
		ArrayAdapter<AttendanceStep> dataAdapter = new ArrayAdapter<AttendanceStep>(getActivity(), R.layout.spinner_item, steps);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sprSteps.setAdapter(dataAdapter);
		sprSteps.setOnItemSelectedListener(getSelectedStep());			
	}	
	
	private void prepareClassView() {
		// When sub-classes exist, a "Nenhuma" placeholder is put first and the sub-class listener
		// loads the class days. Otherwise the days are requested at once with an empty sub-class
		// id.
		if(attendanceStepsResponse.getSubClasses()!= null && attendanceStepsResponse.getSubClasses().size()> 0) {
			SubClass sc = new SubClass();
			sc.setId("-1");
			sc.setName("Nenhuma");
			List<SubClass> subClasses = new ArrayList<SubClass>();
			subClasses.add(sc);
			subClasses.addAll(attendanceStepsResponse.getSubClasses());
			ArrayAdapter<SubClass> dataAdapter = new ArrayAdapter<SubClass>(getActivity(), R.layout.spinner_item, subClasses);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sprClass.setAdapter(dataAdapter);
			sprClass.setOnItemSelectedListener(getSelectedClass());
			containerClass.setVisibility(View.VISIBLE);			
		} else {
			containerClass.setVisibility(View.GONE);
			getClassDaysTask();
		}
	}	
	
	private OnItemSelectedListener getSelectedStep() {
		return new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedStep = (AttendanceStep) parent.getItemAtPosition(position);
				// A step change reloads students only after a date has been chosen. Before that,
				// selectedClassDay is null and checkForm would fail on it.
				if(selectedClassDay != null) {
					loadStudents();
				}
			}			      
			public void onNothingSelected(AdapterView<?> parent) {}
        };
	}
	
	private OnItemSelectedListener getSelectedClass() {
		return new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSubClasse = (SubClass) parent.getItemAtPosition(position);
				// Every sub-class selection, including the initial placeholder, fetches the class
				// days again. That replaces the date spinner and resets the date to its
				// placeholder.
				getClassDaysTask();
			}			      
			public void onNothingSelected(AdapterView<?> parent) {}
        };
	}

	private String getSelectedSubClass() {
		String result = "";
		// Maps a missing selection or the "-1" placeholder to "". For example, choosing "Nenhuma"
		// sends an empty sub-class id.
		if(selectedSubClasse != null && !selectedSubClasse.getId().equals("-1")) {
			result = selectedSubClasse.getId();
		}		
		return result;
	}
	
	private OnItemSelectedListener getSelectedContext() {
		return new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				educationalContext = (EducationalContext) parent.getItemAtPosition(position);
			}			      
			public void onNothingSelected(AdapterView<?> parent) {}
        };
	}	
	
	private AsyncTask<?, ?, ?> getClassDaysTask() {
		((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
		return new GetClassDaysTask(new TaskResult() {
			public void onTaskResult(android.os.AsyncTask<?,?,?> task, TaskResponse taskResponse) {
				if (getActivity() == null)
					return;
				((ActivityBase) getActivity()).hideProgressDialog();
				if(taskResponse.getTo() != null) {
					ClassDaysResponse days = (ClassDaysResponse) taskResponse.getTo();
					// An empty day list means no lesson plan exists, so the flow stops with a
					// message instead of showing a date spinner.
					if(days == null || days.getClassDays() == null || days.getClassDays().size() <= 0) {
						goToHome(String.format("Não há plano de aula cadastrado para a turma %s.", educationalContext.getContexto()));
					} else {
						prepareLaunchDateView((ClassDaysResponse) taskResponse.getTo());						
					}
				} else {
					goToHome(String.format("Não há plano de aula cadastrado para a turma %s.", educationalContext.getContexto()));
				}
			};
		}).execute(new String[] { credentials.toString(), educationalContext.toString(), getSelectedSubClass() });
	}
	
	private void prepareLaunchDateView(ClassDaysResponse classDays) {
		ClassDay day = new ClassDay();
		// The placeholder is detected by this exact text in checkForm, so the two strings must
		// stay identical.
		day.setDate("selecione uma data");
		List<ClassDay> days = new ArrayList<ClassDay>();
		days.add(day);
		days.addAll(classDays.getClassDays());		
		ArrayAdapter<ClassDay> dataAdapter = new ArrayAdapter<ClassDay>(getActivity(), R.layout.spinner_item, days);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sprLaunchDate.setAdapter(dataAdapter);
		// Installing a new adapter selects position 0 again. The listener then fires with the
		// placeholder, and loadStudents hides any list left over from the previous days.
		sprLaunchDate.setOnItemSelectedListener(getSelectedLaunchDate());				
	}
	
	private OnItemSelectedListener getSelectedLaunchDate() {
		return new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedClassDay = (ClassDay) parent.getItemAtPosition(position);
				loadStudents();
			}			      
			public void onNothingSelected(AdapterView<?> parent) {}
        };
	}	
	
	/**
	 * Hides the list and the save button on every step or date change; a complete form then
	 * requests the students, and prepareListView shows them again.
	 */
	private void loadStudents() {
        loadStudentsAttendance(true);
        if(checkForm()) {
        	getStudentsAttendanceTask();
        }
	}
	
	private boolean checkForm() {		
		// This is only called from loadStudents after selectedClassDay has been set, so the
		// unchecked getDate call cannot see a null day.
		return selectedStep != null && !selectedStep.getAttendanceStepId().equals("-1") && !selectedClassDay.getDate().equals("selecione uma data");
	}
	
	private void loadStudentsAttendance(boolean load) {
		// true hides the save button and list and makes the info text invisible; false shows all
		// three.
		btnSave.setVisibility(load ? View.GONE : View.VISIBLE);
		list.setVisibility(!load ? View.VISIBLE : View.GONE);
		txtInfo.setVisibility(load ? View.INVISIBLE : View.VISIBLE);
	}
	
	private void btnSaveClick() {
        // Pending edits are sent directly. With no edits, a context whose flag is 1 asks for
        // confirmation that the class was given and then sends an empty list. Any other context
        // only shows a toast.
        if(updateStudent.getStudents().size()> 0) {
        	updateStudentAttendanceTask();
        } else if(educationalContext.getNeedsConfirmationForGivenClass() == 1) {
        	((ActivityBase) getActivity()).showConfirmation("Frequência", String.format("Confirma que a aula do dia %s foi realizada?", selectedClassDay.toString()), 
    				getResources().getString(R.string.ok), 
    				new Runnable() {
    					public void run() {
    						updateStudentAttendanceTask();
    					}
    				}, 
    				getResources().getString(R.string.cancel), 
    				new Runnable() {
    					public void run() {
    						
    					}
    				});
        } else {
        	Toast.makeText(getActivity(), R.string.attendance_no_students_message, Toast.LENGTH_LONG).show();
        }
	}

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
	
	private AsyncTask<?, ?, ?> getStudentsAttendanceTask() {
		// The form is checked again here, and the method returns null without showing a dialog
		// when the step or date is still a placeholder.
		if(checkForm()) {
			((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
			return new GetStudentsAttendanceTask(new TaskResult() {
				public void onTaskResult(android.os.AsyncTask<?,?,?> task, TaskResponse taskResponse) {					
					if (getActivity() == null)
						return;
					// A null response only hides the progress dialog, so the list and save button
					// stay hidden. When a response arrives, prepareListView hides the dialog
					// instead.
					if(taskResponse.getTo() != null) {
						studentsAttendanceResponse = (StudentsAttendanceResponse) taskResponse.getTo();
						// The list is built before the error check, so a response with success
						// false still shows its students together with the error dialog.
						prepareListView();
						if(!studentsAttendanceResponse.isSuccess() && studentsAttendanceResponse.getError() != null) {
							((ActivityBase) getActivity()).showInformation("Frequência", 
									studentsAttendanceResponse.getError(), 
									getResources().getString(R.string.ok), 
									new Runnable() {
										public void run() {}
									});													
						}
					} else {
						((ActivityBase) getActivity()).hideProgressDialog();
					}
				};
			}).execute(new String[] { credentials.toString(), educationalContext.toString(), selectedStep.getAttendanceStepId(), 
					adjustDate(selectedClassDay.getDate()), adjustDate(selectedClassDay.getDate()), getSelectedSubClass() });
		} else {
			return null;
		}
	}
	
	private void prepareListView() {
		// A new request object is created here, which discards any edits made on the previously
		// loaded list.
		updateStudent = new UpdateStudentAttendanceRequest();
		// At most four time columns are shown. For example, two school times make A and B visible
		// and hide C and D, and the loop below labels only indexes 0 to 3.
		txtCheckA.setVisibility(studentsAttendanceResponse.getSchoolTimes().size() > 0 ? View.VISIBLE : View.GONE);
		txtCheckB.setVisibility(studentsAttendanceResponse.getSchoolTimes().size() > 1 ? View.VISIBLE : View.GONE);
		txtCheckC.setVisibility(studentsAttendanceResponse.getSchoolTimes().size() > 2 ? View.VISIBLE : View.GONE);
		txtCheckD.setVisibility(studentsAttendanceResponse.getSchoolTimes().size() > 3 ? View.VISIBLE : View.GONE);
		for(int i = 0; i < studentsAttendanceResponse.getSchoolTimes().size(); i++) {
			String hour = studentsAttendanceResponse.getSchoolTimes().get(i).getHour();
			if(i == 0) {
				txtCheckA.setText(hour);
			} else if (i == 1) {
				txtCheckB.setText(hour);
			} else if (i == 2) {
				txtCheckC.setText(hour);
			} else if (i == 3) {
				txtCheckD.setText(hour);
			}			
		}
		((ActivityBase) getActivity()).hideProgressDialog();
		// The adapter reports each check change through the listener, which keeps updateStudent in
		// step with the screen.
		list.setAdapter(new StudentAdapter(getActivity(), studentsAttendanceResponse, getStudentAdapterListener()));		
		loadStudentsAttendance(false);
	}
	
	private StudentAdapterListener getStudentAdapterListener() {
		return new StudentAdapterListener() {
			public void onCheckedChanged(Student student) {			
				// The student is removed first and added again below only if still needed, so it
				// appears at most once. contains and remove rely on Student equality.
				if(updateStudent.getStudents().contains(student)) {
					updateStudent.getStudents().remove(student);
				}

				// The loop runs backwards so that removing index i does not shift an element that
				// has not been checked yet. It prunes the student's own date list, leaving only
				// edited dates.
				for(int i = student.getNonAttendanceDates().size() - 1; i>= 0; i--) {
					if(!student.getNonAttendanceDates().get(i).isEdited()) {
						student.getNonAttendanceDates().remove(i);
					}
				}

				// A student whose dates were all unedited stays out of the request.
				if(student.getNonAttendanceDates().size() > 0) {
					updateStudent.getStudents().add(student);
				}
				
				Log.i("student", student.toString());
			}
		};
	}
	
	private AsyncTask<?, ?, ?> updateStudentAttendanceTask() {
		// Step and date are read at send time. Changing either reloads the list first, so the
		// edits always belong to the step and date sent.
		updateStudent.setAttendanceStepId(selectedStep.getAttendanceStepId());
		// Given classes is always sent as "0".
		updateStudent.setGivenClasses("0");
		updateStudent.setStartAttendanceDate(adjustDate(selectedClassDay.getDate()));
		updateStudent.setEndAttendanceDate(adjustDate(selectedClassDay.getDate()));
		((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);		
		return new UpdateStudentAttendanceTask(new TaskResult() {
			public void onTaskResult(android.os.AsyncTask<?,?,?> task, TaskResponse taskResponse) {
				if (getActivity() == null)
					return;
				((ActivityBase) getActivity()).hideProgressDialog();
				if(taskResponse.getTo() != null) {
					UpdateStudentAttendanceResponse response = (UpdateStudentAttendanceResponse) taskResponse.getTo();
					if(response.isSuccess()) {
						((ActivityBase) getActivity()).showInformation(
							getString(R.string.app_name),
							"Lançamento de frequência foi enviado com sucesso",
							"Ok",
							new Runnable() {
								public void run() {
									// After a successful send, the list and save button are
									// hidden. The spinners keep their selections, so choosing the
									// same step or date again reloads the list.
									loadStudentsAttendance(true);
								}
							});						
					} else {
						((ActivityBase) getActivity()).showInformation(
								getString(R.string.app_name),
								response.getError(), 
								"Ok", 
								null);						
					}					
				} else {
					((ActivityBase) getActivity()).showInformation(
							getString(R.string.app_name),
							"Não foi possível enviar o lançamento de frequência.",
							"Ok",
							null);
				}
			};
		}).execute(new String[] { credentials.toString(), educationalContext.toString(), getSelectedSubClass(), updateStudent.toString() });
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The save button is the only view that uses this fragment as its click listener.
			case R.id.school_attendance_btn_save:
				btnSaveClick();
			break;	
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Clearing the cached response is the only reaction to the observed change; the spinners
		// and the visible list stay unchanged.
		studentsAttendanceResponse = null;
	}
	
}
