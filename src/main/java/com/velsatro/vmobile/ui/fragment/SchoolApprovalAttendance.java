/*
 * Runs a three-stage attendance-approval form and then submits the result. The stages are: load
 * the evaluation steps, load the class days (optionally filtered by sub-class), and load the
 * students for the chosen step and day. Each stage starts an AsyncTask whose TaskResult callback
 * hides the progress dialog, fills the next spinner or the list, and returns early if the fragment
 * has lost its activity. The current selections are kept in fields, and each spinner starts with a
 * placeholder item that checkForm rejects. Students only load once a real step and a real date are
 * both chosen. The save button sends updateStudent, which the list adapter's listener fills with
 * the students whose attendance was changed.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.attendance.GetApprovalClassDaysTask;
import com.velsatro.vmobile.api.task.attendance.GetApprovalStepsTask;
import com.velsatro.vmobile.api.task.attendance.GetStudentsApprovalTask;
import com.velsatro.vmobile.api.task.attendance.UpdateStudentApprovalTask;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse.AttendanceStep;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse.ClassDay;
import com.velsatro.vmobile.api.to.attendance.Student;
import com.velsatro.vmobile.api.to.attendance.StudentsApprovalResponse;
import com.velsatro.vmobile.api.to.attendance.SubClass;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalResponse;
import com.velsatro.vmobile.api.to.auth.ContextResponse.EducationalContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.StudentApprovalAdapter;
import com.velsatro.vmobile.ui.adapter.StudentApprovalAdapter.StudentApprovalAdapterListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Must be hosted by a Home activity that is also an ActivityBase, because getActivity() is cast to
 * both for the credentials, the context and the dialogs.
 */
public class SchoolApprovalAttendance extends FragmentBase implements OnClickListener {
	public static final String PARAM_EDUCATIONAL_CONTEXT = "PARAM_EDUCATIONAL_CONTEXT";
	public static final String PARAM_USER_CREDENTIALS = "PARAM_USER_CREDENTIALS";
	private TextView txtSelectedContext, txtCheckA, txtCheckB, txtCheckC, txtCheckD, txtInfo;
	private Spinner sprSteps, sprClass, sprLaunchDate;
	private CheckBox cbxWebPortal;
	private UserCredentials credentials;
	private EducationalContext educationalContext;
	/**
	 * Last steps response, read by prepareStepView and prepareClassView to build the step and
	 * sub-class spinners.
	 */
	private AttendanceStepsResponse attendanceStepsResponse;
	private ListView list;
	private Button btnSave;
	private ViewGroup containerClass;
	/**
	 * Null until the sub-class spinner fires; the "-1" placeholder and null both mean no sub-class
	 * and map to an empty string in getSelectedSubClass.
	 */
	private SubClass selectedSubClasse;
	/**
	 * Null until the date spinner fires; its placeholder is recognised only by its date text
	 * "selecione uma data".
	 */
	private ClassDay selectedClassDay;
	private AttendanceStep selectedStep;
	private StudentsApprovalResponse studentsApprovalResponse;
	/**
	 * Recreated on every student load, filled by the adapter listener, and completed with step,
	 * dates and portal flag just before sending.
	 */
	private UpdateStudentApprovalRequest updateStudent;
	/**
	 * Assigned only in newInstance and read in onCreateView to tint the portal checkbox drawable.
	 */
	private Context context;

	public static Fragment newInstance(Context context) {
		Bundle params = new Bundle();
		// Builds the fragment by class name with an empty argument bundle, then keeps the caller's
		// context in a field rather than in the arguments.
		SchoolApprovalAttendance fragment = (SchoolApprovalAttendance) Fragment.instantiate(context, SchoolApprovalAttendance.class.getName(), params);
		fragment.context = context;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_approval, container, false);

		// Recupera os parametro (credentials, academic context)
		credentials = ((Home) getActivity()).getCredentials();
		// Both values are passed through toString() as the first two arguments of every task this
		// fragment starts.
		educationalContext = ((Home) getActivity()).getCurrentContext();

		txtSelectedContext = (TextView) view.findViewById(R.id.school_approval_context);
		txtSelectedContext.setText(educationalContext.getContexto());

		sprSteps = (Spinner) view.findViewById(R.id.school_approval_spr_steps);
		// Tints each spinner's background drawable with the navbar color; the same filter is
		// repeated for the class and date spinners.
		sprSteps.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		sprClass = (Spinner) view.findViewById(R.id.school_approval_spr_class);
		sprClass.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);

		sprLaunchDate = (Spinner) view.findViewById(R.id.school_approval_spr_launch_date);
		sprLaunchDate.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
		txtCheckA = (TextView) view.findViewById(R.id.school_approval_txt_check_a);
		txtCheckB = (TextView) view.findViewById(R.id.school_approval_txt_check_b);
		txtCheckC = (TextView) view.findViewById(R.id.school_approval_txt_check_c);
		txtCheckD = (TextView) view.findViewById(R.id.school_approval_txt_check_d);
		txtInfo = (TextView) view.findViewById(R.id.school_approval_txt_info);

		containerClass = (ViewGroup) view.findViewById(R.id.school_approval_container_class);
		// Stays hidden unless prepareClassView finds sub-classes in the steps response.
		containerClass.setVisibility(View.GONE);
		list = (ListView) view.findViewById(R.id.school_approval_list_students);
		btnSave = (Button) view.findViewById(R.id.school_approval_btn_save);
		btnSave.setOnClickListener(this);

		btnSave.setVisibility(View.GONE);
		// INVISIBLE, unlike the GONE button and list, keeps the info text's space in the layout
		// while nothing is loaded.
		txtInfo.setVisibility(View.INVISIBLE);

		cbxWebPortal = (CheckBox) view.findViewById(R.id.school_approval_portal_cbx);
		// Index 0 of getCompoundDrawables is the left drawable, so the layout has to give the
		// checkbox one for this tint call to work.
		cbxWebPortal.getCompoundDrawables()[0].setColorFilter(context.getResources().getColor(R.color.cell_text_color), PorterDuff.Mode.SRC_IN);
		cbxWebPortal.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStart runs every time the fragment becomes visible, so the steps are fetched again and
		// the form is rebuilt on each start.
		if (isAdded()) {
			getApprovalStepsTask();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
	}

	/*
	 * ######################################################################
	 * ### PASSO 1 - Carregar os passos (bimestres, trimestres, semestres)
	 * ######################################################################
	 */

	private AsyncTask<?, ?, ?> getApprovalStepsTask() {
		((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
		// The returned task is not kept by the caller; its result arrives through the callback
		// below.
		return new GetApprovalStepsTask(new TaskResult() {

			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				// The result can arrive after the fragment is detached, and the casts below would
				// fail on a null activity.
				if (getActivity() == null) {
					return;
				}
				((ActivityBase) getActivity()).hideProgressDialog();
				// A missing response and an empty step list lead to the same message, and no
				// spinner is filled.
				if (taskResponse.getTo() != null) {
					attendanceStepsResponse = (AttendanceStepsResponse) taskResponse.getTo();
					if (attendanceStepsResponse.getAttendanceSteps() != null && attendanceStepsResponse.getAttendanceSteps().size() != 0) {
						prepareForm();
					} else {
						goToHome(String.format("Não foram encontradas etapas de faltas para a turma %s para a aprovação de frequência.", educationalContext.getContexto()));
					}
				} else {
					goToHome(String.format("Não foram encontradas etapas de faltas para a turma %s para a aprovação de frequência.", educationalContext.getContexto()));
				}
			}
		}).execute(credentials.toString(), educationalContext.toString());
	}

	/**
	 * Only shows an information dialog whose Ok action is an empty Runnable; nothing in the method
	 * changes screens.
	 */
	private void goToHome(String message) {
		((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), message, "Ok", new Runnable() {

			@Override
			public void run() {

			}
		});

	}

	/**
	 * The order matters: the step spinner is ready first, and prepareClassView may start the
	 * class-days request at once.
	 */
	private void prepareForm() {
		prepareStepView();
		prepareClassView();
	}

	/**
	 * Compõe a parte de seleção dos passos (Seleção do Bimestre, Trimestre,
	 * etc)
	 */
	private void prepareStepView() {
		// Placeholder at position 0 with id "-1"; when the adapter is set, the spinner selects it,
		// which makes loadStudents hide the list until a real step is picked.
		AttendanceStep step = new AttendanceStep();
		step.setAttendanceStepId("-1");
		step.setAttendanceStepName("selecione uma etapa");

		List<AttendanceStep> steps = new ArrayList<AttendanceStep>();
		steps.add(step);

		steps.addAll(attendanceStepsResponse.getAttendanceSteps());

		// ArrayAdapter shows each item by its toString(), so the labels come from
		// AttendanceStep.toString().
		ArrayAdapter<AttendanceStep> dataAdapter = new ArrayAdapter<AttendanceStep>(getActivity(), R.layout.spinner_item, steps);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sprSteps.setAdapter(dataAdapter);
		sprSteps.setOnItemSelectedListener(getSelectedStep());
	}

	/**
	 * Compõe a parte de seleção das turmas
	 */
	private void prepareClassView() {
		// Verifica se deve-se exibir o combo da turma.
		if (attendanceStepsResponse.getSubClasses() != null && attendanceStepsResponse.getSubClasses().size() > 0) {
			// "Nenhuma" placeholder with id "-1"; when it is selected, getSelectedSubClass sends
			// an empty string, so class days load for the whole class.
			SubClass subClass = new SubClass();
			subClass.setId("-1");
			subClass.setName("Nenhuma");

			List<SubClass> subClasses = new ArrayList<SubClass>();
			subClasses.add(subClass);

			subClasses.addAll(attendanceStepsResponse.getSubClasses());

			ArrayAdapter<SubClass> dataAdapter = new ArrayAdapter<SubClass>(getActivity(), R.layout.spinner_item, subClasses);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sprClass.setAdapter(dataAdapter);
			sprClass.setOnItemSelectedListener(getSelectedClass());

			containerClass.setVisibility(View.VISIBLE);
		}
		else {
			// With no sub-classes, the days are requested right away with selectedSubClasse still
			// null, which also sends an empty sub-class id.
			containerClass.setVisibility(View.GONE);
			// Carrega as datas de aula
			getClassDaysTask();
		}
	}

	/**
	 * Listener para eventos do combo de tipo de contexto que representa os
	 * passos (Bimestres, Trimestres, etc)
	 */
	private OnItemSelectedListener getSelectedStep() {
		return new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Picking a step records it and reloads the students when a date is also selected.
				selectedStep = (AttendanceStep) parent.getItemAtPosition(position);
				loadStudents();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	private OnItemSelectedListener getSelectedClass() {
		return new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				selectedSubClasse = (SubClass) parent.getItemAtPosition(position);
				// Every sub-class choice, the placeholder included, requests a fresh day list for
				// that sub-class.
				getClassDaysTask();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	private String getSelectedSubClass() {
		// For example, a selected SubClass with id "X7" yields "X7", while null or the "-1"
		// placeholder yields "".
		String result = "";

		// If subclass Id -1, isn't defined.
		if (selectedSubClasse == null || selectedSubClasse.getId().equals("-1")) {
			result = "";
		}
		else {
			result = selectedSubClasse.getId();
		}

		return result;
	}

	/**
	 * Listener para eventos do combo que representa o contexto educacional.
	 */
	@SuppressWarnings("unused")
	private OnItemSelectedListener getSelectedContext() {
		return new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Replaces the context that every later task call sends.
				educationalContext = (EducationalContext) parent.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	/*
	 * ######################################################################
	 * ### PASSO 2 - Carregar as datas para o lançamento de presença
	 * ######################################################################
	 */

	private AsyncTask<?, ?, ?> getClassDaysTask() {
		((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
		// The third task argument is the sub-class id, or an empty string when none is chosen.
		return new GetApprovalClassDaysTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                if (getActivity() == null)
                    return;
                ((ActivityBase) getActivity()).hideProgressDialog();
				if (taskResponse.getTo() != null) {
					ClassDaysResponse days = (ClassDaysResponse) taskResponse.getTo();

					// An empty or missing day list leaves the date spinner as it was and only
					// shows the no-lesson-plan message.
					if (days == null || days.getClassDays() == null || days.getClassDays().size() <= 0) {
						goToHome(String.format("Não há plano de aula cadastrado para a turma %s.", educationalContext.getContexto()));
					}
					else {
						prepareLaunchDateView((ClassDaysResponse) taskResponse.getTo());
					}
				} else {
					goToHome(String.format("Não há plano de aula cadastrado para a turma %s.", educationalContext.getContexto()));
				}
			}
		}).execute(credentials.toString(), educationalContext.toString(), getSelectedSubClass());
	}

	/**
	 * Compõe a parte de seleção da data de lançamento
	 */
	private void prepareLaunchDateView(ClassDaysResponse classDays) {
		// The placeholder has only its date text set; checkForm compares against this exact
		// string, so the two must change together.
		ClassDay day = new ClassDay();
		day.setDate("selecione uma data");

		List<ClassDay> days = new ArrayList<ClassDay>();
		days.add(day);
		days.addAll(classDays.getClassDays());

		ArrayAdapter<ClassDay> dataAdapter = new ArrayAdapter<ClassDay>(getActivity(), R.layout.spinner_item, days);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sprLaunchDate.setAdapter(dataAdapter);
		sprLaunchDate.setOnItemSelectedListener(getSelectedLaunchDate());
	}

	/**
	 * Listener para eventos do combo de tipo de contexto que representa a data
	 * do lançamento.
	 */
	private OnItemSelectedListener getSelectedLaunchDate() {
		return new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// A new day replaces the old one and reloads the students, just as a new step
				// does.
				selectedClassDay = (ClassDay) parent.getItemAtPosition(position);
				loadStudents();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	private void loadStudents() {
		// Hides the list, save button and portal checkbox until a full selection loads new
		// students. prepareListView shows them again once the adapter is set.
		loadStudentsAttendance(true);
		// With a placeholder step or date, nothing is requested and the list stays hidden.
		if (checkForm()) {
			getStudentsApprovalTask();
		}
	}

	/**
	 * Checa se todos os campos estão preenchidos.
	 */
	private boolean checkForm() {
		// True only when both selections exist and neither is a placeholder; for example, a step
		// with id "-1" fails whatever date is chosen.
		return selectedStep != null && !selectedStep.getAttendanceStepId().equals("-1") && selectedClassDay != null && !selectedClassDay.getDate().equals("selecione uma data");
	}

	/**
	 * Controla a exibição do botão salvar, listagem dos alunos, informação e
	 * checkbox do portal web.
	 */
	private void loadStudentsAttendance(boolean load) {
		// true hides the results area while a load is pending; false shows it once the adapter is
		// set.
		btnSave.setVisibility(load ? View.GONE : View.VISIBLE);
		list.setVisibility(load ? View.GONE : View.VISIBLE);
		txtInfo.setVisibility(load ? View.INVISIBLE : View.VISIBLE);
		cbxWebPortal.setVisibility(load ? View.GONE : View.VISIBLE);
	}

	/*
	 * ######################################################################
	 * ### PASSO 3 - Carregar os alunos
	 * ######################################################################
	 */

	@SuppressLint("SimpleDateFormat")
    private String adjustDate(String date) {
		// If parsing fails, the exception is only printed and the input string is returned
		// unchanged.
		String result = date;
		try {
			// Parses an eight-digit yyyyMMdd value and writes it back with dashes after the fourth
			// and sixth digits. The formatters are created per call, so no instance is shared.
			SimpleDateFormat from = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat to = new SimpleDateFormat("yyyy-MM-dd");

			result = to.format(from.parse(date));
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	private AsyncTask<?, ?, ?> getStudentsApprovalTask() {
		AsyncTask<?, ?, ?> task = null;
		// Checks the selection again on its own and returns null without starting a task when it
		// is incomplete.
		if (checkForm()) {
			((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
			// The converted class-day date is passed twice, as both start and end date, followed
			// by the sub-class id.
			task = new GetStudentsApprovalTask(new TaskResult() {
				@Override
				public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
					if (getActivity() == null)
						return;
					// On success the dialog stays open until prepareListView hides it; a missing
					// response only hides the dialog and leaves the list hidden.
					if (taskResponse.getTo() != null) {
						studentsApprovalResponse = (StudentsApprovalResponse) taskResponse.getTo();
						// The checkbox starts from the server's flag, and its state at save time
						// is what gets sent back.
						cbxWebPortal.setChecked(studentsApprovalResponse.isFrequencyAvailableWeb());
						prepareListView();
					}
					else {
						((ActivityBase) getActivity()).hideProgressDialog();
					}
				}
			}).execute(credentials.toString(), educationalContext.toString(), selectedStep.getAttendanceStepId(), adjustDate(selectedClassDay.getDate()),
					adjustDate(selectedClassDay.getDate()), getSelectedSubClass());
		}

		return task;
	}

	/**
	 * Prepara a lista de alunos.
	 */
	private void prepareListView() {
		// A fresh request drops any students gathered from a previously shown list.
		updateStudent = new UpdateStudentApprovalRequest();

		// Set School Times Text Views.
		txtCheckA.setVisibility(studentsApprovalResponse.getSchoolTimes().size() > 0 ? View.VISIBLE : View.GONE);
		// Header i shows when there are more than i school times; with two times, A and B show
		// while C and D are gone.
		txtCheckB.setVisibility(studentsApprovalResponse.getSchoolTimes().size() > 1 ? View.VISIBLE : View.GONE);
		txtCheckC.setVisibility(studentsApprovalResponse.getSchoolTimes().size() > 2 ? View.VISIBLE : View.GONE);
		txtCheckD.setVisibility(studentsApprovalResponse.getSchoolTimes().size() > 3 ? View.VISIBLE : View.GONE);

		// Only the first four school times get a header text; any further times are not labelled.
		for (int i = 0; i < studentsApprovalResponse.getSchoolTimes().size(); i++) {
			String hour = studentsApprovalResponse.getSchoolTimes().get(i).getHour();
			if (i == 0) {
				txtCheckA.setText(hour);
			}
			else if (i == 1) {
				txtCheckB.setText(hour);
			}
			else if (i == 2) {
				txtCheckC.setText(hour);
			}
			else if (i == 3) {
				txtCheckD.setText(hour);
			}
		}

		((ActivityBase) getActivity()).hideProgressDialog();
		// The adapter gets a listener that records changed students into the updateStudent created
		// above.
		list.setAdapter(new StudentApprovalAdapter(getActivity(), studentsApprovalResponse, getApprovalStudentAdapterListener()));

		// After prepare list, display list and button.
		loadStudentsAttendance(false);
	}

	private StudentApprovalAdapterListener getApprovalStudentAdapterListener() {
		return new StudentApprovalAdapterListener() {
			@Override
			public void onCheckedChanged(Student student) {
				// Removing before adding keeps at most one entry per student, as matched by
				// Student.equals; a student left with no absence dates stays out of the request.
				if (updateStudent.getStudents().contains(student)) {
					updateStudent.getStudents().remove(student);
				}

				// Só anda para frente se houver faltas para o aluno.
				if (student.getNonAttendanceDates().size() > 0) {
					updateStudent.getStudents().add(student);
				}

				Log.i("student", student.toString());
			}
		};
	}

	/**
	 * Envia a aprovação de frequência dos alunos selecionados.
	 */
	private AsyncTask<?, ?, ?> updateStudentApprovalTask() {
		// Step and dates come from the selection current at save time and use the same yyyy-MM-dd
		// conversion as the student query.
		updateStudent.setAttendanceStepId(selectedStep.getAttendanceStepId());
		updateStudent.setGivenClasses("0");
		updateStudent.setStartAttendanceDate(adjustDate(selectedClassDay.getDate()));
		updateStudent.setEndAttendanceDate(adjustDate(selectedClassDay.getDate()));
		// The portal flag is sent as the string "true" or "false", not as a boolean.
		updateStudent.setFrequencyAvailableWeb(cbxWebPortal.isChecked() ? "true" : "false");

		((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
		// The serialized updateStudent goes as the last argument, after credentials, context and
		// sub-class id.
		return new UpdateStudentApprovalTask(new TaskResult() {

			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				if (getActivity() == null)
					return;
				((ActivityBase) getActivity()).hideProgressDialog();
				if (taskResponse.getTo() != null) {
					UpdateStudentApprovalResponse response = (UpdateStudentApprovalResponse) taskResponse.getTo();

					// On success, the Ok action hides the list and the button, so a new selection
					// is needed to reload; on failure, the server's error is shown and the list
					// stays.
					if (response.isSuccess()) {
						((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), "Aprovação de frequência foi enviada com sucesso", "Ok", new Runnable() {

							@Override
							public void run() {
								loadStudentsAttendance(true);
							}
						});
					}
					else {
						((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), response.getError(), "Ok", null);
					}
				}
				else {
					((ActivityBase) getActivity()).showInformation(getString(R.string.app_name), "Não foi possível enviar a aprovação de frequência.", "Ok", null);
				}
			}
		}).execute(credentials.toString(), educationalContext.toString(), getSelectedSubClass(), updateStudent.toString());
	}

	private void btnSaveClick() {
		updateStudentApprovalTask();
	}

	@Override
	public void onClick(View v) {
		// Only the save button is handled; clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.school_approval_btn_save: {
				btnSaveClick();
			}
				break;
			default:
				break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Clears the cached students response when notified; the next student load sets it again.
		studentsApprovalResponse = null;
	}
}
