/*
 * Runs the sign-in screen: the user picks student or teacher, enters login and password, and the
 * app makes a chain of three asynchronous calls before opening Home. The credentials go to
 * DoAuthenticateTask. On success, onLoginSucess stores them in UserSession and starts
 * getContextTask. Its first context is passed to checkMaterialOrAttendance, and that method
 * reports completion through onCompleteContextTasks. The progress dialog opened in btnEnterClick
 * stays up across the whole chain and is closed by whichever callback ends it.
 * onCompleteContextTasks must be assigned before getContextTask runs, because both later steps
 * report only through that field.
 */
package com.velsatro.vmobile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.auth.DoAuthenticateTask;
import com.velsatro.vmobile.api.task.auth.GetContextTask;
import com.velsatro.vmobile.api.task.auth.GetLoginSysParametersTask;
import com.velsatro.vmobile.api.to.attendance.AuthenticateResponse;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.SysParamsResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.helper.NetworkHelper;

public class Login extends ActivityBase implements View.OnClickListener {
	private RadioButton buttonAluno, buttonProfessor;
	private Button btnEnter;
	private EditText edtLogin, edtPass;
	private ViewGroup vergaInfo, containerForm;

	/**
	 * Set only by selectPerson; decides whether the type code sent at login is "2" (student) or
	 * "3" (teacher).
	 */
	private Person currentPerson;

	private enum Person {
		STUDENT, TEACHER;
	}

	/**
	 * Public so that another screen can install its own handler on a Login instance before calling
	 * getContextTask; the context and system-parameter callbacks report only through it.
	 */
	public OnCompleteContextTasks onCompleteContextTasks;

	public interface OnCompleteContextTasks {
		public void onGetSysParamsCompleted(Boolean complete);

		public void onContextError(String errorMsg);
	}

	/**
	 * Handler used when login starts from this screen. It closes the progress dialog first, so a
	 * null error message closes it silently and leaves the form on screen; Home opens only when
	 * completion is reported as true.
	 */
	private OnCompleteContextTasks getOnCompleteContextTasks() {
		return new OnCompleteContextTasks() {

			@Override
			public void onContextError(String errorMsg) {
				hideProgressDialog();
				if (errorMsg != null)
					Toast.makeText(Login.this, errorMsg, Toast.LENGTH_LONG)
							.show();
			}

			@Override
			public void onGetSysParamsCompleted(Boolean complete) {
				hideProgressDialog();
				if (complete) {
					showHome();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();
		setContentView(R.layout.login);

		buttonAluno = (RadioButton) findViewById(R.id.buttonAluno);
		buttonProfessor = (RadioButton) findViewById(R.id.buttonProfessor);

		buttonAluno.setOnClickListener(this);
		buttonProfessor.setOnClickListener(this);

		edtLogin = (EditText) findViewById(R.id.login_edt_login);
		edtPass = (EditText) findViewById(R.id.login_edt_pass);
		btnEnter = (Button) findViewById(R.id.login_btn_enter);
		vergaInfo = (ViewGroup) findViewById(R.id.login_verga_info);
		containerForm = (ViewGroup) findViewById(R.id.login_form);

		btnEnter.setOnClickListener(this);
		vergaInfo.setOnClickListener(this);

		// A touch on the background hides the keyboard; returning false lets the touch be handled
		// as usual afterwards.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.login_screen);
		if (layout != null) {
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(v);
					return false;
				}
			});
		}

		// Done, a null action or Enter on the password field submits the form just like the Enter
		// button, and returning true consumes the key.
		edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView exampleView, int actionId,
					KeyEvent event) {
				boolean handle = false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					btnEnterClick();
					handle = true;
				}
				return handle;
			}
		});

		// Runs after every view is bound, because the prefill writes into the fields and radio
		// buttons.
		startLogin();
	}

	protected void hideKeyboard(View view) {
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Prefill order: saved credentials win (type "2" gives student, anything else teacher, plus
	 * their login); otherwise the last access type decides; with neither, student is chosen.
	 * Example: no credentials and last access "3" select teacher with an empty login.
	 */
	private void startLogin() {
		UserCredentials user = UserSession.getInstance().getUserCredentials();
		if (user != null) {
			if (user.getPersonType().equalsIgnoreCase("2")) {
				selectPerson(Person.STUDENT);
			} else {
				selectPerson(Person.TEACHER);
			}
			// Set after selectPerson, because selectPerson clears both fields.
			edtLogin.setText(user.getLogin());
		} else {
			if (UserSession.getInstance() != null
					&& UserSession.getInstance().getLastAccessType() != null) {
				if (UserSession.getInstance().getLastAccessType()
						.equalsIgnoreCase("2")) {
					selectPerson(Person.STUDENT);
				} else {
					selectPerson(Person.TEACHER);
				}
			} else {
				selectPerson(Person.STUDENT);
			}
		}
	}

	private void clearForm() {
		edtLogin.setText("");
		edtPass.setText("");
	}

	/**
	 * Every role switch clears both fields, so typed text is dropped. Hints change only when the
	 * coaching_enabled resource parses as true, and Boolean.parseBoolean gives true only for
	 * "true" in any letter case.
	 */
	private void selectPerson(Person person) {
		currentPerson = person;
		clearForm();

		Boolean coaching_enabled = Boolean.parseBoolean(getResources()
				.getString(R.string.coaching_enabled));

		if (currentPerson == Person.STUDENT) {
			buttonAluno.setChecked(true);
			if (coaching_enabled) {
				edtLogin.setHint("Login (RA)");
				edtPass.setHint("Senha (a mesma do AVA)");
			}

		} else {
			buttonProfessor.setChecked(true);
			if (coaching_enabled) {
				edtLogin.setHint("Login");
			}
		}
	}

	/**
	 * After the form is cleared, the login saved for the student role is put back, if there is
	 * one.
	 */
	private void btnStudentClick() {
		selectPerson(Person.STUDENT);

		UserCredentials student = UserSession.getInstance().getStudent();
		if (student != null) {
			edtLogin.setText(student.getLogin());
		}
	}

	/**
	 * Same as the student case, using the login saved for the teacher role.
	 */
	private void btnTeacherClick() {
		selectPerson(Person.TEACHER);

		UserCredentials teacher = UserSession.getInstance().getTeacher();
		if (teacher != null) {
			edtLogin.setText(teacher.getLogin());
		}
	}

	/**
	 * Steps in order: hide the keyboard, require both fields, require a network, build credentials
	 * with the role code, start the task, then show a cancellable dialog. When offline or when a
	 * field is empty, only a toast is shown.
	 */
	private void btnEnterClick() {
		hideKeyboard(btnEnter);
		if (checkCredentials()) {
			if (!NetworkHelper.isOnline(this)){
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
			}
			else {
				String tpe = "";
				if (currentPerson == Person.STUDENT) {
					tpe = "2";
				} else {
					tpe = "3";
				}
				final UserCredentials credentials = new UserCredentials(edtLogin
						.getText().toString(), edtPass.getText().toString(), tpe);
				// The task is started before the dialog appears; cancelling the dialog calls
				// cancel(true) on this same task.
				final AsyncTask<?, ?, ?> service = doAuthenticateTask(credentials);
				showProgressDialog(getString(R.string.app_name),
						getString(R.string.wait),
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								service.cancel(true);
							}
						});
			}
		} else {
			Toast.makeText(this, "Verifique suas credenciais.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both fields must be non-empty. TextUtils.isEmpty checks only for null or zero length, so a
	 * login made only of spaces passes.
	 */
	private boolean checkCredentials() {
		String login = edtLogin.getText().toString();
		String pass = edtPass.getText().toString();
		return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(pass);
	}

	private void vergaInfoClick() {
		Intent intent = new Intent(Login.this, About.class);
		startActivity(intent);
	}

	/**
	 * On success the token is stored, the login is replaced by the server's new user id when one
	 * is given, and the chain goes on. A failure with server text shows that text in a dialog, and
	 * a failure without text shows the generic error toast. A missing response also shows the
	 * generic error. The task receives the credentials in their string form.
	 */
	private AsyncTask<?, ?, ?> doAuthenticateTask(
			final UserCredentials credentials) {
		return new DoAuthenticateTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task,
					TaskResponse taskResponse) {
				try {
					if (taskResponse.getTo() != null) {
						AuthenticateResponse authenticateResponse = (AuthenticateResponse) taskResponse
								.getTo();
						if (authenticateResponse.isSuccess()) {
							credentials
									.setToken(authenticateResponse.getToken());
							if (authenticateResponse.getNewUserId() != null)
								credentials.setLogin(authenticateResponse
										.getNewUserId());
							onLoginSucess(credentials);

						} else {
							hideProgressDialog();
							if (!TextUtils.isEmpty(authenticateResponse
									.getError())) {
								showInformation(getString(R.string.app_name),
										authenticateResponse.getError(),
										getString(R.string.ok), null);
							} else {
								onLoginError();
							}
						}
					} else {
						hideProgressDialog();
						onLoginError();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(credentials.toString());
	}

	/**
	 * Stamps the current time as the last access and stores the credentials as the session user
	 * before the context is fetched. The dialog stays open until the handler installed here is
	 * called.
	 */
	private void onLoginSucess(UserCredentials credentials) {
		credentials.setLastAccess(System.currentTimeMillis());
		UserSession.getInstance().setUserCredentials(credentials);

		onCompleteContextTasks = getOnCompleteContextTasks();
		getContextTask(credentials);
	}

	private void onLoginError() {
		hideProgressDialog();
		Toast.makeText(Login.this,
				getString(R.string.home_login_error),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Outcomes: success with at least one context stores it and moves to the system parameters;
	 * success with no contexts reports empty_context; an unsuccessful response reports a
	 * connection error; a missing response or any exception reports null, which only closes the
	 * dialog. The messages are read through the application context.
	 */
	public AsyncTask<?, ?, ?> getContextTask(final UserCredentials credentials) {
		return new GetContextTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task,
					TaskResponse taskResponse) {
				try {
					if (taskResponse.getTo() != null) {
						ContextResponse contextResponse = (ContextResponse) taskResponse
								.getTo();
						if (contextResponse.isSuccess()
								&& contextResponse.getContexts() != null
								&& contextResponse.getContexts().size() > 0) {
							UserSession.getInstance().setUserContext(
									contextResponse);
							checkMaterialOrAttendance(credentials,
									contextResponse);

						} else if (contextResponse.isSuccess()
								&& (contextResponse.getContexts() == null || contextResponse
										.getContexts().size() == 0)) {
							onCompleteContextTasks.onContextError(VMApplication.getAppContext().getString(
									R.string.empty_context));
						} else {
							onCompleteContextTasks.onContextError(
									VMApplication.getAppContext().getString(R.string.http_connection_error));
						}
					} else {
						onCompleteContextTasks.onContextError(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onCompleteContextTasks.onContextError(null);
				}
			}

		}).execute(credentials.toString());
	}

	/**
	 * Only the first context is used. The parameters task receives the credential and context
	 * strings. A person type of "2" stores the material flag; any other type stores the attendance
	 * flag.
	 */
	private void checkMaterialOrAttendance(final UserCredentials credentials,
			ContextResponse contextResponse) {

		ContextResponse.EducationalContext context = (ContextResponse.EducationalContext) contextResponse
				.getContexts().get(0);

		new GetLoginSysParametersTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task,
					TaskResponse taskResponse) {
				try {
					if (taskResponse.getTo() != null) {
						SysParamsResponse sysParams = (SysParamsResponse) taskResponse
								.getTo();
						UserSession.getInstance().setSysParams(sysParams);

						if (credentials.getPersonType().equals("2")) {
							// setMaterialMenu
							UserSession
									.getInstance()
									.setMaterial(
											sysParams.getSysParameters()
													.isMaterialEnabled());

						} else {
							// setAttendanceMenu
							UserSession
									.getInstance()
									.setSchoolClass(
											sysParams.getSysParameters()
													.isAttendanceEnabled());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the try block, so completion is reported as true even when the response
				// is missing or the parsing throws, and Home still opens.
				onCompleteContextTasks.onGetSysParamsCompleted(true);
			}
		}).execute(credentials.toString(), context.toString());

	}

	/**
	 * finish() removes the login screen, so Back from Home does not return here; the fade
	 * animation is applied to this transition.
	 */
	private void showHome() {
		Intent intent = new Intent(Login.this, Home.class);
		startActivity(intent);
		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Routes the four registered views by id; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonAluno:
			btnStudentClick();
			break;
		case R.id.buttonProfessor:
			btnTeacherClick();
			break;
		case R.id.login_btn_enter:
			btnEnterClick();
			break;
		case R.id.login_verga_info:
			vergaInfoClick();
			break;
		}
	}
}
