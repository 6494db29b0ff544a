package com.velsatro.vmobile.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.reports.BuildReportTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParam;
import com.velsatro.vmobile.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the progress and download dialogs, information and confirmation
 * dialogs, a main-thread handler, runtime permissions and the report build shared by the
 * fragments.
 */
public class ActivityBase extends AppCompatActivity {

	public interface PermissionListener {
		void onGranted();
	}

	private static final int REQUEST_STORAGE_PERMISSION = 301;
	private static final int REQUEST_CALENDAR_PERMISSION = 302;
	private static final int REQUEST_OPEN_REPORT = 899;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;
	private PermissionListener calendarPermissionListener;

	public Handler getHandler() {
		return handler;
	}

	public void hideActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.hide();
	}

	/**
	 * A null cancel listener makes the dialog impossible to dismiss with Back.
	 */
	public void showProgressDialog(String title, String message, DialogInterface.OnCancelListener onCancelListener) {
		hideProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(onCancelListener != null);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(onCancelListener);
		progressDialog.show();
	}

	/**
	 * A horizontal bar from 0 to 100, moved by updateDownloadProgressDialog and closed by
	 * hideProgressDialog.
	 */
	public void showDownloadProgressDialog(String title, String message, DialogInterface.OnCancelListener onCancelListener) {
		hideProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(onCancelListener != null);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(onCancelListener);
		progressDialog.show();
	}

	public void updateDownloadProgressDialog(int progress) {
		if (progressDialog != null)
			progressDialog.setProgress(progress);
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * One button; the runnable, when given, runs after the button closes the dialog.
	 */
	public void showInformation(String title, String message, String buttonText, final Runnable onButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(buttonText, listenerFor(onButton));
		builder.show();
	}

	/**
	 * Two buttons in the order given. A null text leaves that button out.
	 */
	public void showConfirmation(String title, String message, String firstText, Runnable onFirst,
			String secondText, Runnable onSecond) {
		showConfirmation(title, message, firstText, onFirst, secondText, onSecond, null, null);
	}

	/**
	 * Three buttons in the order given: the first is the positive one, the second the negative
	 * one and the third the neutral one. A null text leaves that button out.
	 */
	public void showConfirmation(String title, String message, String firstText, Runnable onFirst,
			String secondText, Runnable onSecond, String thirdText, Runnable onThird) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		if (firstText != null)
			builder.setPositiveButton(firstText, listenerFor(onFirst));
		if (secondText != null)
			builder.setNegativeButton(secondText, listenerFor(onSecond));
		if (thirdText != null)
			builder.setNeutralButton(thirdText, listenerFor(onThird));
		builder.show();
	}

	private DialogInterface.OnClickListener listenerFor(final Runnable action) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (action != null)
					action.run();
			}
		};
	}

	/**
	 * Asks for the storage permissions the downloads and reports need, when not yet granted.
	 */
	public void checkAndroidMStoragePermission() {
		String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (!hasPermissions(permissions))
			ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE_PERMISSION);
	}

	/**
	 * Calls the listener at once when the calendar permissions are held; otherwise asks for them
	 * and calls it only if the user grants both.
	 */
	public void checkAndroidMCalendarPermission(PermissionListener listener) {
		String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
		if (hasPermissions(permissions)) {
			listener.onGranted();
		} else {
			calendarPermissionListener = listener;
			ActivityCompat.requestPermissions(this, permissions, REQUEST_CALENDAR_PERMISSION);
		}
	}

	private boolean hasPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CALENDAR_PERMISSION && calendarPermissionListener != null) {
			PermissionListener listener = calendarPermissionListener;
			calendarPermissionListener = null;
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED)
					granted = false;
			}
			if (granted)
				listener.onGranted();
		}
	}

	/**
	 * An intent that opens the downloaded file with an app for its type.
	 */
	public Intent createFileIntent(String fileName) {
		return FileUtils.createFileIntent(this, fileName);
	}

	/**
	 * Fills the parameters whose value the signed-in user and the educational context already
	 * give (codes of the context, RA, employee number, user). Returns only the bound ones, in the
	 * order of reportParams, or null when none could be bound.
	 */
	public List<Param> bindParameters(UserCredentials credentials, ContextResponse.EducationalContext context,
			List<ReportParam> reportParams) {
		List<Param> params = new ArrayList<Param>();
		for (ReportParam reportParam : reportParams) {
			String value = contextValue(credentials, context, reportParam.getNome());
			if (!TextUtils.isEmpty(value))
				params.add(new Param(value, reportParam));
		}
		return params.isEmpty() ? null : params;
	}

	private String contextValue(UserCredentials credentials, ContextResponse.EducationalContext context, String name) {
		if (name == null)
			return null;
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CODCOLIGADA))
			return context.getCodColigada();
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CODFILIAL))
			return context.getCodFilial();
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CODTIPOCURSO))
			return context.getCodTipoCurso();
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CODHABILITACAOFILIAL))
			return context.getCodHabilitacaoFilial();
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CODPERLET))
			return context.getCodPerlet();
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CODTURMADISC))
			return context.getCodTurmaDisc();
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CODCURSO))
			return context.getCodCurso();
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CODTURMA))
			return context.getCodTurma();
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_RA))
			return context.getRA();
		// A teacher signs in with the employee number, so the login is the chapa.
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CHAPAFUNCIONARIO))
			return "2".equals(credentials.getPersonType()) ? null : credentials.getLogin();
		if (name.equalsIgnoreCase(ContextResponse.EducationalContext.FIELD_CODUSUARIO))
			return credentials.getLogin();
		return null;
	}

	/**
	 * Starts the report build and returns its task, so a progress dialog's cancel can stop it.
	 */
	public AsyncTask<?, ?, ?> buildReport(UserCredentials credentials, UserContext userContext, Report report, String jsParams) {
		return buildReportTask(credentials, userContext, report, jsParams);
	}

	/**
	 * Builds the report as a PDF on the device and opens it. The caller shows the progress
	 * dialog; the result closes it. A failed build or a device without a PDF reader shows a
	 * message.
	 */
	public AsyncTask<?, ?, ?> buildReportTask(UserCredentials credentials, UserContext userContext, Report report, String jsParams) {
		return new BuildReportTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				hideProgressDialog();
				// BuildReportTask puts the path of the written file, not a response object.
				Object filePath = taskResponse.getTo();
				if (filePath == null) {
					showInformation(getString(R.string.app_name), getString(R.string.http_connection_error),
							getString(R.string.ok), null);
					return;
				}
				try {
					startActivityForResult(createFileIntent(filePath.toString()), REQUEST_OPEN_REPORT);
				} catch (ActivityNotFoundException e) {
					showInformation(getString(R.string.app_name),
							"Não foi encontrado nenhum aplicativo para abrir o relatório.\n"
									+ "Baixe um leitor de PDF no Google Play e tente novamente.",
							getString(R.string.ok), null);
				}
			}
		}).execute(credentials.toString(), userContext.toString(), Integer.toString(report.getIdSql()),
				Integer.toString(report.getIdLayout()), jsParams, report.getDescricao());
	}
}
